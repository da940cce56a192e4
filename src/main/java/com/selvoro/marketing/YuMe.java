/*
 * Launches the activity in this app's package that the Class extra names, then finishes, so Back
 * skips this step.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * アドオンゲームの前のステップ: "Class"で渡されたゲームを起動して終了する
 */
public class YuMe extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClassName(this, getIntent().getStringExtra("Class")));
        finish();
    }
}

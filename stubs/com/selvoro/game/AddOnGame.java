package com.selvoro.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the separate add-on games, which are not this code: shows the game's name, its
 * label in the manifest.
 */
public class AddOnGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getTitle());
		setContentView(name);
	}

}

package com.selvoro.talking.bestoftalkingfriends;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits volume, vibration and voice sensitivity in the default preferences file, which Main reads.
 */
public class UserPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

}

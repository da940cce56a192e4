/*
 * Vibrates for 100 ms only when both the preference flag and Animations.isTouchAnimation allow it.
 * enabled starts false, so nothing vibrates until readPreferences has run.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

/**
 * Vibrates briefly on the touch animations while the "Vibration" preference is on.
 */
public class Vibration {

	public static final String PREFERENCES_VIBRATION = "Vibration";

	private static final long VIBRATION_TIME = 100;

	private Vibrator vibrator;
	private SharedPreferences sharedPreferences;
	private boolean enabled;

	Vibration(Context context, SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	void readPreferences() {
		// A key that has never been stored counts as on.
		enabled = sharedPreferences.getBoolean(PREFERENCES_VIBRATION, true);
	}

	void vibrate(int animation) {
		if (enabled && Animations.isTouchAnimation(animation))
			vibrator.vibrate(VIBRATION_TIME);
	}

	void stop() {
		// cancel ignores the enabled flag, so it also stops a vibration begun before the
		// preference changed.
		vibrator.cancel();
	}

}

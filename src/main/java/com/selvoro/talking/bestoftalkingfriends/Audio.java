/*
 * Sets the music stream volume once, at construction, from the "Volume" preference, which is
 * stored as a string.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class Audio {

	public static final String PREFERENCES_VOLUME = "Volume";

	private AudioManager audioManager;

	Audio(Context context, SharedPreferences mainSharedPreferences) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Set Volume
		int volume = Integer.valueOf(sharedPreferences.getString(PREFERENCES_VOLUME, "-1"));

		if (volume == -1) {
			// The default is 80 percent of the maximum, in integer math: a maximum of 15 gives 12.
			// The default only raises a quieter stream and never lowers the current volume.
			volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100;
			if (volume > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
				setVolume(volume);
		} else if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
			setVolume(volume);
	}

	private void setVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
	}

}

/*
 * Wraps the platform SoundPool. The constructor loads one sample for each animation index from 0
 * to size-1 that has a raw sound<N>, and play looks it up by animation number.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;

/**
 * Plays the raw resource sound<N> of animation N, for the animations that have one.
 */
public class SoundPool {

	private android.media.SoundPool soundPool;
	private int[] soundIDs;
	/**
	 * Only the latest stream is kept, so stop ends just the most recent sound.
	 */
	private int streamID;

	SoundPool(Context context, int size, int maxStreams, int streamType, int srcQuality) {
		soundPool = new android.media.SoundPool(maxStreams, streamType, srcQuality);
		soundIDs = new int[size];

		for (int i = 0; i < size; i++) {
			int resourceID = context.getResources().getIdentifier("sound" + i, "raw", context.getPackageName());

			// getIdentifier gives 0 for a missing resource, which leaves the slot at 0 so play
			// skips that animation.
			if (resourceID > 0)
				soundIDs[i] = soundPool.load(context, resourceID, 1);
		}
	}

	void play(int animation, boolean ignorVibration) {
		if (animation < soundIDs.length && soundIDs[animation] > 0)
			streamID = soundPool.play(soundIDs[animation], 1f, 1f, 1, 0, 1f);
	}

	void stop() {
		soundPool.stop(streamID);
	}

	void release() {
		soundPool.release();
	}

}

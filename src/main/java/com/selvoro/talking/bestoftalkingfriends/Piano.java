package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The piano image shows or hides the keyboard; key k gives the current mode's piano animation
 * ANIMATION_PIANO_START + k.
 */
public class Piano implements View.OnClickListener {

	private static final int KEYS = Animations.ANIMATION_PIANO_START[1] - Animations.ANIMATION_PIANO_START[0];

	public interface OnPianoListener {
		public void OnClick(int soundID);
	}

	private LinearLayout keyboard;
	private Modus modus;
	private OnPianoListener onPianoListener;

	Piano(ImageView piano, LinearLayout keyboard, Context context, Modus modus) {
		this.keyboard = keyboard;
		this.modus = modus;
		piano.setOnClickListener(this);

		for (int k = 0; k < KEYS; k++) {
			ImageView key = new ImageView(context);
			key.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
			key.setImageResource(R.drawable.piano_key);
			key.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag holds the key number that onClick adds to the mode's first piano animation.
			key.setTag(k);
			key.setOnClickListener(this);
			keyboard.addView(key);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() == null)
			keyboard.setVisibility(keyboard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		else
			onPianoListener.OnClick(Animations.ANIMATION_PIANO_START[modus.getType()] + (Integer) view.getTag());
	}

	public void setOnPianoListener(OnPianoListener onPianoListener) {
		this.onPianoListener = onPianoListener;
	}

}

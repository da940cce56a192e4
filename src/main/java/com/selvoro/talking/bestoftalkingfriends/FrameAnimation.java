/*
 * Finds drawables named prefix + animation index + "_" + frame number when constructed, groups
 * them into per-animation frame lists, and later plays one list into the ImageView. Each frame is
 * a 150 ms Timer tick posted to the Handler's thread. A run repeats a given number of times or
 * loops forever. When a finite run ends, the listener gets the animation index, so the listener
 * must be set before any finite run completes. play calls stop first, so only the newest timer
 * drives the view.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimation {
	
	public static final int ONE_TIME = 1;
	public static final int LOOP = -1;
	
	public static final int FRAME_BASE = 30;
	
	public interface OnFrameAnimationListener {
		public void OnAnimationFinish(int animationID);
	}
	
	private Context context;
	private ImageView imageView;
	private String prefix;
	
	private Timer timer;
	private final Handler handler = new Handler();
	private OnFrameAnimationListener onFrameAnimationListener;
	private BitmapFactory.Options bitmapFactoryOptions;
	
	private ArrayList<ArrayList<Integer>> imagePool = new ArrayList<ArrayList<Integer>>();
	
	private int animationPlaying = -1;

	public FrameAnimation(ImageView image, String prefix) {
		imageView = image;
		this.prefix = prefix;
		context = image.getContext();
		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;
		loadResource();
	}

	private void loadResource() {
		
		ArrayList<Integer> imagePoolChild;

		// Animation indices are scanned from 0. The first index with no frames ends loading, so
		// only a contiguous run of indices is loaded.
		for (int anzAnim=0; anzAnim<999; anzAnim++) {
			
			imagePoolChild = new ArrayList<Integer>();
			int resourceID;
			int anz = 0;
			for (int f = 0; f < 999; f++) {
				// on the first frame, find the zero padding width of the frame number
				if (anz == 0) {
					// On frame 0, zero-padding widths 1 to 3 are tried (for example a0_0, a0_00,
					// a0_000). The width found is then reused for every later frame.
					for (anz = 1; anz < 4; anz++) {
						
						resourceID = context.getResources().getIdentifier(prefix + anzAnim + "_" 
										+ String.format("%0" + anz + "d", f), 
										"drawable", context.getPackageName());
						
						if (resourceID > 0)
							break;
					}
				}
					
					resourceID = context.getResources().getIdentifier(prefix + anzAnim + "_" 
												+ String.format("%0" + anz + "d", f), 
												"drawable", context.getPackageName());
					
					// The first missing frame number ends this animation's list, so frames must be
					// numbered consecutively.
					if (resourceID == 0)
						break;

					imagePoolChild.add(resourceID);
			}
			
			if (imagePoolChild.size() == 0)
				return;
			
			imagePool.add(anzAnim, imagePoolChild);
		}
	}
	
	public void play(final int animation, final int repeat) {
		
		// An index beyond the loaded pool, an empty list or a repeat of 0 plays nothing and leaves
		// any current animation running.
		if (animation >= imagePool.size() || imagePool.get(animation).size() == 0 || repeat == 0)
			return;
		
		
		// Copies the frame IDs into a list owned by the runnable below.
		final ArrayList<Integer> imagePoolAnimation = new ArrayList<Integer>(imagePool.get(animation).size());
		
		for (int frameID: imagePool.get(animation))
			imagePoolAnimation.add(frameID);
		
		stop();
		
		animationPlaying = animation;
		
		
		final Runnable runnable = new Runnable() {
			private final int sizeAnimation = imagePoolAnimation.size();
			private int framePosition = 0;
			private int counter = 1;
			
			@Override
			public void run() {
				
				// A framePosition of -1 marks a finished run. Later ticks do nothing until stop or
				// the next play cancels the timer.
				if (framePosition > -1) {
									
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 
							imagePoolAnimation.get(framePosition), bitmapFactoryOptions));
					
					framePosition++;        
					
					if (framePosition >= sizeAnimation) {
						System.gc();
						// Example with repeat 2: after the first pass counter is 1, so playback
						// restarts and counter becomes 2. After the second pass, 2 >= 2, so the
						// run finishes. LOOP never counts.
						if (repeat != LOOP && counter >= repeat) {
							framePosition = -1;
							onFrameAnimationListener.OnAnimationFinish(animation);
						} else {
							framePosition = 0;
							if (repeat != LOOP)
								counter++;	
						}
					}
				}
			}
		};
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable);
			}
		}, 0, 150);
	}
	
	public void stop() {
		
		if (timer != null)
			timer.cancel();
		
		// After stop, currentAnimation reports -1 until the next successful play.
		animationPlaying = -1;
		
		System.gc();
	}
	
	int getLength() {
		return imagePool.size();
	}
	
	int currentAnimation() {
		return animationPlaying;
	}
	
	public void setVisibility(int visibility) {
		imageView.setVisibility(visibility);
	}
	
	public void setOnFrameAnimationListener(OnFrameAnimationListener onFrameAnimationListener) {
		this.onFrameAnimationListener = onFrameAnimationListener;
	}

}

/*
 * Cycles an ImageView through Hub.IMAGE_POOL every 10 seconds. A Timer posts each change to the
 * Handler's thread. A click starts the Hub.INTENT_POOL entry at the current index, which is the
 * same index as the image.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.marketing.YuMe;

import java.util.Timer;
import java.util.TimerTask;

public class GameOffer implements View.OnClickListener {
	
	private static final int TIME_INTERVAL = 10000;
	
	private Timer timer;
	private ImageView imageView;
	private Handler handler = new Handler();

	private int position;
	
	GameOffer(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnClickListener(this);
		reset();
	}
	
	void play() {
				
		// Cancels any earlier timer, so repeated play calls keep a single rotation running.
		stop();

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {						
						position++;
						if (position >= Hub.IMAGE_POOL.length)
							position = 0;
						imageView.setImageResource(Hub.IMAGE_POOL[position]);
					}
				});
			}
		}, 0, TIME_INTERVAL);
	}
	
	void stop() {
		if (timer != null)
			timer.cancel();
	}
	
	void reset() {
		stop();
		// Setting position to the array length makes the first tick wrap to index 0.
		position = Hub.IMAGE_POOL.length;
	}

	@Override
	public void onClick(View view) {

		// Builds whose package name ends in "AdFree" start the game directly. Other builds open
		// YuMe and pass the game's class name in the "Class" extra.
		if (!view.getContext().getPackageName().endsWith("AdFree")) {
			Intent intent = new Intent();
			intent.setClass(view.getContext(), YuMe.class);
			intent.putExtra("Class", Hub.INTENT_POOL[position]);
			view.getContext().startActivity(intent);			
		} else 
			view.getContext().startActivity(new Intent().setClassName(view.getContext(), Hub.INTENT_POOL[position]));
		
	}
	
}

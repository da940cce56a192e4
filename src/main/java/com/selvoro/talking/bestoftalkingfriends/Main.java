/*
 * Main activity for the talking character. It builds helper objects in onCreate, starts and stops
 * them in onStart and onStop, and releases them in onDestroy. Every state change goes through
 * playAnimation. The mode held by Modus selects which set of Animations IDs applies. Voice
 * callbacks switch between the listen, talk and wait loops. A one-time animation that finishes
 * falls back to the looping wait animation.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;
import com.selvoro.marketing.AppList;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity implements View.OnClickListener, View.OnTouchListener {

	private boolean ads = true;

	private Voice voice;
	private Modus modus;
	private Vibration vibration;
	private FrameAnimation frameAnimation;
	private SoundPool soundPool;
	private Piano piano;
	private GameOffer gameOffer;

	private SharedPreferences sharedPreferences;

	private Ad ad;
	private Handler handler = new Handler();

	/**
	 * Slot 0 holds the timer that re-arms voice listening after a wait animation starts. onStop
	 * cancels every non-null slot.
	 */
	private Timer[] timer = new Timer[1];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (getPackageName().endsWith("AdFree"))
			ads = false;

		sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

		vibration = new Vibration(this, sharedPreferences);
		new Audio(this, sharedPreferences);

		frameAnimation = new FrameAnimation((ImageView) findViewById(R.id.ImageViewMainAnimation), "a");
		// Any finished ONE_TIME animation, such as a touch, piano or startup wait, returns to the
		// current mode's wait loop.
		frameAnimation.setOnFrameAnimationListener(new FrameAnimation.OnFrameAnimationListener() {
			@Override
			public void OnAnimationFinish(int animation) {
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
			}
		});
		// Takes the animation count found by frameAnimation, so frameAnimation must be built
		// before this line.
		soundPool = new SoundPool(this, frameAnimation.getLength(), 1, AudioManager.STREAM_MUSIC, 100);

		// AppList
		findViewById(R.id.ImageViewMainAppList).setOnClickListener(this);

		// Modus Background & Product
		modus = new Modus(this, (ImageView) findViewById(R.id.ImageViewMainBackground),
				(ImageView) findViewById(R.id.ImageViewMainProduct));

		// GameOffer
		gameOffer = new GameOffer((ImageView) findViewById(R.id.ImageViewMainGameOffer));

		// Preferences
		findViewById(R.id.ImageViewMainOptions).setOnClickListener(this);

		// Voice
		voice = new Voice(getIntent().getIntExtra("auto", 10000), sharedPreferences,
				(ImageView) findViewById(R.id.ImageViewMainTalk));

		// The character loops the listen animation while recording and the talk animation once
		// recording stops. playAnimation then starts voice playback. When playback ends or an
		// error occurs, it returns to the wait loop.
		voice.setOnVoiceListener(new Voice.OnVoiceListener() {
			@Override
			public void OnRecordStart() {
				playAnimation(Animations.ANIMATION_LISTEN[modus.getType()], FrameAnimation.LOOP, false);
			}

			@Override
			public void OnRecordStop() {
				playAnimation(Animations.ANIMATION_TALK[modus.getType()], FrameAnimation.LOOP, false);
			}

			@Override
			public void OnPlayStart(int playTime) {
			}

			@Override
			public void OnPlayStop() {
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
			}

			@Override
			public void OnError() { // ERROR OCCURED
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
			}
		});

		// Touch
		int touchID;
		// Binds views named ViewMainTouch1, ViewMainTouch2 and so on, stopping at the first
		// missing ID. Each view's tag picks one of the mode's two touch IDs in onTouch.
		for (int t = 1; t < 99; t++) {
			touchID = getResources().getIdentifier("ViewMainTouch" + t, "id", getPackageName());

			if (touchID == 0)
				break;

			findViewById(touchID).setOnTouchListener(this);
		}

		// Touch ICON
		int touchIconID;
		// Binds mode icons ImageViewMainTouchIcon1 upward in the same way, stopping at the first
		// missing ID.
		for (int t = 1; t < 99; t++) {
			touchIconID = getResources().getIdentifier("ImageViewMainTouchIcon" + t, "id", getPackageName());

			if (touchIconID == 0)
				break;

			findViewById(touchIconID).setOnClickListener(this);
		}

		// Piano
		piano = new Piano((ImageView) findViewById(R.id.ImageViewMainPiano), (LinearLayout) findViewById(R.id.LinearLayoutMainPiano),
				this, modus);
		piano.setOnPianoListener(new Piano.OnPianoListener() {
			@Override
			public void OnClick(int soundID) {
				// The piano's sound ID is used directly as the animation ID and plays once.
				playAnimation(soundID, FrameAnimation.ONE_TIME, false);
			}
		});

		// GameHub
		findViewById(R.id.ImageViewMainGameHub).setOnClickListener(this);

		// Ad
		if (ads)
			ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutMainAd));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStart() {
		super.onStart();

		voice.readPreferences();
		vibration.readPreferences();

		gameOffer.play();

		// Plays once on start. The finish listener then switches to the looping wait animation.
		playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.ONE_TIME, false);

		if (ad != null)
			ad.start();
	}

	@Override
	public void onStop() {
		super.onStop();

		for (Timer t : timer) {
			if (t != null)
				t.cancel();
		}

		voice.stop();
		vibration.stop();
		soundPool.stop();
		frameAnimation.stop();
		gameOffer.stop();

		if (ad != null)
			ad.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		soundPool.release();
		voice.release();
		if (ad != null)
			ad.destroy();
	}

	/**
	 * Stops the previous sound, vibration and listen timer first, then runs extra steps for the
	 * new state, then starts sound, vibration and frames for the animation ID.
	 */
	private void playAnimation(final int animation, int repeat, boolean ignorVibration) {

		stopAnimation(animation);

		if (Animations.isWaitAnimation(animation)) {
			if (timer[0] != null)
				timer[0].cancel();
			timer[0] = new Timer();
			// One second after a wait animation begins, listening is re-armed on the Handler's
			// thread.
			timer[0].schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							voice.listen(false);
						}
					});
				}
			}, 1000);
		} else if (!Animations.isListenAnimation(animation)) {
			if (Animations.isTalkAnimation(animation)) {
				// A talk animation replays the last recorded voice at the current mode's output
				// frequency.
				voice.play(voice.getLastVoiceID(), Voice.AUDIO_FREQUENCY_OUT[modus.getType()]);
			}
		}

		soundPool.play(animation, ignorVibration);
		vibration.vibrate(animation);
		frameAnimation.play(animation, repeat);
	}

	private void stopAnimation(final int animation) {

		// Voice is kept running when switching into listen or talk, so the recording-to-talk
		// handoff is not cut off. Every other animation stops it.
		if (!Animations.isListenAnimation(animation) && !Animations.isTalkAnimation(animation))
			voice.stop();

		vibration.stop();
		soundPool.stop();
		if (timer[0] != null)
			timer[0].cancel();
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			playAnimation(Animations.ANIMATION_TOUCH[modus.getType()][Integer.valueOf(v.getTag().toString())], FrameAnimation.ONE_TIME, false);

		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			// Each icon selects mode 0 to 5 and restarts that mode's wait loop.
			case R.id.ImageViewMainTouchIcon1:
				modus.setType(0);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;
			case R.id.ImageViewMainTouchIcon2:
				modus.setType(1);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;
			case R.id.ImageViewMainTouchIcon3:
				modus.setType(2);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;
			case R.id.ImageViewMainTouchIcon4:
				modus.setType(3);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;
			case R.id.ImageViewMainTouchIcon5:
				modus.setType(4);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;
			case R.id.ImageViewMainTouchIcon6:
				modus.setType(5);
				playAnimation(Animations.ANIMATION_WAIT[modus.getType()], FrameAnimation.LOOP, false);
				break;

			case R.id.ImageViewMainGameHub:
				startActivity(new Intent(this, Hub.class));
				break;

			case R.id.ImageViewMainAppList:
				final Intent intent = new Intent(this, AppList.class);
				intent.putExtra("CallBy", "Talking");
				startActivity(intent);
				break;

			case R.id.ImageViewMainOptions:
				startActivity(new Intent(this, UserPreferences.class));
				break;

		}

	}

}

/*
 * Drives Main and the activities it opens under Robolectric, feeding a scripted microphone and
 * reading the views, sound pool, vibrator and audio manager. Each test calls start once with its
 * own intent, and the After method tears down whatever Main is left. Timed behaviour goes through
 * await, which runs the main looper against real elapsed time, because Voice records on its own
 * thread in real time.
 */
package com.selvoro.talking.bestoftalkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.selvoro.marketing.AppList;
import com.selvoro.marketing.YuMe;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs each job from Main as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static final String HOST = "http://bestoftalkingfriends.android.adhost.example/android/";
	/**
	 * Version 1 is the versionCode these checks expect; the query goes on past the Android
	 * release.
	 */
	private static final String PARAMS = "?package=com.selvoro.talking.bestoftalkingfriends&version=1&android=";

	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private ActivityController<Main> controller;
	private Main main;

	/**
	 * A silent microphone is the default, so no recording starts unless a test sets a louder
	 * source before start.
	 */
	@Before
	public void quietMicrophone() {
		ShadowAudioRecord.setSource(microphone(0, 0));
	}

	@After
	public void stopMain() {
		// Some tests destroy Main themselves, and destroying it twice would fail.
		if (!main.isDestroyed())
			controller.pause().stop().destroy();
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
	}

	/**
	 * A microphone at five times real speed: loud reads at the given loudness, then quiet ones.
	 */
	private static ShadowAudioRecord.AudioRecordSource microphone(final int loudness, final int loudReads) {
		// Each read sleeps 20 ms and fills Voice's tenth-second buffer, hence five times real
		// speed; reads counts calls, so loudReads 10 gives one second of voice followed by
		// silence.
		return new ShadowAudioRecord.AudioRecordSource() {
			private int reads;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				int sample = reads++ < loudReads ? loudness : 0;
				for (int i = offset; i + 1 < offset + size; i += 2) {
					// Written little-endian, matching how Voice rebuilds each sample.
					data[i] = (byte) sample;
					data[i + 1] = (byte) (sample >> 8);
				}
				return size;
			}
		};
	}

	/**
	 * Lets the timers run for up to millis, with the main looper's clock keeping up with them and
	 * its tasks run one at a time, until the condition holds.
	 */
	private static boolean await(BooleanSupplier condition, int millis) throws InterruptedException {
		// Delayed messages such as PLAY_STOP or the game offer timer only come due once the shadow
		// clock is moved forward.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long last = System.currentTimeMillis();
		for (long end = last + millis; last < end; Thread.sleep(10)) {
			long now = System.currentTimeMillis();
			// The clock advances by the real time that has passed, so the recording thread and the
			// looper stay in step.
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
			last = now;
			// Tasks run one at a time and the condition is checked after each, so a short-lived
			// state, such as one animation frame, is caught before the next task replaces it.
			while (!condition.getAsBoolean() && !looper.isIdle())
				looper.runOneTask();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	private int shown(int imageViewID) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(imageViewID)).getDrawable();
		// Reports the resource ID the bitmap came from, or 0 when the view shows nothing.
		return drawable == null ? 0 : shadowOf(drawable.getBitmap()).getCreatedFromResId();
	}

	private boolean animationShown(int animation, int millis) throws InterruptedException {
		// An animation counts as shown once its first frame, a<N>_0, is on screen.
		final int frame = main.getResources().getIdentifier("a" + animation + "_0", "drawable", main.getPackageName());
		return await(() -> shown(R.id.ImageViewMainAnimation) == frame, millis);
	}

	private boolean animationShown(int animation) throws InterruptedException {
		return animationShown(animation, 5000);
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private ShadowSoundPool sounds() throws Exception {
		// Reads Main's private soundPool field, then the platform pool inside that SoundPool
		// wrapper.
		return shadowOf((android.media.SoundPool) field(field(main, "soundPool"), "soundPool"));
	}

	private long vibration() {
		// Gives the length of the last vibration, or 0 if none has happened.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private void touch(int viewID) {
		// A lone down event at (0,0) is all the touch areas receive.
		main.findViewById(viewID).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private Intent started(String className) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(className, intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void startShowsModeZeroWithVolumeGameOfferAndAds() throws Exception {
		start(null);

		assertTrue(animationShown(Animations.ANIMATION_WAIT[0]));
		assertEquals(R.drawable.background0, shown(R.id.ImageViewMainBackground));
		assertEquals(R.drawable.product0, shown(R.id.ImageViewMainProduct));
		assertEquals(R.drawable.add_on_game_reaction, shown(R.id.ImageViewMainGameOffer));
		// Main sets music volume to 80% of the maximum at start.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ViewGroup ad = main.findViewById(R.id.LinearLayoutMainAd);
		assertTrue(ad.getChildAt(0) instanceof WebView);
		assertTrue(ad.getChildAt(1) instanceof AdView);
	}

	@Test
	public void talkBackRepeatsWhatIsSaidInTheModesVoice() throws Exception {
		// Ten loud reads at 12000 pass the default threshold of 2000; five quiet reads later the
		// recording ends and is played back.
		ShadowAudioRecord.setSource(microphone(12000, 10));
		start(null);

		assertTrue(animationShown(Animations.ANIMATION_LISTEN[0]));
		assertTrue(animationShown(Animations.ANIMATION_TALK[0]));
		AudioTrack audioTrack = (AudioTrack) field(field(main, "voice"), "audioTrack");
		// Mode 0 plays back at 33075 Hz.
		assertEquals(Voice.AUDIO_FREQUENCY_OUT[0], audioTrack.getSampleRate());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audioTrack.getPlayState());
		assertTrue(animationShown(Animations.ANIMATION_WAIT[0]));
	}

	@Test
	public void quietSoundRecordsNothingButTheTalkImageRecordsAtOnce() throws Exception {
		// Loudness 1000 stays under the default threshold, so listening never turns into recording
		// until the talk image forces it.
		ShadowAudioRecord.setSource(microphone(1000, Integer.MAX_VALUE));
		start(null);

		assertFalse(animationShown(Animations.ANIMATION_LISTEN[0], 2000));
		main.findViewById(R.id.ImageViewMainTalk).performClick();
		assertTrue(animationShown(Animations.ANIMATION_LISTEN[0]));
	}

	@Test
	public void recordingEndsAfterTheAutoTimeWhileTheSoundGoesOn() throws Exception {
		ShadowAudioRecord.setSource(microphone(12000, Integer.MAX_VALUE));
		// The sound never goes quiet, so only the 500 ms limit can end the recording and lead to
		// talking.
		start(new Intent().putExtra("auto", 500));

		assertTrue(animationShown(Animations.ANIMATION_TALK[0]));
	}

	@Test
	public void touchPlaysItsAnimationSoundAndVibrationThenWaits() throws Exception {
		start(null);

		touch(R.id.ViewMainTouch1);
		assertTrue(animationShown(2));
		assertTrue(sounds().wasResourcePlayed(R.raw.sound2));
		assertTrue(vibration() > 0);
		assertTrue(animationShown(Animations.ANIMATION_WAIT[0]));
		touch(R.id.ViewMainTouch2);
		assertTrue(animationShown(4));
		assertTrue(sounds().wasResourcePlayed(R.raw.sound4));
	}

	@Test
	public void iconsChangeTheFriendsImagesAndAnimations() throws Exception {
		start(null);

		// Icon n selects mode n-1; going from 5 down to 0 makes each step a real change.
		for (int type = 5; type >= 0; type--) {
			main.findViewById(main.getResources().getIdentifier("ImageViewMainTouchIcon" + (type + 1), "id", main.getPackageName())).performClick();
			assertTrue(animationShown(Animations.ANIMATION_WAIT[type]));
			assertEquals(R.drawable.background0 + type, shown(R.id.ImageViewMainBackground));
			assertEquals(R.drawable.product0 + type, shown(R.id.ImageViewMainProduct));
		}
	}

	@Test
	public void pianoKeysPlayTheModesNotes() throws Exception {
		start(null);
		LinearLayout keys = main.findViewById(R.id.LinearLayoutMainPiano);

		// Icon 2 selects mode 1, whose piano notes the test expects to run from 44 for the first
		// key to 57 for the last.
		main.findViewById(R.id.ImageViewMainTouchIcon2).performClick();
		main.findViewById(R.id.ImageViewMainPiano).performClick();
		assertEquals(View.VISIBLE, keys.getVisibility());
		keys.getChildAt(0).performClick();
		assertTrue(animationShown(44));
		assertTrue(sounds().wasResourcePlayed(R.raw.sound44));
		keys.getChildAt(keys.getChildCount() - 1).performClick();
		assertTrue(animationShown(57));
		main.findViewById(R.id.ImageViewMainPiano).performClick();
		assertEquals(View.GONE, keys.getVisibility());
	}

	@Test
	public void hubShowsFiveGamesAndOpensThemThroughYuMe() throws Exception {
		start(null);

		main.findViewById(R.id.ImageViewMainGameHub).performClick();
		Intent hubIntent = started(Hub.class.getName());
		Hub hub = Robolectric.buildActivity(Hub.class, hubIntent).setup().get();
		ViewGroup rows = hub.findViewById(R.id.LinearLayoutHub);
		// The hub holds two rows with three games in the first; the second image of row two is the
		// house game.
		assertEquals(2, rows.getChildCount());
		assertEquals(3, ((ViewGroup) rows.getChildAt(0)).getChildCount());
		assertEquals(R.drawable.add_on_game_house, shadowOf(((ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getDrawable()).getCreatedFromResId());
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(YuMe.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.selvoro.game.a1to60.Start", intent.getStringExtra("Class"));
		// Hub closes itself after sending the player on through YuMe.
		assertTrue(hub.isFinishing());

		YuMe yuMe = Robolectric.buildActivity(YuMe.class, intent).setup().get();
		assertEquals("com.selvoro.game.a1to60.Start", shadowOf(yuMe).getNextStartedActivity().getComponent().getClassName());
		assertTrue(yuMe.isFinishing());

		// The close button and a tap on the background frame should both close the hub without
		// opening a game.
		for (int close : new int[] {R.id.ButtonHubClose, R.id.FrameLayoutHub}) {
			hub = Robolectric.buildActivity(Hub.class, hubIntent).setup().get();
			hub.findViewById(close).performClick();
			assertNull(shadowOf(hub).getNextStartedActivity());
			assertTrue(hub.isFinishing());
		}
	}

	@Test
	public void gameOfferShowsTheNextGameEveryTenSecondsAndOpensIt() throws Exception {
		start(null);

		assertTrue(await(() -> shown(R.id.ImageViewMainGameOffer) == R.drawable.add_on_game_reaction, 1000));
		// The offer stays on the reaction game for at least the first eight seconds, then changes
		// to the ape game within the next four.
		assertFalse(await(() -> shown(R.id.ImageViewMainGameOffer) != R.drawable.add_on_game_reaction, 8000));
		assertTrue(await(() -> shown(R.id.ImageViewMainGameOffer) == R.drawable.add_on_game_ape, 4000));
		main.findViewById(R.id.ImageViewMainGameOffer).performClick();
		assertEquals("com.selvoro.game.ape.Level", started(YuMe.class.getName()).getStringExtra("Class"));
	}

	@Test
	public void appListShowsTheMakersAppsAndOpensOutsideLinksOutside() throws Exception {
		start(null);

		main.findViewById(R.id.ImageViewMainAppList).performClick();
		Intent intent = started(AppList.class.getName());
		assertEquals("Talking", intent.getStringExtra("CallBy"));
		AppList appList = Robolectric.buildActivity(AppList.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) appList.findViewById(android.R.id.content)).getChildAt(0);
		// The app list host is built from the app's name and the caller is lowercased into the
		// path.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(HOST + "applist/talking/app_list.pl" + PARAMS));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A link on the app's own host loads in the WebView and starts no activity.
		client.shouldOverrideUrlLoading(webView, HOST + "applist/talking/more.html");
		assertEquals(HOST + "applist/talking/more.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(appList).getNextStartedActivity());
		// An https link goes out as an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(webView, "https://store.example/app");
		Intent outside = shadowOf(appList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("https://store.example/app"), outside.getData());
	}

	@Test
	public void settingsTakeEffectOnMainsNextStart() throws Exception {
		// Loudness 1000 fails the default threshold but passes the 500 set below, which proves the
		// new sensitivity was read.
		ShadowAudioRecord.setSource(microphone(1000, Integer.MAX_VALUE));
		start(null);

		main.findViewById(R.id.ImageViewMainOptions).performClick();
		UserPreferences preferences = Robolectric.buildActivity(UserPreferences.class, started(UserPreferences.class.getName())).setup().get();
		((ListPreference) preferences.findPreference(Audio.PREFERENCES_VOLUME)).setValue("6");
		((CheckBoxPreference) preferences.findPreference(Vibration.PREFERENCES_VIBRATION)).setChecked(false);
		((ListPreference) preferences.findPreference(Voice.PREFERENCES_SENSITIVITY)).setValue("500");
		// The preferences are read when Main starts, so Main is restarted before the checks.
		controller.pause().stop().destroy();
		start(null);

		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		touch(R.id.ViewMainTouch1);
		assertTrue(animationShown(2));
		assertEquals(0, vibration());
		assertTrue(animationShown(Animations.ANIMATION_LISTEN[0]));
	}

	@Test
	public void adLoadsTheWebAdAndFallsBackToAdMob() throws Exception {
		start(null);
		ViewGroup ad = main.findViewById(R.id.LinearLayoutMainAd);
		WebView webView = (WebView) ad.getChildAt(0);
		View adMob = ad.getChildAt(1);

		assertTrue(await(() -> shadowOf(webView).getLastLoadedUrl() != null, 1000));
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(HOST + "ad/talking/ad_top.pl" + PARAMS));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A finished ad page keeps the web ad visible and hides the AdMob view.
		client.onPageFinished(webView, url);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, adMob.getVisibility());
		// Landing on noad.html switches to the AdMob view.
		client.onPageFinished(webView, HOST + "ad/talking/noad.html");
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, adMob.getVisibility());
		client.onPageFinished(webView, url);
		// After a load error, the next finished page still counts as failed, so AdMob stays
		// visible.
		client.onReceivedError(webView, -2, "offline", url);
		client.onPageFinished(webView, url);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, adMob.getVisibility());

		controller.pause().stop().destroy();
		// Destroying Main must also destroy the ad WebView.
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

}

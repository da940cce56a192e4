/*
 * Records from the microphone on a worker thread and passes results to the Handler's thread as
 * messages, which become OnVoiceListener callbacks. listen waits for a loud buffer, or starts at
 * once, and keeps buffers until half a second of quiet or the auto length is reached. play replays
 * that recording through a static AudioTrack at the given rate. Both begin with stop.
 * readPreferences must run before listen, and a listener must be set before any message arrives.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Listens to the microphone, records what is said once it is louder than the sensitivity, and
 * plays the last recording back at a mode's output rate, which gives each friend its own voice.
 */
public class Voice implements View.OnClickListener, Handler.Callback {

	public static final String PREFERENCES_SENSITIVITY = "Sensitivity";

	private static final int AUDIO_FREQUENCY_IN = 22050;
	/**
	 * The output rate of each mode 0 to 5; above the input rate the voice is higher and faster.
	 */
	public static final int[] AUDIO_FREQUENCY_OUT = {33075, 28000, 38000, 16000, 44100, 25000};

	// Half a second of quiet ends a recording.
	private static final int QUIET_SAMPLES = AUDIO_FREQUENCY_IN / 2;

	/**
	 * Message codes the worker thread and play post to handler; handleMessage maps each one to a
	 * listener call.
	 */
	private static final int RECORD_START = 1;
	private static final int RECORD_STOP = 2;
	private static final int PLAY_START = 3;
	private static final int PLAY_STOP = 4;
	private static final int ERROR = 5;

	public interface OnVoiceListener {
		public void OnRecordStart();

		public void OnRecordStop();

		public void OnPlayStart(int playTime);

		public void OnPlayStop();

		public void OnError();
	}

	private final int auto;
	private SharedPreferences sharedPreferences;
	/**
	 * The Handler binds to the looper of the thread that builds Voice, so all callbacks and
	 * lastVoice updates happen there.
	 */
	private final Handler handler = new Handler(this);
	private OnVoiceListener onVoiceListener;

	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	private Thread thread;
	/**
	 * volatile because stop clears it on the calling thread while record reads it on the worker.
	 */
	private volatile boolean listening;
	private int threshold;

	private byte[] lastVoice;
	/**
	 * Starts at -1 and rises by one with each finished recording, so play can reject an ID for a
	 * recording that has been replaced.
	 */
	private int lastVoiceID = -1;

	/**
	 * @param auto the longest recording in milliseconds
	 */
	Voice(int auto, SharedPreferences sharedPreferences, ImageView talk) {
		this.auto = auto;
		this.sharedPreferences = sharedPreferences;
		talk.setOnClickListener(this);
	}

	void readPreferences() {
		// The preference is stored as a string and parsed here; it is compared with each sample's
		// absolute 16-bit amplitude, so 2000 means roughly 6% of full scale.
		threshold = Integer.valueOf(sharedPreferences.getString(PREFERENCES_SENSITIVITY, "2000"));
	}

	/**
	 * Listens until a sound passes the threshold, or records at once when now is true.
	 */
	void listen(final boolean now) {
		stop();

		try {
			if (audioRecord == null)
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_FREQUENCY_IN,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AUDIO_FREQUENCY_IN);
			audioRecord.startRecording();
		} catch (RuntimeException e) {
		}

		if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			handler.sendEmptyMessage(ERROR);
			return;
		}

		listening = true;
		thread = new Thread() {
			@Override
			public void run() {
				record(now);
			}
		};
		thread.start();
	}

	// Runs on the listening thread; quiet and length are counted in samples read.
	private void record(boolean now) {
		// 4410 bytes is 2205 samples, a tenth of a second at 22050 Hz.
		byte[] buffer = new byte[AUDIO_FREQUENCY_IN / 5];
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		int quiet = 0;

		while (listening) {
			int read = audioRecord.read(buffer, 0, buffer.length);
			if (read <= 0) {
				handler.sendEmptyMessage(ERROR);
				break;
			}

			boolean loud = false;
			// Samples are little-endian: low byte 0xE0 and high byte 0x2E rebuild 0x2EE0, which is
			// 12000, so that buffer is loud at the default threshold.
			for (int i = 0; i + 1 < read; i += 2) {
				if (Math.abs((short) ((buffer[i + 1] << 8) | (buffer[i] & 0xff))) > threshold)
					loud = true;
			}

			// Before the first kept buffer, quiet ones are dropped unless now is set.
			if (voice.size() == 0) {
				if (!loud && !now)
					continue;
				handler.sendEmptyMessage(RECORD_START);
			}

			voice.write(buffer, 0, read);
			// Quiet counts samples since the last loud buffer: five quiet tenth-second buffers
			// give 11025, which ends the recording.
			quiet = loud ? 0 : quiet + read / 2;

			// The long cast keeps auto times 22050 from overflowing; auto 500 caps the recording
			// at 11025 samples, which is five buffers.
			if (quiet >= QUIET_SAMPLES || voice.size() / 2 >= (long) auto * AUDIO_FREQUENCY_IN / 1000) {
				handler.obtainMessage(RECORD_STOP, voice.toByteArray()).sendToTarget();
				break;
			}
		}
	}

	void play(int voiceID, int frequency) {
		stop();

		// The caller must pass the ID it got from getLastVoiceID after the recording it wants; an
		// older ID reports an error.
		if (voiceID != lastVoiceID || lastVoice == null) {
			handler.sendEmptyMessage(ERROR);
			return;
		}

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, lastVoice.length, AudioTrack.MODE_STATIC);
		audioTrack.write(lastVoice, 0, lastVoice.length);
		audioTrack.play();

		// 44100 bytes are 22050 samples; at 33075 Hz that gives 22050*1000/33075 = 666 ms.
		int playTime = lastVoice.length / 2 * 1000 / frequency;
		handler.obtainMessage(PLAY_START, playTime, 0).sendToTarget();
		handler.sendEmptyMessageDelayed(PLAY_STOP, playTime);
	}

	int getLastVoiceID() {
		return lastVoiceID;
	}

	/**
	 * Ends listening, recording and playing; no callback follows.
	 */
	void stop() {
		listening = false;

		if (thread != null) {
			// With listening false, the loop ends after its current read; join waits for that, so
			// the worker can post nothing after the message removal below.
			audioRecord.stop();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}

		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}

		// This also drops a PLAY_STOP still waiting from play.
		handler.removeCallbacksAndMessages(null);
	}

	void release() {
		stop();
		if (audioRecord != null)
			audioRecord.release();
	}

	@Override
	public void onClick(View view) {
		// The talk image records at once, with no wait for a loud sound.
		listen(true);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case RECORD_START:
				onVoiceListener.OnRecordStart();
				break;
			case RECORD_STOP:
				lastVoice = (byte[]) message.obj;
				lastVoiceID++;
				onVoiceListener.OnRecordStop();
				break;
			case PLAY_START:
				onVoiceListener.OnPlayStart(message.arg1);
				break;
			case PLAY_STOP:
				onVoiceListener.OnPlayStop();
				break;
			case ERROR:
				onVoiceListener.OnError();
				break;
		}
		return true;
	}

	public void setOnVoiceListener(OnVoiceListener onVoiceListener) {
		this.onVoiceListener = onVoiceListener;
	}

}

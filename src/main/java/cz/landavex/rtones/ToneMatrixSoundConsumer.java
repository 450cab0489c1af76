package cz.landavex.rtones;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

/**
 * Plays created sounds from queue.
 */

public class ToneMatrixSoundConsumer implements Runnable {
	
	private Thread thread = null;

	private AudioTrack audioTrack = null;

	private long start = 0;
	private long end = 0;
	private long mixTime = 0;

	private volatile boolean consume = false;

	private byte[] soundBuffer = null;

	private BlockingQueue<byte[]> sharedQueue = null;
	
	private Handler handler;

	public ToneMatrixSoundConsumer(Handler _h, BlockingQueue<byte[]> q) {
		sharedQueue = q;
		handler = _h;
		initAudioTrack();
	}

	/**
	 * Initialize audio library.
	 */
	public void initAudioTrack() {
		int tmpMin = AudioTrack.getMinBufferSize(Globals.g_samplingRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Buffer is at least one sound buffer long, so each write of g_oneSoundBufSize bytes fits;
		// the platform minimum is used when it is larger.
		int minBufferSize = tmpMin <= Globals.g_oneSoundBufSize ? Globals.g_oneSoundBufSize
				: tmpMin;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				Globals.g_samplingRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
				AudioTrack.MODE_STREAM);
	}
	
	@Override
	public void run() {
		audioTrack.play();
		// Ends when stopConsuming clears consume or when play mode leaves PLAY_MODE_PLAY.
		while (consume && Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY) {
			// Non-blocking; null when the queue is empty.
			soundBuffer = sharedQueue.poll();
			audioTrack.write(soundBuffer, 0, Globals.g_oneSoundBufSize);
			if (soundBuffer != null) {
				// The highlight advances only when a buffer was taken from the queue, so it
				// follows what is played, not what is produced.
				getNextPosition();
				if (!Globals.PLAY_PATT && Globals.ACT_COLUMN_HL == 0) {
					// Sent only when the highlight has wrapped to column 0 outside pattern mode.
					handler.sendEmptyMessage(Globals.MSG_TICK_CONSUMER);
				}
			}
		}
	}

	private synchronized void getNextPosition() {		
		// Set next highlighted position.
		if (Globals.ACT_COLUMN_HL < 15) {
			Globals.ACT_COLUMN_HL++;
		} else {
			Globals.ACT_COLUMN_HL = 0;
		}

		// In song mode the pattern highlight catches up with ACT_PATTERN only at the wrap.
		if (!Globals.PLAY_PATT && Globals.ACT_COLUMN_HL == 0)
			Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;
	}
	
	/** Stops the thread, stops the audio track and frees its resources. */
	public void stopConsuming() {
		if (consume == false) {
			return;
		}
		consume = false;
		boolean retry = true;
		// Join is retried until it completes, so the track is released only after the thread stops
		// writing to it.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.flush();
			audioTrack.stop();
		}
		audioTrack.release();
	}

	/**
	 * Creates the audio track and starts the playing thread.
	 */
	public void startConsuming() {
		if (consume) {
			return;
		}
		consume = true;
		thread = new Thread(this);
		// A new track is needed on every start; the one from the constructor or the last start is
		// released first.
		audioTrack.release();
		initAudioTrack();
		thread.start();
	}
}

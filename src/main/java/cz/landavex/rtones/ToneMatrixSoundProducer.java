package cz.landavex.rtones;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

/**
 * Generating thread.
 * 
 * Mixes the sounds of the current column and offers them to the shared queue,
 * then moves to the next column (and song position).
 */

public class ToneMatrixSoundProducer implements Runnable {

	/**
	 * Current producing Thread.
	 */
	private Thread thread = null;

	private long start = 0;
	private long end = 0;
	private long mixTime = 0;

	private byte[] mixBytes = null;

	/** Indexes of the sounds to be mixed. */
	private ArrayList<Byte> toMix = null;

	/** The control variable. */
	private volatile boolean produce = false;

	private BlockingQueue<byte[]> sharedQueue = null;

	public ToneMatrixSoundProducer(BlockingQueue<byte[]> q) {
		sharedQueue = q;

		toMix = new ArrayList<Byte>();
	}

	@Override
	public void run() {
		boolean putted = false;

		while (produce && Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY) {
			doWork(putted);
			// offer does not block; its result decides whether the position advances.
			putted = getNext(sharedQueue.offer(mixBytes));
		}
	}

	/**
	 * putted true means the last offer failed, so the same column is mixed again without changing
	 * the spans.
	 */
	private void doWork(boolean putted) {
		if (!putted) {
			int patt = Globals.patterns.getPattern(Globals.ACT_PATTERN).getColumnValue(Globals.ACT_COLUMN);
			toMix.clear();
			int tt;
			// For every sound
			for (int k = 0; k < Globals.soundBank.getTotalNumSounds(); k++) {
				// If k-th sound is played.
				tt = 1 << k & patt;
				if (tt != 0) {
					// A triggered sound restarts its count at the span length; otherwise the count
					// drops to 0. The sound is mixed while the count is above 0.
					Globals.a_soundSpans[k][1] = Globals.a_soundSpans[k][0];
				} else if (tt != 0 || Globals.a_soundSpans[k][1] != 0) {
					Globals.a_soundSpans[k][1]--;
				}
				// If mix-parameter - is greater than 0 -> mix into main sound.
				if (Globals.a_soundSpans[k][1] > 0) {
					// Push index of which sound to be mixed!
					toMix.add((byte) k);
				}
			} // end of for (k...).
		}
		// Mix those indexes into main sound.
		mixBytes = ToneMatrixSoundGenerator.mixSoundsBytes(toMix);
	}

	private boolean getNext(boolean putted) {
		if (putted) {
			getNextPosition();
			putted = false;
		} else {
			try {
				// Queue full: wait 10 ms, then offer the same column again.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			putted = true;
		}
		return putted;
	}

	private void preBuffer() {
		// Fills the queue on the caller's thread before the thread starts, so the consumer has
		// data at once. Failed offers also use up iterations.
		int cap = sharedQueue.remainingCapacity();
		boolean putted = false;
		for (int i = 0; i < cap; i++) {
			doWork(putted);
			putted = getNext(sharedQueue.offer(mixBytes));
		}
	}

	private synchronized void getNextPosition() {
		// Set next position (if in pattern!)
		if (Globals.ACT_COLUMN < 15) {
			Globals.ACT_COLUMN++;
		} else {
			Globals.ACT_COLUMN = 0;
		}

		// In song mode, wrapping to column 0 moves to the next song position and its pattern.
		if (!Globals.PLAY_PATT && Globals.ACT_COLUMN == 0) {
			Globals.ACT_SONGPOS = Globals.positions.getNextPosition(Globals.ACT_SONGPOS);
			Globals.ACT_PATTERN = Globals.positions.getPositionAt(Globals.ACT_SONGPOS);
		}
	}

	public boolean isProducing() {
		return produce == true;
	}

	/** Stops producing and waits for the thread to finish. */
	public void stopProducing() {
		if (produce == true) {
			produce = false;
		} else {
			return;
		}
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** Pre-fills the queue, then creates and starts the producing thread. */
	public void startProducing() {
		if (produce == true) {
			return;
		}
		preBuffer();
		produce = true;
		thread = new Thread(this);
		thread.start();
	}
}

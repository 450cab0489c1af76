/*
 * Builds the playable sound data and mixes it: run fills Globals.pcmBuffers with eight consecutive
 * buffers per note and reports progress to the handler as MSG_PROGRESS messages, ending with 100,
 * while mixSoundsBytes combines the buffers of several active sounds into one. The mix uses static
 * scratch arrays tmp1 and tmp2 that are shared by every call, and silence, which the constructor
 * and reInit allocate at the current g_oneSoundBufSize.
 */
package cz.landavex.rtones;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;

public class ToneMatrixSoundGenerator extends Thread {

	private Handler mHandler;
	private int whichWaveFunction;
	
	private static byte[] tmp1 = new byte[Globals.g_oneSoundBufSize];
	private static byte[] tmp2 = new byte[Globals.g_oneSoundBufSize];
	private static byte[] silence = null;

	static void reInit() {
		tmp1 = new byte[Globals.g_oneSoundBufSize];
		tmp2 = new byte[Globals.g_oneSoundBufSize];
		silence = new byte[Globals.g_oneSoundBufSize];
		Arrays.fill(silence, (byte) 0);
	}

	public ToneMatrixSoundGenerator(Handler _mHandler, int whichWaveFunction) {
		mHandler = _mHandler;
		this.whichWaveFunction = whichWaveFunction;
		silence = new byte[Globals.g_oneSoundBufSize];
		Arrays.fill(silence, (byte) 0);
	}

	@Override
	public void run() {
		for (int i = 0; i < Globals.pcmBuffers.length; i++) {
			Globals.pcmBuffers[i] = generateSineWave(whichWaveFunction,
					Globals.notes[i]);

			// Report progress.
			Message msg = mHandler.obtainMessage();
			msg.what = Globals.MSG_PROGRESS;
			// Integer division makes each step coarse: with 16 notes, 100 / 16 is 6, so the last
			// loop pass reports 90 and the separate message after the loop reports 100.
			msg.arg1 = 100 / Globals.notes.length * i;
			mHandler.sendMessage(msg);
		}
		Message msg = mHandler.obtainMessage();
		msg.what = Globals.MSG_PROGRESS;
		msg.arg1 = 100;
		mHandler.sendMessage(msg);
	}

	static double noteToFrequency(int note) {
		// Equal temperament with one semitone per step: note 69 gives an exponent of 0 and 440 Hz,
		// and note 57 gives 220 Hz.
		return 440.0d * Math.pow(2.0d, ((note + 3.0d) / 12.0d - 6.0d));
	}

	/**
	 * Generates 8 consecutive buffers of the given note using the chosen wave
	 * function, with the amplitude scaled by Globals.COEFICIENTS.
	 * 
	 * @param whichWaveFunction
	 *            Wave function to use.
	 * @param note
	 *            Note to generate.
	 * @return The generated buffers (16-bit PCM, little endian).
	 */
	static byte[][] generateSineWave(int whichWaveFunction,int note) {

		int numSamples = Globals.g_numSamples;

		double getNewSample = 0;
		short sample = 0;
		// The octave shift is added to the note number, so it transposes by whole semitone steps
		// before the conversion.
		double frequency = noteToFrequency(note + Globals.a_octaveShifts[Globals.g_octaveShift]);

		// 2 bytes in each sample.
		byte generatedSnd[][] = new byte[8][Globals.g_oneSoundBufSize];
		double wavelength = 0;

		for (int i = 0; i < 8; i++) {
			generatedSnd[i] = new byte[Globals.g_oneSoundBufSize];
		}
		int sampleIndex = 0;
		int oneSoundSamplesIndex = 0;
		int oneSoundBufIndex = 0;
		byte boolStart = 0;
		for (boolStart = 0, sampleIndex = 0; sampleIndex < numSamples; sampleIndex++) {
				
				wavelength = waveFunction(whichWaveFunction, getNewSample);

			//Amp
			wavelength *= (Globals.COEFICIENTS[boolStart] - (double) oneSoundSamplesIndex/(double) Globals.g_oneSoundSamples);
			// Scaling to a tenth means the clipping below is reached only when the amplitude term
			// times the wave value exceeds 10 in magnitude.
			wavelength = wavelength * 0.1d;
			// Clip to the 16-bit range.
			if (wavelength > 1.0d) {
				sample = (short) Short.MAX_VALUE;
			} else if (wavelength < -1.0d) {
				sample = (short) -Short.MAX_VALUE;
			} else {
				sample = (short) (wavelength * Short.MAX_VALUE);
			}

			// Little-endian 16-bit PCM with the low byte first; sampleIndex / g_oneSoundSamples
			// selects which of the 8 buffers this sample belongs to.
			generatedSnd[(int) (sampleIndex / Globals.g_oneSoundSamples)][oneSoundBufIndex++] = (byte) (sample & 0x00ff);
			generatedSnd[(int) (sampleIndex / Globals.g_oneSoundSamples)][oneSoundBufIndex++] = (byte) ((sample & 0xff00) >>> 8);

			if (oneSoundBufIndex == Globals.g_oneSoundBufSize) {
				oneSoundBufIndex = 0;
			}
			// Advance the phase and keep it within [0, 1).
			getNewSample += (double) (frequency / Globals.g_samplingRate);
			// Keeping only the fractional part stops the phase from growing: at 44100 Hz, a 440 Hz
			// note advances by about 0.00998 per sample, so it completes one cycle in about 100
			// samples.
			getNewSample = getNewSample - Math.floor(getNewSample);

			if (sampleIndex % Globals.g_oneSoundSamples == 0) {
				boolStart++;
				oneSoundSamplesIndex=0;
			} 
			
			if (oneSoundSamplesIndex % 2 == 0) {
				oneSoundSamplesIndex++;
			}

		}
		return generatedSnd;
	}

	/** Mixes the listed sounds (16-bit PCM) into one buffer. */
	public static byte[] mixSoundsBytes(ArrayList<Byte> toMix) {

		// With no sounds, the method returns the shared silence array. With one sound, it returns
		// the stored buffer itself instead of a copy.
		if (toMix.size() == 0) {
			return silence;
		} else if (toMix.size() == 1) {
			// span[0] - span[1] selects which of the sound's 8 successive buffers to play. The
			// producer resets span[1] to span[0] on a hit and then counts it down, so the values
			// 8,8 give 0 and the values 8,7 on the next column give 1.
			int pos = Globals.a_soundSpans[(toMix.get(0))][0]
					- Globals.a_soundSpans[(toMix.get(0))][1];
			// Indexes below 16 are tone buffers. Index 16 and above map to pcmBuffersSamples at
			// index - 16.
			if (toMix.get(0).intValue() < 16)
				return Globals.pcmBuffers[toMix.get(0)][pos];
			else
				return Globals.pcmBuffersSamples[toMix.get(0)
						- 16][pos];
		}

		/**
		 * Returned buffer; the mixing alternates between tmp1 and tmp2.
		 */
		byte[] master = new byte[Globals.g_oneSoundBufSize];
		byte[] first, second, dst;
		Boolean tmpBool = false;
		int pos = 0;
		// The sounds are folded in pairs, and the destination alternates between the two scratch
		// arrays. With 3 sounds, pass k=0 writes tmp1, pass k=1 reads tmp1 and writes tmp2, and
		// tmpBool ends false, so tmp2 holds the result.
		for (int k = 0; k < toMix.size() - 1; k++) {
			if (k == 0) {
				pos = Globals.a_soundSpans[(toMix.get(k))][0]
						- Globals.a_soundSpans[(toMix.get(k))][1];
				if (toMix.get(k).intValue() < 16) {
					first = Globals.pcmBuffers[toMix.get(k)][pos];

				} else {
					first = Globals.pcmBuffersSamples[toMix.get(k)
							- 16][pos];

				}
			} else {
				if (tmpBool)
					first = tmp1;
				else
					first = tmp2;
			}

			pos = Globals.a_soundSpans[(toMix.get(k + 1))][0]
					- Globals.a_soundSpans[(toMix.get(k + 1))][1];

			if (toMix.get(k + 1).intValue() < 16) {
				second = Globals.pcmBuffers[toMix.get(k + 1)][pos];

			} else {
				second = Globals.pcmBuffersSamples[toMix.get(k + 1)
						- 16][pos];

			}
			if (tmpBool) {
				dst = tmp2;
			} else {
				dst = tmp1;
			}

			for (int i = 0; i < Globals.g_oneSoundBufSize; i = i + 2) {

				short s1 = (short) ((short) (0x00ff & first[i]) | (short) ((0x00ff & first[i + 1]) << 8));
				short s2 = (short) ((short) (0x00ff & second[i]) | (short) ((0x00ff & second[i + 1]) << 8));
				short added;
				// When both samples share a sign, the product term pulls the sum back inside the
				// 16-bit range. For example, 20000 + 20000 gives 40000, which wraps to -25536 as a
				// short. Subtracting 400000000 / 32767 = 12207 and casting again yields 27793,
				// because the two wraps cancel. Samples of opposite sign cannot overflow, so they
				// are simply added.
				if (s1 < 0 && s2 < 0) {
					added = (short) ((short) (s1 + s2) - (short) ((s1 * s2) / Short.MIN_VALUE));
				} else if (s1 > 0 && s2 > 0) {
					added = (short) ((short) (s1 + s2) - (short) ((s1 * s2) / (Short.MAX_VALUE)));
				} else {
					added = (short) ((short) (s1 + s2));
				}
				byte lowByte = (byte) (added & 0x00ff);
				try {
					dst[i] = lowByte;
					dst[i + 1] = (byte) ((added & 0xff00) >>> 8);
				} catch (ArrayIndexOutOfBoundsException e) {
					// Ignored.
				}
			}
			tmpBool = !tmpBool;
		}

		// Copying into the fresh master array means the caller does not hold tmp1 or tmp2, which
		// the next call overwrites.
		if (tmpBool) {
			System.arraycopy(tmp1, 0, master, 0, Globals.g_oneSoundBufSize);
		} else {
			System.arraycopy(tmp2, 0, master, 0, Globals.g_oneSoundBufSize);
		}

		return master;
	}

	public static String[] getWaveTypes()
	{
		return Globals.waveTypes;
	}
	
	/**
	 * Cases 0 to 3 return bipolar waves in the range -1 to 1, and cases 4 to 7 return waves in the
	 * range 0 to 1. Any other value falls back to the bipolar sine.
	 */
	public static double waveFunction(int what, double getNewSample) {
		double wavelength = 0.0;
		switch (what) {
		case 0:
			wavelength = biSinus(getNewSample);
			break;
		case 1:
			wavelength = biTriangle(getNewSample);
			break;
		case 2:
			wavelength = biSawtooth(getNewSample);
			break;
		case 3:
			wavelength = biSquare(getNewSample);
			break;
		case 4:
			wavelength = normSinus(getNewSample);
			break;
		case 5:
			wavelength = normTriangle(getNewSample);
			break;
		case 6:
			wavelength = normSawtooth(getNewSample);
			break;
		case 7:
			wavelength = normSquare(getNewSample);
			break;
		default:
			wavelength = biSinus(getNewSample);
			break;
		}
		return wavelength;
	}

	public static double biSinus(double getNewSample) {
		return Math.sin((getNewSample) * 2 * Math.PI);
	}

	public static double normSinus(double getNewSample) {
		return 0.5 * Math.sin((getNewSample) * 2 * Math.PI) + 0.5;
	}

	public static double biSawtooth(double getNewSample) {
		return (2 * getNewSample) - 1;
	}

	public static double biSquare(double getNewSample) {
		return (getNewSample < 0.5d ? 1 : (-1));
	}

	/**
	 * Phase 0 gives -1, 0.25 gives 0, and 0.5 gives the peak of 1, and the output falls back to -1
	 * as the phase approaches 1.
	 */
	public static double biTriangle(double getNewSample) {
		return (0.5 > getNewSample) ? (-1 + 4 * getNewSample)
				: (3 - 4 * getNewSample);
	}

	// Normalized (0..1) waves.
	public static double normSawtooth(double getNewSample) {
		return getNewSample;
	}

	public static double normSquare(double getNewSample) {
		return (getNewSample < 0.5d ? 1 : 0);
	}

	public static double normTriangle(double getNewSample) {
		return (0.5 > getNewSample) ? (2 * getNewSample)
				: (2 - 2 * getNewSample);
	}
}

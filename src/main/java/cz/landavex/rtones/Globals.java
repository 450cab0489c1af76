package cz.landavex.rtones;

/**
 * Global constant values
 * for ToneMatrix
 */
public class Globals {

	/** Header ID for v1.1.0 Rolling Tones file format */
	static final String HEADER_ID_v1_1_0 = "TMX";

	/** Header ID for v1.2.0 Rolling Tones file format */
	static final String HEADER_ID_v1_2_0 = "TM2";

	/** Header ID for v1.3.0 Rolling Tones file format */
	static final String HEADER_ID_v1_3_0 = "TM3";
	
	/** current available features in file format within app versions */
	static final int FEATURE_VERSION_1_1_0 = 0, FEATURE_VERSION_1_2_0 = 1, FEATURE_VERSION_1_3_0 = 2;
			
	/** current version of Rolling Tones */	
	static int featureVersion = FEATURE_VERSION_1_3_0;	

	/** All available headers of Rolling Tones */
	static String[] s_headerVersions = { HEADER_ID_v1_1_0, HEADER_ID_v1_2_0, HEADER_ID_v1_3_0 };
		
	/** Internal feature size */	
	static final int BIT_SIZE = 2;
	
	/** Extra header bytes for each feature version */
	static int [] i_featureExtraBytes= { 0, 5, 5 }; 
	
	// TODO: store ID for each version into a single dictionary
	// with method for returning a valid byte length for file loads
	
	/** Header length - total number of ASCII chars in header ID */
	static final int HEADER_LEN = s_headerVersions[featureVersion].getBytes().length;
	
	/** 
	 * max and min BUFFER LENGTHS of data stored in files,
	 *  two must be considered for file loading to be correct 
	 */
	static int MAX_BUFFLEN = HEADER_LEN + i_featureExtraBytes[featureVersion] + 25931,
			   MIN_BUFFLEN = HEADER_LEN + i_featureExtraBytes[featureVersion] + 5;	
		
	/**
	 * Dialog progress box ID for long-running process
	 */
	static final int DIALOG_PROGRESS = 222,
					 DIALOG_RENDER_PROGRESS = 333;
		
	/**
	 * Message ID defined for thread communication
	 */
	static final int MSG_PROGRESS = 222,
					 MSG_RENDER_PROGRESS = 333,
					 MSG_TICK_PRODUCER = 111,
					 MSG_TICK_CONSUMER = 112;
	
	/**
	 * Shared preferences name
	 */
	static final String PREFS_NAME = "RollingTonesPrefs";
	
	/**
	 * Individual values and their names
	 */
	static final String PREF_AUDIO_QUALITY = "audioQuality";
	/**
	 * These key strings must stay equal to the literal keys passed to findPreference in
	 * Preferences and to the keys in the preference resource, because onSharedPreferenceChanged
	 * compares against these constants.
	 */
	static final String PREF_PENTA_SCALE = "pentaScale";
	static final String PREF_OCTAVE_SHIFT = "octaveShift";
	/**
	 * SeekBarPreference writes tempo changes straight into prefTempo. Preferences only matches
	 * this key and does nothing with it.
	 */
	static final String PREF_TEMPO = "tempo";
	
	/**
	 * Size of the horizontal rounded rectangle tone matrix squares
	 * The Y counterpart is used for storing patterns
	 * 
	 * TODO: use this value in toneMatrixThread as value
	 * for y-squares side length
	 */
	static final int xyRadius = 2;	
	
	/** Default pentatonic type - index in a_pentatonic */
	static final int PENTATONIC_DEFAULT_INDEX=5;
	
	/** Default value for octave shifter - index in a_octaveShifts */
	static final int OCTAVE_SHIFT_DEFAULT_INDEX = 1;
	
	/** Availabe pentatonic types */	
	static String[] s_pentaScales = { "C pentatonic", "C pentatonic major", "C pentatonic minor", "C pentatonic dominant", "A pentatonic minor", "B penta minor (default)", "C pentatonic blues", "D pentatonic blues", "E pentatonic blues", "F pentatonic blues", "G pentatonic blues", "A pentatonic blues", "B pentatonic blues", "C major", "D major", "E major", "F major", "G major", "A major", "B major", "A natural minor", "B natural minor", "C natural minor", "D natural minor", "E natural minor", "F natural minor", "G natural minor", "A harmonic minor", "B harmonic minor", "C harmonic minor", "D harmonic minor", "E harmonic minor", "F harmonic minor", "G harmonic minor", "A melodic minor", "B melodic minor", "C melodic minor", "D melodic minor", "E melodic minor", "F melodic minor", "G melodic minor" };		
	
	/**
	 * Available values of pentatonic types for shared preferences  
	 */
	static String[] s_pentaScalesValues = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "40" };
	
	/** Default pentatonic scale id, stored into preferences */	
	static int prefPentatonicType = PENTATONIC_DEFAULT_INDEX;
	
	/** Default pentatonic scale id, current influence on sound spans */
	static int g_pentatonicType = prefPentatonicType;	
	
	/** 
	 * Used for pentaScale preference change listener 
	 * to avoid reloading all samples even if new scale
	 * is set already
	 */
	static int g_pentatonicTypeLoaded = prefPentatonicType;	
	
	
	/* All available scales (from 'a' to 'g' tone) as byte arrays of single sound bytes */
	static byte notesC[] = { 96, 93, 91, 89, 86, 84, 81, 79, 77, 74, 72, 69, 67, 65, 62, 60};
	/**
	 * Every scale array has exactly 16 entries, equal to SQUARES_NR, and the values fall from
	 * index 0 to index 15. initBuffers takes the first dimension of pcmBuffers from notes.length,
	 * so a different length changes the buffer shape.
	 */
	static byte notesCmajor[] = { 96, 93, 91, 88, 86, 84, 81, 79, 76, 74, 72, 69, 67, 64, 62, 60};
	static byte notesCminor[] = { 96, 94, 91, 89, 87, 84, 82, 79, 77, 75, 72, 70, 67, 65, 63, 60};
	static byte notesCdominant[] = { 96, 94, 91, 88, 86, 84, 82, 79, 76, 74, 72, 70, 67, 64, 62, 60};
	static byte notesAminor[] = { 93, 91, 88, 86, 84, 81, 79, 76, 74, 72, 69, 67, 64, 62, 60, 57};
	/**
	 * This is index 5 in a_notes, the PENTATONIC_DEFAULT_INDEX. notes refers to this same array
	 * object, so writing into notes also changes notesBminor.
	 */
	static byte notesBminor[] = { 95, 93, 90, 88, 86, 83, 81, 78, 76, 74, 71, 69, 66, 64, 62, 59};
	static byte bluesC[] = { 90, 89, 87, 84, 82, 79, 78, 77, 75, 72, 70, 67, 66, 65, 63, 60};
	static byte bluesD[] = { 92, 91, 89, 86, 84, 81, 80, 79, 77, 74, 72, 69, 68, 67, 65, 62};
	static byte bluesE[] = { 94, 93, 91, 88, 86, 83, 82, 81, 79, 76, 74, 71, 70, 69, 67, 64};
	static byte bluesF[] = { 95, 94, 92, 89, 87, 84, 83, 82, 80, 77, 75, 72, 71, 70, 68, 65};
	static byte bluesG[] = { 97, 96, 94, 91, 89, 86, 85, 84, 82, 79, 77, 74, 73, 72, 70, 67};
	static byte bluesA[] = { 99, 98, 96, 93, 91, 88, 87, 86, 84, 81, 79, 76, 75, 74, 72, 69};
	/**
	 * This is the largest value in all the tables, 101. Entries are signed bytes, so nothing above
	 * 127 can be stored.
	 */
	static byte bluesB[] = { 101, 100, 98, 95, 93, 90, 89, 88, 86, 83, 81, 78, 77, 76, 74, 71};
	/**
	 * The order in a_notes must follow s_pentaScales and s_pentaScalesValues index for index, with
	 * 41 entries in each. The major keys run C to B, and the three minor groups run A to G.
	 */
	static byte majorC[] = { 86, 84, 83, 81, 79, 77, 76, 74, 72, 71, 69, 67, 65, 64, 62, 60};
	static byte majorD[] = { 88, 86, 85, 83, 81, 79, 78, 76, 74, 73, 71, 69, 67, 66, 64, 62};
	static byte majorE[] = { 90, 88, 87, 85, 83, 81, 80, 78, 76, 75, 73, 71, 69, 68, 66, 64};
	static byte majorF[] = { 91, 89, 88, 86, 84, 82, 81, 79, 77, 76, 74, 72, 70, 69, 67, 65};
	static byte majorG[] = { 93, 91, 90, 88, 86, 84, 83, 81, 79, 78, 76, 74, 72, 71, 69, 67};
	static byte majorA[] = { 95, 93, 92, 90, 88, 86, 85, 83, 81, 80, 78, 76, 74, 73, 71, 69};
	static byte majorB[] = { 97, 95, 94, 92, 90, 88, 87, 85, 83, 82, 80, 78, 76, 75, 73, 71};
	static byte natMinorA[] = { 83, 81, 79, 77, 76, 74, 72, 71, 69, 67, 65, 64, 62, 60, 59, 57};
	static byte natMinorB[] = { 85, 83, 81, 79, 78, 76, 74, 73, 71, 69, 67, 66, 64, 62, 61, 59};
	static byte natMinorC[] = { 86, 84, 82, 80, 79, 77, 75, 74, 72, 70, 68, 67, 65, 63, 62, 60};
	static byte natMinorD[] = { 88, 86, 84, 82, 81, 79, 77, 76, 74, 72, 70, 69, 67, 65, 64, 62};
	static byte natMinorE[] = { 90, 88, 86, 84, 83, 81, 79, 78, 76, 74, 72, 71, 69, 67, 66, 64};
	static byte natMinorF[] = { 91, 89, 87, 85, 84, 82, 80, 79, 77, 75, 73, 72, 70, 68, 67, 65};
	static byte natMinorG[] = { 93, 91, 89, 87, 86, 84, 82, 81, 79, 77, 75, 74, 72, 70, 69, 67};
	static byte harmMinorA[] = { 83, 81, 80, 77, 76, 74, 72, 71, 69, 68, 65, 64, 62, 60, 59, 57};
	static byte harmMinorB[] = { 85, 83, 82, 79, 78, 76, 74, 73, 71, 70, 67, 66, 64, 62, 61, 59};
	static byte harmMinorC[] = { 86, 84, 83, 80, 79, 77, 75, 74, 72, 71, 68, 67, 65, 63, 62, 60};
	static byte harmMinorD[] = { 88, 86, 85, 82, 81, 79, 77, 76, 74, 73, 70, 69, 67, 65, 64, 62};
	static byte harmMinorE[] = { 90, 88, 87, 84, 83, 81, 79, 78, 76, 75, 72, 71, 69, 67, 66, 64};
	static byte harmMinorF[] = { 91, 89, 88, 85, 84, 82, 80, 79, 77, 76, 73, 72, 70, 68, 67, 65};
	static byte harmMinorG[] = { 93, 91, 90, 87, 86, 84, 82, 81, 79, 78, 75, 74, 72, 70, 69, 67};
	static byte meloMinorA[] = { 83, 81, 80, 78, 76, 74, 72, 71, 69, 68, 66, 64, 62, 60, 59, 57};
	static byte meloMinorB[] = { 85, 83, 82, 80, 78, 76, 74, 73, 71, 70, 68, 66, 64, 62, 61, 59};
	static byte meloMinorC[] = { 86, 84, 83, 81, 79, 77, 75, 74, 72, 71, 69, 67, 65, 63, 62, 60};
	static byte meloMinorD[] = { 88, 86, 85, 83, 81, 79, 77, 76, 74, 73, 71, 69, 67, 65, 64, 62};
	static byte meloMinorE[] = { 90, 88, 87, 85, 83, 81, 79, 78, 76, 75, 73, 71, 69, 67, 66, 64};
	static byte meloMinorF[] = { 91, 89, 88, 86, 84, 82, 80, 79, 77, 76, 74, 72, 70, 68, 67, 65};
	static byte meloMinorG[] = { 93, 91, 90, 88, 86, 84, 82, 81, 79, 78, 76, 74, 72, 70, 69, 67};
	
	/** Available pentatonic scales as byte arrays */
	static byte [][] a_notes = { notesC, notesCmajor, notesCminor, notesCdominant, notesAminor, notesBminor, bluesC, bluesD, bluesE, bluesF, bluesG, bluesA, bluesB, majorC, majorD, majorE, majorF, majorG, majorA, majorB, natMinorA, natMinorB, natMinorC, natMinorD, natMinorE, natMinorF, natMinorG, harmMinorA, harmMinorB, harmMinorC, harmMinorD, harmMinorE, harmMinorF, harmMinorG, meloMinorA, meloMinorB, meloMinorC, meloMinorD, meloMinorE, meloMinorF, meloMinorG };
	/** 16 element array for individual playing after initialisation - default scale */
	static byte[] notes = a_notes[PENTATONIC_DEFAULT_INDEX];
	
	/**
	 * File extensions for tmx, wav format
	 */
	static final String appExtension = ".tmx",
						wavExtension = ".wav";

	/**
	 * Default dir in ExternalStorage
	 */
	static final String appName = "Rolling Tones",
						appDir = "/Android/data/cz.landavex.rtones/files";
		
	/** Name of demo song */
	static final String demoSongFileName = "demosong.tmx"; 
	
	
	/** g_ - global, prefix for g_bufferSize */
	/** Number format specification used for WAV rendering */
	static final int g_bitsPerSample = 16;
	/** Number of channels specification used for WAV rendering */
	static final int g_numChannels = 1;
	/** Used for initBuffers() */
	static int g_oneSoundBufSize;
	/** Used for initBuffers() */
	static int g_bufferSize;
	/** Used for initBuffers() */
	static int g_numSamples;
	/** Used for initBuffers() */
	static int g_oneSoundSamples;
	
	
	/** Maximum number of samples in SoundPool (32?, 21?, maximum memory limits?) */
	static final int MAX_SAMPLES = 128;

	/** Maximum number of patterns in ToneMatrix */
	static final byte MAX_PATTERNS = 100;

	/** Maximum number of soundSpans for toneSpan rendering */
	static final byte MAX_SOUNDSPANS = 9;

	/** Number of queuing buffers, used by AudioTrack */
	static final int g_nrQueuedBuffers = 2;

	/** Number of all squares im ToneSpan matrix */
	static final int SQUARES_NR = 16;

	/** Position of first lines in acList representing custom samples */
	static final byte SAMPLE_CUSTOM_START = 16;

	/** Total size of graphics gaps between samples in ToneSpan */
	static final int acGapSize = 2;

	/** Total size of graphics gaps between samples of one sound in ToneSpan */
	static final int inGapSize = 2;

	/** Initial BPM */
	static int BPM_INIT = 120,
					g_tempoLoaded = BPM_INIT,
					g_tempo = BPM_INIT,
					prefTempo = BPM_INIT,
					BPM_MIN = 60,
					BPM_MAX = 220;
	
	/** Used for wave rendering (VolumeBar) */
	static double[] COEFICIENTS = { 1, 1, 0.4, 0.1, 0.1, 0.05, 0.002, 0.05, 0.05 };
	
	static String[] waveTypes = { "Bipolar Sinus", "Bipolar Triangle", "Bipolar Sawtooth", "Bipolar Square", "Normalised Sinus", "Normalised Triangle", "Normalised Sawtooth", "Normalised Square" };

	/** Used for ToneSpan resources */
	static final byte g_soundSpanBars = 8;

	/** Sine wave */
	static final byte FIELD_SINE = 0;

	/** Empty field */
	static final byte FIELD_EMPTY = -1;
	
	/** Audio sampling rates for dialog */
	static int a_samplingRates[] = { 11025, 16000, 22050, 32000, 44100 }; 

	/** Audio sampling rates as preference values */
	static String[] s_sampleRates = { "11025", "16000", "22050", "32000", "44100" };
		
	/** available sampling labels */
	static String[] s_audioQuality  = { "Lowest", "Low", "Normal (Default)", "High", "Highest" };
	
	/** Index for sample quality in labels */
	static int prefAudioQuality = 2;
	
	/** Default sample rate - index in list of a_samplingRates (normal quality) */	
	static int g_audioQuality = prefAudioQuality;

	/** Default audio quality - index in list of a_audioQuality, current quality */
	static int g_audioQualityLoaded = 2;	

	/** current sampling rate in Hz */	
	static int g_samplingRate = a_samplingRates[g_audioQuality];
	
	/** octave shifts dialog */	
	static final String[] s_octaveShifts = { "+1 Up", " 0 (Default)", "-1 Down" };
	/**
	 * This is parallel to s_octaveShifts and a_octaveShifts by index, with three entries each.
	 * Preferences finds the index by exact string match, so a stored "+1" matches only with its
	 * plus sign. The default "0" is index 1, OCTAVE_SHIFT_DEFAULT_INDEX.
	 */
	static final String[] s_octaveShiftsValues = { "+1", "0", "-1" };

	/** octave shifts values for pentatonic type shifting (in semitones = 12 positions on pentatonic octaves dictionaray) */
	static final int[] a_octaveShifts = { +12, 0, -12 };
	
	/** octave shifts values for pentatonic type shifting (in semitones = 12 positions on pentatonic octaves dictionaray) */
	static int prefOctaveShift = OCTAVE_SHIFT_DEFAULT_INDEX;
	
	/** octave shifts values for pentatonic type shifting (in semitones = 12 positions on pentatonic octaves dictionaray) */
	static int g_octaveShift = prefOctaveShift;
	
	/** octave shifts values for pentatonic type shifting (in semitones = 12 positions on pentatonic octaves dictionaray) */
	static int g_octaveShiftLoaded = prefOctaveShift;
	
	/** Recomputes buffer sizes and reallocates pcmBuffers for the current tempo and audio quality */
	static void initBuffers() {
		// Reinit buffers
		g_samplingRate = a_samplingRates[g_audioQuality];
		// g_tempo must be above zero. The integer 8 / 2 is 4. At 22050 Hz and 120 BPM: 60 / 120 /
		// 4 = 0.125 s, and 22050 × 0.125 = 2756.25, which the cast truncates to 2756 samples.
		g_oneSoundSamples = (int) (g_samplingRate * (60f / g_tempo / (8 / 2))); // samples of one sixteenth note at current tempo
		// It is two bytes per sample because g_bitsPerSample is 16 and g_numChannels is 1, so 2756
		// samples give 5512 bytes.
		g_oneSoundBufSize = g_oneSoundSamples * 2; // bytesPerSample
		// There are eight sounds per buffer: 2756 × 8 = 22048 samples, and 5512 × 8 = 44096 bytes,
		// at the rates above.
		g_numSamples = g_oneSoundSamples * 8;
		g_bufferSize = g_oneSoundBufSize * 8;
		// New zero-filled arrays replace the old ones, so any rendered PCM is lost and has to be
		// rebuilt. notes must already hold the intended scale. At 44100 Hz and 60 BPM a slot is
		// 11025 samples or 22050 bytes, and 16 × 8 slots come to 2822400 bytes.
		pcmBuffers = new byte[notes.length][SQUARES_NR / 2][g_oneSoundBufSize]; // before each soundBank reassigned
	}
	
	/**
	 * For pcmBuffersSamples b[x][y][z] and pcmBuffersSamples c[x][y][z] only x and y has to be same,
	 *  the z may be different but never larger than b[x][y][z]
	 * @param b - original array
	 * @param c - new array, where x,y has same size as 'b'
	 */
	static void multiArrayCopy (byte[][] b, byte[][] c) {
		// c must have at least b.length rows and each c[i] at least b[i].length bytes. Otherwise
		// System.arraycopy throws IndexOutOfBoundsException, and a null row throws
		// NullPointerException. Rows past b.length and bytes past each b[i].length keep their
		// contents.
		for (int i = 0; i < b.length; i++) {
			System.arraycopy( b[i], 0, c[i], 0, b[i].length );
		}		
	}
	
	/** Used just for debugging, p_buf is like m_buf */
	static void dumpBuffer(byte [] p_buf) {
		
		// This writes to standard output, not the Android log. An empty buffer prints only the
		// label.
		System.out.print("buffer dump: ");
		for (int i = 0; i < p_buf.length; i++ ) {
			System.out.print(p_buf[i]+",");
		}
		System.out.println();	
		
	}
	
	/** For pentatonic types dump */
	static void dumpBufferSize(byte [] p_buf, int size) {
		
		// size must not exceed p_buf.length, or the loop throws ArrayIndexOutOfBoundsException. A
		// size of 0 prints only the label.
		System.out.print("buffer dump with size ("+size+"): ");
		for (int i = 0; i < size; i++ ) {
			System.out.print(p_buf[i]+",");
		}
		System.out.println();	
		
	}
	
	/** Array of toneSpans buffers, pcms used for rendering toneSpans (soundSpans in composition) */
	static byte[][][] pcmBuffers = null;
	static byte[][][] pcmBuffersSamples = null;
	static byte[][] a_soundSpans = null;

	/** Internal playing modes constants */
	static byte PLAY_MODE_PLAY = 0,
				PLAY_MODE_STOP = 1,
				// current playiing mode, init in thread
				PLAY_MODE = PLAY_MODE_PLAY;

	/** help variable for current playing pattern */
	static boolean PLAY_PATT = true;

	/** Current active (playing) pattern */
	static byte ACT_PATTERN = 0;

	/** Activae pattern in hilight row */
	static byte ACT_PATTERN_HL = 0;

	/** Current active (playing) column */
	static byte ACT_COLUMN = 0;

	/** Active column in hilighted row */
	static byte ACT_COLUMN_HL = 0;

	/** Current active position in SONG mode */
	static byte ACT_SONGPOS = 0;

	// TODO: implement assertions for global constants/mapings like name-value


	/** Text representation of values returned by ToneMatrixStorage object */
	static final String[] storage_errors = { "OK",
		"Storage unavailable!",
		"Storage read only!",
		"Invalid file name!",
		"File not found!",
		"File read error!",
		"File write error!",
		"File too big!",
		"File too small!",
		"Not a TMX file!",
		"File corrupted!",
		"File loaded OK"
	};

	/** Storage unavailable */
	static final int STORAGE_UNAVAIL = 1;

	/** File too big */
	static final int STORAGE_FILE_TOO_BIG = 7;

	/** File too small */
	static final int STORAGE_FILE_TOO_SMALL = 8;

	/** Not a TMX file */
	static final int STORAGE_NOT_A_TMX_FILE = 9;

	/** Storage corrupted */
	static final int STORAGE_CORRUPT_DATA = 10;

	/** Storage contains valid data */
	static final int STORAGE_DATA_OK = 11;

	/** Storage read only */
	static final int STORAGE_READONLY = 2;

	/** Storage OK */
	static final int STORAGE_OK = 0;

	/** Invalid file name */
	static final int STORAGE_INV_FNAME = 3;

	/** Storage file not found */
	static final int STORAGE_FILE_NOT_FOUND = 4;

	/** Storage file read error */
	static final int STORAGE_FILE_READ_ERROR = 5;

	/** Storage file write error */
	static final int STORAGE_FILE_WRITE_ERROR = 6;

	/** Storage IO error */
	static final int STORAGE_IO_ERROR = 12;

	// Tone matrix modes | modify
	/** Toggle modif mode */
	static final byte MODE_TOGGLE = 0;

	/** Set modif mode */
	static final byte MODE_SET = 1;

	/** Reset modif mode */
	static final byte MODE_RESET = 2;

	/** Two storages - positions in song and current song with patterns */
	static ToneMatrixStorage storage = null;

	/** Positions in song */
	static ToneMatrixSong positions = null;

	/** Current song with given patterns */
	static ToneMatrixPatterns patterns = null;

	/** soundBank for current composition - */
	static ToneMatrixSoundBank soundBank = null;

	
	/* file ng test stuff */

	static String[] FILES = null;
	static boolean bSaveWav = false;
	 
	
}

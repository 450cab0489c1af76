/*
 * Runs the main screen of a pattern-and-song tone sequencer. It wires the buttons, the sample icon
 * row and the surface view to the shared state in Globals, such as the current pattern, song
 * position and play mode. It also drives a producer thread and a consumer thread that pass audio
 * buffers through one bounded queue. Background work (sound generation, WAV rendering, playback
 * ticks) reports back only through the main-thread handler, which updates progress dialogs and the
 * position display. Songs and settings go through storage, SharedPreferences and child activities,
 * and each change of audio setting leads to a full audio rebuild in reInitAudio.
 */
package cz.landavex.rtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ToneMatrixMain extends Activity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these three values.
	 */
	private static final int SAVE_DIALOG = 0;
	private static final int OPEN_DIALOG = 1;
	private static final int RESULT_SETTINGS = 2;

	private ToneMatrixSurfaceView surfaceView;

	/**
	 * The only channel between soundProducer and soundConsumer, limited to two byte buffers at a
	 * time. It is cleared whenever playback jumps or audio is rebuilt, so buffers made for an old
	 * position or old settings are not played.
	 */
	private BlockingQueue<byte[]> sharedQueue = new LinkedBlockingQueue<byte[]>(2);

	private ToneMatrixSoundGenerator toneMatrixSoundGenerator = null;
	
	private ToneMatrixWaveRenderer toneMatrixWaveRenderer = null;

	private ProgressDialog progressDialog = null;
	private ProgressDialog renderProgressDialog = null;

	/**
	 * Index of the chosen wave form for icon 0. selectWaveType and a loaded song keep it equal to
	 * the bank's active sample for slot 0, and it is passed to each new ToneMatrixSoundGenerator.
	 */
	private int waveFunctionSelected = 0;

	private ToneMatrixSoundConsumer soundConsumer = null;
	private ToneMatrixSoundProducer soundProducer = null;

	// buttons
	private Button b_BPM = null;

	private Button b_menu = null;
	
	private Button b_wave = null;

	private Button b_playStop = null;	// Play / Stop btn
	private Button b_playPattSong = null;	// Pattern / Song mode btn

	private Button b_prevPattern = null;
	private Button b_nextPattern = null;
	private TextView t_patterNum = null;
	
	private Button b_clearPattern = null;
	private Button b_copyPattern = null;
	private Button b_pastePattern = null;
	
	private Button b_prevPosition = null;
	private Button b_nextPosition = null;
	
	private Button b_insertPattern = null;
	private Button b_deletePattern = null;
	private Button b_addPattern = null;


	private TextView t_posNum1 = null;
	private TextView t_posNum2 = null;
	private TextView t_posNum3 = null;
	private TextView t_posNum4 = null;
	private TextView t_posNum5 = null;

	private ArrayList<ImageView> i_samples = null;

	/**
	 * Clipboard for copy/paste of a whole pattern; alreadyCopied keeps paste from acting before
	 * the first copy.
	 */
	private ToneMatrix copyPattern = null;
	private boolean alreadyCopied = false;
	
	private boolean overwrite = true;
	
	/**
	 * Set when a song was just loaded, so the next onResume skips setPlayOrStop and the song stays
	 * stopped as startSong(false) left it.
	 */
	private boolean returnedFromLoadSong = false;
	
	/**
	 * Filled by renderSong just before the render dialog is shown, and read by onPrepareDialog
	 * when it builds the renderer thread.
	 */
	private String renderWavFileName = null;	// target file of the WAV rendering
		
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hide notification bar and go full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView below, or Android rejects the
		// request.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Loads the stored settings into both the g_ and pref fields, so the later comparisons in
		// updateAudioSettings see no difference.
		getPreferences();

		Globals.initBuffers();
		ToneMatrixSoundGenerator.reInit();

		// Storage gets the main handler to post its messages, which is why handler is a field
		// initializer and already exists here.
		Globals.storage = new ToneMatrixStorage(handler, getApplicationContext());

		// Init Sample Bank
		Globals.soundBank = new ToneMatrixSoundBank(this);
		Globals.soundBank.init();

		copyPattern = new ToneMatrix();
		Globals.positions = new ToneMatrixSong();
		Globals.patterns = new ToneMatrixPatterns();
		Globals.ACT_PATTERN = 0;
		Globals.ACT_PATTERN_HL = 0;
		Globals.ACT_SONGPOS = 0;
		Globals.PLAY_MODE = Globals.PLAY_MODE_PLAY;
		Globals.PLAY_PATT = true;

		setContentView(R.layout.main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Showing this dialog triggers onPrepareDialog, which starts a ToneMatrixSoundGenerator
		// thread. Its MSG_PROGRESS messages close the dialog at 100 percent.
		showDialog(Globals.DIALOG_PROGRESS);
		
		// Init Views
		initViews();

		// init DemoSong
		initDemoSong();
		
		surfaceView.requestFocus();

		// Both sound threads are only constructed here and share sharedQueue. They are started by
		// setPlayOrStop in onResume, depending on PLAY_MODE.
		soundProducer = new ToneMatrixSoundProducer(sharedQueue);
		soundConsumer = new ToneMatrixSoundConsumer(handler, sharedQueue);
	}

	/**
	 * Resumes the surface and restarts audio to match PLAY_MODE. After a song load,
	 * returnedFromLoadSong suppresses that restart once and is then reset.
	 */
	protected void onResume() {

		super.onResume();
		surfaceView.onResumeMySurfaceView();

		if (!returnedFromLoadSong)
			setPlayOrStop();
		
		returnedFromLoadSong = false;
	}

	/**
	 * Stops the surface and both sound threads whenever the activity leaves the foreground.
	 * onResume restarts them.
	 */
	protected void onPause() {

		super.onPause();
		// stop the surface and the sound threads
		surfaceView.onPauseMySurfaceView();
		soundConsumer.stopConsuming();
		soundProducer.stopProducing();
	}

	/**
	 * Settings are written when the activity stops, so changes made in the settings screen last
	 * across launches.
	 */
	protected void onStop(){
		super.onStop();
		savePreferences();
	}

	/**
	 * Gets the display size in pixels. It calls Display.getSize through reflection and falls back
	 * to getWidth and getHeight when that method is missing or the call fails.
	 */
	Point getScreenSize() {

		Point scrDimPt = new Point();
		Display scrDisplay = getWindowManager().getDefaultDisplay();

		try {
			Display.class.getMethod("getSize", Point.class).invoke(scrDisplay, scrDimPt);
		} catch (NoSuchMethodException | InvocationTargetException | IllegalArgumentException | IllegalAccessException nsme1) {

			scrDimPt = new Point(scrDisplay.getWidth(), scrDisplay.getHeight());
		}
		return scrDimPt;
	}


	// Handle messages from background threads
	Handler handler = new Handler() { 

		@Override
		public void handleMessage(Message msg) { 

			switch (msg.what) { 

			case Globals.MSG_TICK_CONSUMER:	// playback position refresh
				// Drops any tick still waiting in the queue before refreshing, so a burst of ticks
				// from the consumer causes one UI update, not many.
				removeMessages(Globals.MSG_TICK_CONSUMER);
				updatePosition();
				break;
			case Globals.MSG_PROGRESS:	// sound generator progress

				int percentage = msg.arg1;

				progressDialog.setProgress(percentage);

				// Generation counts as finished at 100 or more, and only then is the dialog
				// dismissed.
				if (percentage >= 100) {
					if (progressDialog.isShowing()) progressDialog.dismiss();
				}
				break;
				
			case Globals.MSG_RENDER_PROGRESS:	// WAV rendering progress

				int percentageProgress = msg.arg1;
				int errCode = msg.arg2;

				renderProgressDialog.setProgress(percentageProgress);

				// Rendering uses a value above 100 as its done signal, so 100 itself still leaves
				// the dialog open. For example, arg1 101 with arg2 0 shows "Finished.", while arg1
				// 101 with a nonzero arg2 goes to displayResult.
				if (percentageProgress > 100) {
					if (renderProgressDialog.isShowing()) renderProgressDialog.dismiss();
					
					if( errCode == 0 )	{
						displayPositiveAlert("Rendering to WAV", "Finished.");

					} else {
						displayResult(errCode, "Rendering to WAV");
					}
				}
				break;

			default:
				
				super.handleMessage(msg);

				break;
			} 
		}
	};

	/**
	 * Looks up every control, registers this activity as click and long-click listener, and builds
	 * one square icon per sound-bank sample inside the selector row.
	 */
	private void initViews() {
		
		surfaceView = (ToneMatrixSurfaceView)findViewById(R.id.surfaceView1);

		b_menu = (Button)this.findViewById(R.id.menuButton);

		b_menu.setOnClickListener(this);

		b_playStop = (Button)this.findViewById(R.id.playStopButton);
		
		b_playStop.setOnClickListener(this);
		b_playStop.setOnLongClickListener(this);
		b_playPattSong = (Button)this.findViewById(R.id.songPatternButton);
		b_playPattSong.setOnClickListener(this);
		b_BPM = (Button)this.findViewById(R.id.button2);
		b_BPM.setOnClickListener(this);
		
		b_prevPosition = (Button)this.findViewById(R.id.posPrevButton);
		b_prevPosition.setOnClickListener(this);
		b_nextPosition = (Button)this.findViewById(R.id.posNextButton);
		b_nextPosition.setOnClickListener(this);
		
		t_posNum1 = (TextView)this.findViewById(R.id.pos1TextView);
		t_posNum2 = (TextView)this.findViewById(R.id.pos2TextView);
		t_posNum3 = (TextView)this.findViewById(R.id.pos3TextView);
		t_posNum4 = (TextView)this.findViewById(R.id.pos4TextView);
		t_posNum5 = (TextView)this.findViewById(R.id.pos5TextView);

		b_insertPattern = (Button)this.findViewById(R.id.insButton);
		b_insertPattern.setOnClickListener(this);
		b_deletePattern = (Button)this.findViewById(R.id.delButton);
		b_deletePattern.setOnClickListener(this);
		b_addPattern = (Button)this.findViewById(R.id.addButton);
		b_addPattern.setOnClickListener(this);


		b_prevPattern = (Button)this.findViewById(R.id.buttonPrevPattern);
		b_prevPattern.setOnClickListener(this);

		t_patterNum = (TextView)this.findViewById(R.id.patternNum);

		b_nextPattern = (Button)this.findViewById(R.id.buttonNextPattern);
		b_nextPattern.setOnClickListener(this);

		b_clearPattern = (Button)this.findViewById(R.id.buttonClear);
		b_clearPattern.setOnClickListener(this);
		b_clearPattern.setOnLongClickListener(this);
		b_copyPattern = (Button)this.findViewById(R.id.buttonCopy);
		b_copyPattern.setOnClickListener(this);
		b_pastePattern = (Button)this.findViewById(R.id.buttonPaste);
		b_pastePattern.setOnClickListener(this);

		// Init ArrayList for sample ImageViews
		i_samples = new ArrayList<ImageView>();

		Integer[] resources = { R.drawable.sine, 
				R.drawable.bassdrum, 
				R.drawable.snare, 
				R.drawable.hihatc,
				R.drawable.hihato, 
				R.drawable.claps, 
				R.drawable.crash,
				R.drawable.tamburine
		};

		// PRESETS is used only for its size (eight entries) to work out the icon width. The number
		// of icons actually created comes from the sound bank.
		final List<Integer> PRESETS = new ArrayList<Integer>(
				Arrays.asList(resources));

		LinearLayout LL = (LinearLayout) findViewById(R.id.linearLayoutSampleSelector);

		Point screenSize = new Point();

		screenSize = getScreenSize();

		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;

		// Each icon is a square one-eighth of the screen width, so on a screen 720 pixels wide
		// every icon is 90 by 90.
		int siz = screenWidth / PRESETS.size();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(siz, siz);

		for (int j = 0; j < Globals.soundBank.getNumSamples(); j++) {

			ImageView iiv = new ImageView(this);
			iiv.setLayoutParams(lp);
			iiv.setClickable(true);
			iiv.setLongClickable(true);
			iiv.setImageResource(Globals.soundBank.getSampleIcon(j));

			this.i_samples.add(iiv);
			this.i_samples.get(j).setOnClickListener(this);
			this.i_samples.get(j).setOnLongClickListener(this);

			LL.addView(iiv);
		}
	}

	/**
	 * Handles every button with independent checks, not an else chain, then refreshes the pattern
	 * number and the five-slot position strip after any click. Pattern editing works only in
	 * pattern mode, while song-position stepping works in both modes.
	 */
	public void onClick(View v) {

		if (v == this.b_menu) {
			showMenu();
		}

		if (v == this.b_playPattSong) {

			togglePlayPattSong();
		}

		if (v == this.b_playStop) {

			togglePlayStop();
		}

		if (v == this.b_BPM) {

			editBPM();
		}

		// Icon 0 is the wave voice, so its toast names the chosen wave form. The other icons are
		// drum slots, whose toast names the active sample.
		for( byte samp = 0; samp < i_samples.size(); samp++) {

			if (v == i_samples.get(samp) ) {

				if (surfaceView != null) {

					if (samp == 0) {
						showToast(Globals.waveTypes[waveFunctionSelected]);

					} else {
						showToast(Globals.soundBank.getActSampleName(samp));
					}
					surfaceView.setSample(samp);
					surfaceView.setSampleChanged();	// for Drums sample switching

				}
			}
		}	

		// Pattern mode only
		if (Globals.PLAY_PATT) {

			// Pattern numbers stay within 0 to 99, which keeps setPatternNum at two digits. Each
			// step also writes the new pattern into the current song slot.
			if (v == b_prevPattern && Globals.ACT_PATTERN > 0) {
				Globals.ACT_PATTERN--;
				Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;
				setPatternNum();
				assignActPatternToActPos();
			}

			if (v == b_nextPattern && Globals.ACT_PATTERN < 99) {
				Globals.ACT_PATTERN++;
				Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;
				setPatternNum();
				assignActPatternToActPos();

			}

			if (v == b_clearPattern && Globals.patterns != null) {
				Globals.patterns.clearActPattern();
				showToast("Pattern " + Globals.ACT_PATTERN + " cleared");
			}

			if (v == b_copyPattern && Globals.patterns != null) {
				Globals.patterns.copyActPatternTo(copyPattern);
				alreadyCopied = true;
				showToast("Pattern " + Globals.ACT_PATTERN + " copied");
			}

			// Paste does nothing until a copy has set alreadyCopied.
			if (v == b_pastePattern && Globals.patterns != null
					&& alreadyCopied) {
				Globals.patterns.copyPatternToAct(copyPattern);
				showToast("Pattern pasted");
			}
			
			if(v == b_insertPattern) {
				// insert, add and delete each return the song position to move to, and it replaces
				// ACT_SONGPOS. After a delete, the current pattern is reloaded from whatever slot
				// is now at that position.
				Globals.ACT_SONGPOS = Globals.positions.insert(Globals.ACT_SONGPOS, Globals.ACT_PATTERN);
			}
			if(v == b_addPattern){
				Globals.ACT_SONGPOS = Globals.positions.add(Globals.ACT_SONGPOS, Globals.ACT_PATTERN);
			}
			if(v == b_deletePattern){
				Globals.ACT_SONGPOS = Globals.positions.delete(Globals.ACT_SONGPOS);
				Globals.ACT_PATTERN = Globals.positions.getPositionAt(Globals.ACT_SONGPOS);
				Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;
			}


		} else {

			if (v == b_prevPattern || v == b_nextPattern ||
					v == b_clearPattern || v == b_copyPattern ||
					v == b_pastePattern || v == b_insertPattern ||
					v == b_addPattern || v == b_deletePattern
					) {

				showToast("Not available in the " + "SONG" + " mode");
			}
		}
		
		// Song position navigation
		if(v == b_prevPosition) {
			// Stepping the song position also makes that slot's pattern the current and
			// highlighted one.
			Globals.ACT_SONGPOS = Globals.positions.getPrevPosition(Globals.ACT_SONGPOS);
			Globals.ACT_PATTERN = Globals.positions.getPositionAt(Globals.ACT_SONGPOS);
			Globals.ACT_PATTERN_HL =  Globals.ACT_PATTERN;
		}
		
		if(v == b_nextPosition){
			Globals.ACT_SONGPOS = Globals.positions.getNextPosition(Globals.ACT_SONGPOS);
			Globals.ACT_PATTERN = Globals.positions.getPositionAt(Globals.ACT_SONGPOS);
			Globals.ACT_PATTERN_HL =  Globals.ACT_PATTERN;
		}
		
		setPatternNum();
		updateActPos();
	}

	/**
	 * Always returns true, which tells Android the long press was consumed, so no ordinary click
	 * follows it. A long press on play/stop restarts the song from the first position and starts
	 * playback.
	 */
	@Override
	public boolean onLongClick(View v) {

		if (v == this.b_playStop) {	// re-start SONG from the start

			showToast("Restarting song from the start");
			startSong( true );
		}

		if (Globals.PLAY_PATT) {

			if (v == b_clearPattern && Globals.patterns != null) {
				Globals.patterns.clearDrumsActPattern();
				showToast("Pattern " + Globals.ACT_PATTERN + ": drums cleared");
			}

		} else {

			if (v == b_clearPattern) {
				showToast("Not available in the " + "SONG" + " mode");
			}
		}

		for( int samp = 0; samp < i_samples.size(); samp++) {

			if (v == i_samples.get(samp) ) {

				// A long press on icon 0 picks a wave form. On a drum icon it lists that slot's
				// sample variants.
				if (samp == 0)	// it's Sine
					selectWaveType();
				else
					// it's a Drum sound
				{
					final String items[] = Globals.soundBank.getSampleNames(samp);

					// Copied into a final local so the dialog listener below can read the slot
					// index.
					final int index = samp;

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, R.layout.sample_selector,
							R.id.sampleRow, items) {

						public View getView(int position, View convertView,
								ViewGroup parent) {

							View row = super.getView(position, convertView, parent);
							TextView textView = (TextView)row.findViewById(R.id.sampleRow);
							textView.setText(items[position]);

							return row;
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Pick a sample for " + Globals.soundBank.getGeneralSampleName(samp));
					builder.setNeutralButton("Cancel", null);
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {

							Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();

							// 1) Changing sample
							if(Globals.soundBank.getActSample(index) != item){

								Globals.soundBank.setActSample(index, (byte)item);
								Globals.soundBank.loadSample(index-1, true);
								if (surfaceView != null) {

									surfaceView.setSample((byte)index);
									surfaceView.setSampleChanged();	// for Drums sample switching
								}
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}

				return true;
			}
		}

		return true;
	}

	/**
	 * Applies the current PLAY_MODE to the play/stop icon and the sound threads without changing
	 * the mode. The producer starts before the consumer, and on stop the consumer is stopped
	 * first.
	 */
	private void setPlayOrStop() {

		if(Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY ){ // play
			b_playStop.setBackgroundResource(R.drawable.stop_icon);
			soundProducer.startProducing();
			soundConsumer.startConsuming();

		} else {	// stop

			b_playStop.setBackgroundResource(R.drawable.play_icon);
			soundConsumer.stopConsuming();
			soundProducer.stopProducing();
		}

	}

	/**
	 * Forces stop mode and syncs the highlighted pattern to the edited one. renderSong calls it so
	 * playback is not running during rendering.
	 */
	private void stopPlayback() {

		Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;
		Globals.PLAY_MODE = Globals.PLAY_MODE_STOP;

		b_playStop.setBackgroundResource(R.drawable.play_icon);
		soundConsumer.stopConsuming();
		soundProducer.stopProducing();

	}

	/**
	 * Flips PLAY_MODE, resets the highlight to the current pattern, then starts or stops the
	 * threads to match the new mode.
	 */
	private void togglePlayStop() {

		if(Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY ){ // play

			Globals.PLAY_MODE = Globals.PLAY_MODE_STOP;

		}else {	// stop

			Globals.PLAY_MODE = Globals.PLAY_MODE_PLAY;
		}

		Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;

		if(Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY ){ // play
			b_playStop.setBackgroundResource(R.drawable.stop_icon);
			soundProducer.startProducing();
			soundConsumer.startConsuming();
		} else {
			b_playStop.setBackgroundResource(R.drawable.play_icon);
			soundConsumer.stopConsuming();
			soundProducer.stopProducing();
		}
	}

	/**
	 * Switches between pattern mode and song mode. The flag is read by onClick to allow or block
	 * pattern editing.
	 */
	private void togglePlayPattSong() {

		if(Globals.PLAY_PATT) // patt
			Globals.PLAY_PATT = false;
		else // song
			Globals.PLAY_PATT = true;

		Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;

		if(Globals.PLAY_PATT){ // patt

			b_playPattSong.setText("Patt");
			showToast("Playing pattern");

		} else {	// song

			b_playPattSong.setText("Song");
			showToast("Playing song");
		}
	}

	/**
	 * Opens a slider for the current pattern's tempo. Slider position p stands for BPM_MIN + p, so
	 * position 0 is BPM_MIN and the far right is BPM_MAX. Each move writes straight into the
	 * pattern, with no confirm step.
	 */
	private void editBPM() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bpm_edit, (ViewGroup)findViewById(R.id.BPMlayoutRoot));

		SeekBar sb = (SeekBar)layout.findViewById(R.id.tempoPrefLayout);
		final TextView text = (TextView)layout.findViewById(R.id.bpmSeekTextView);
		text.setText("BPM: " + String.valueOf(Globals.patterns.getPatternBPM(Globals.ACT_PATTERN)));

		sb.setClickable(true);
		sb.setEnabled(true);
		sb.setKeyProgressIncrement(1);
		sb.setMax(Globals.BPM_MAX - Globals.BPM_MIN);
		sb.setProgress(Globals.patterns.getPatternBPM(Globals.ACT_PATTERN) - Globals.BPM_MIN);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				Globals.patterns.setPatternBPM(Globals.ACT_PATTERN, (short)(Globals.BPM_MIN + progress) );
				text.setText("BPM: " + Globals.patterns.getPatternBPM(Globals.ACT_PATTERN));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		builder.setView(layout);
		builder.setTitle("Edit pattern tempo");
		builder.setNeutralButton("Done", null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the highlighted pattern, not ACT_PATTERN, with two digits. For example, 7 shows as
	 * "07" and 42 as "42".
	 */
	private void setPatternNum() {

		if (t_patterNum != null) {
			if (Globals.ACT_PATTERN_HL < 10) {
				t_patterNum.setText("0" + Globals.ACT_PATTERN_HL);
			} else {
				t_patterNum.setText("" + Globals.ACT_PATTERN_HL);
			}
		}

	}

	/**
	 * Puts the highlighted pattern into the song slot at ACT_SONGPOS, so browsing patterns in
	 * pattern mode changes the song arrangement.
	 */
	private void assignActPatternToActPos() {
		System.out.println("assignActPatternToActPos(): " + Globals.ACT_SONGPOS);
		Globals.positions.setPositionAt(Globals.ACT_SONGPOS, Globals.ACT_PATTERN_HL);
	}

	/**
	 * Fills five text views with the pattern numbers around the current song position, with the
	 * current one in the middle (index 2). Slots beyond the start or end of the song are left
	 * blank.
	 */
	private void updateActPos() {

		TextView[] t_arrayPositions = new TextView[5];
		t_arrayPositions[0] = t_posNum1;
		t_arrayPositions[1] = t_posNum2;
		t_arrayPositions[2] = t_posNum3;
		t_arrayPositions[3] = t_posNum4;
		t_arrayPositions[4] = t_posNum5;
		
		byte actLeftPos = Globals.ACT_SONGPOS;

		for (int i = 0; i < t_arrayPositions.length; i++) {
			t_arrayPositions[i].setText("  ");
		}

		// left from Globals.ACT_SONGPOS (including)
		for (int i = 2; i >= 0; i--) {

			{
				byte position = Globals.positions.getPositionAt((byte)actLeftPos);
				
				int index = i;
				TextView t_textView = t_arrayPositions[index];
				setPosTextView(t_textView, position );
		
				if( actLeftPos -1 == -1)
					break;
				else 
					actLeftPos--;
			}
		}

		// right from Globals.ACT_SONGPOS (including)
		actLeftPos = Globals.ACT_SONGPOS;
		for (int i = 2; i < t_arrayPositions.length; i++) {
		
			byte position = Globals.positions.getPositionAt(actLeftPos);

			int index = i ;
			TextView t_textView = t_arrayPositions[index];

			setPosTextView(t_textView, position );

			if( actLeftPos + 1 == Globals.positions.totalNumPositions())
				break;
			else
				actLeftPos++;
		}
	}

	/**
	 * Called for each playback tick so the strip and pattern number follow what the consumer is
	 * playing.
	 */
	private void updatePosition() {

		// update TextViews and other data here
		updateActPos();
		setPatternNum();
	}

	private void setPosTextView(TextView t_textView, byte position) {

		// Same two-digit padding as setPatternNum, for one song slot.
		if (position < 10) {
			t_textView.setText("0" + position);
		} else {
			t_textView.setText("" + position);
		}
	}

	private void showToast(String s) {

		Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);		
		toast.show();
	}

	/**
	 * Stops both threads and rewinds to song position 0, column 0, in song mode. It then starts
	 * playback only when start is true. A long press on play/stop passes true; loading a song
	 * passes false.
	 */
	private void startSong(boolean start ) {

		soundProducer.stopProducing();
		soundConsumer.stopConsuming();

		b_playPattSong.setText("Song");
		if( start ) {
			Globals.PLAY_MODE = Globals.PLAY_MODE_PLAY;
			b_playStop.setBackgroundResource(R.drawable.stop_icon);

		}
		else {
			Globals.PLAY_MODE = Globals.PLAY_MODE_STOP;
			b_playStop.setBackgroundResource(R.drawable.play_icon);
		}
		Globals.PLAY_PATT = false;
		Globals.ACT_SONGPOS = 0;
		Globals.ACT_COLUMN = 0;
		Globals.ACT_COLUMN_HL = 0;
		Globals.ACT_PATTERN = Globals.positions.getPositionAt(Globals.ACT_SONGPOS);

		Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;

		// Clearing the queue while both threads are stopped drops any buffers made for the old
		// position.
		sharedQueue.clear();

		if (Globals.PLAY_MODE == Globals.PLAY_MODE_PLAY) {
			soundProducer.startProducing();
			soundConsumer.startConsuming();
		}
		updateActPos();
		setPatternNum();
	}

	/**
	 * Resets sample spans, patterns, song positions and all cursors, then starts playing in
	 * pattern mode from pattern 0 with an emptied queue.
	 */
	private void newSong() {

		soundProducer.stopProducing();
		soundConsumer.stopConsuming();

		Globals.soundBank.initSoundSpans();
		Globals.soundBank.loadSamples(false);

		if (Globals.patterns != null)
			Globals.patterns.initPatterns();

		Globals.positions.init();
		Globals.ACT_PATTERN = 0;
		Globals.ACT_PATTERN_HL = 0;
		Globals.ACT_SONGPOS = 0;
		Globals.ACT_COLUMN = 0;
		Globals.ACT_COLUMN_HL = 0;

		Globals.PLAY_PATT = true;
		b_playPattSong.setText("Patt");
		Globals.PLAY_MODE = Globals.PLAY_MODE_PLAY;
		b_playStop.setBackgroundResource(R.drawable.stop_icon);

		sharedQueue.clear();
		soundProducer.startProducing();
		soundConsumer.startConsuming();

		setPatternNum();
		updateActPos();
	}

	/**
	 * Opens the file picker only when listing songs returns code 0. On an error, getAvailableSongs
	 * has already shown an alert.
	 */
	private void loadSong() {

		if( getAvailableSongs() == 0 )
			loadDialog();
	}

	/**
	 * Checks that storage is present and writable before opening the save-name activity, and shows
	 * an alert for each failure.
	 */
	private void saveSong() {

		if (Globals.storage != null) {
			Globals.storage.initStorageState();

			if (Globals.storage.isStorageAvailable() == false) {
				displayAlert("Error", "Storage unavailable!");

			} else if (Globals.storage.isStorageWriteable()== false) {
				displayAlert("Error", "Storage read-only!");

			} else
				saveDialog();
		}
	}

	/**
	 * Records the target file and shows the render dialog. onPrepareDialog then starts the
	 * renderer thread, and its progress comes back as MSG_RENDER_PROGRESS.
	 */
	private void renderSong( String fileName ) {

		stopPlayback();	// Make sure the playback is stopped
		renderWavFileName = fileName;
		showDialog(Globals.DIALOG_RENDER_PROGRESS);

	}

	/**
	 * Asks storage to list saved songs and returns its code. On 0 the names are stored in
	 * Globals.FILES. With no storage object it returns 0 and leaves FILES as it was.
	 */
	private int getAvailableSongs() {

		if (Globals.storage != null) {

			int storageCode = Globals.storage.initSongsFilenames();

			if (storageCode != 0) {
				String msg;

				switch (storageCode) {
				case 1:
					msg = "Storage unavailable!";
					break;
				default:
					msg = "Unknown error";
					break;
				}

				displayAlert("Error", msg);

			} else {

				Globals.FILES = Globals.storage.getSongsFilenames();
			}

			return storageCode;

		} else
			return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	/**
	 * Shows the same menu resource as a popup anchored to the menu button. Its handling matches
	 * onOptionsItemSelected item for item.
	 */
	private void showMenu() {

		// setup menu items

		PopupMenu popup = new PopupMenu(this, b_menu);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu, popup.getMenu());

		// register menu item selection callback
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.itemSave:
					saveSong();
					return true;
				case R.id.itemOpen:
					loadSong();
					return true;
				case R.id.itemSettings:
					Intent i = new Intent(ToneMatrixMain.this, Preferences.class);
					startActivityForResult(i, RESULT_SETTINGS);
					return true;
				case R.id.itemNew:
					newSong();
					return true;
				case R.id.itemHowTo:
					Intent intent = new Intent(ToneMatrixMain.this, ToneMatrixHelp.class);
					startActivity(intent);
					return true;
				case R.id.itemAbout:
					intent = new Intent(ToneMatrixMain.this, ToneMatrixAbout.class);
					startActivity(intent);
					return true;
				default:
					return true;
				}
			}
		});

		// show menu
		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;
		switch (item.getItemId()) {

		case R.id.itemNew:
			newSong();
			return true;
		case R.id.itemHowTo:
			intent = new Intent(this, ToneMatrixHelp.class);
			startActivity(intent);
			return true;
		case R.id.itemAbout:
			intent = new Intent(this, ToneMatrixAbout.class);
			startActivity(intent);
			return true;
		case R.id.itemOpen:
			loadSong();
			return true;
		case R.id.itemSave:
			saveSong();
			return true;
		case R.id.itemSettings:			
			Intent i = new Intent(ToneMatrixMain.this, Preferences.class);
			startActivityForResult(i, RESULT_SETTINGS);

			return true;
		default:
			return true;
		}
	}

	/**
	 * Rebuilds audio after a settings change. It stops the threads, empties the queue, rebuilds
	 * the buffers and samples, and regenerates sounds through the progress dialog. Then it syncs
	 * the highlights, reopens the audio track and resumes according to PLAY_MODE.
	 */
	private void reInitAudio() {

		soundConsumer.stopConsuming();
		soundProducer.stopProducing();
		sharedQueue.clear();

		Globals.initBuffers();
		Globals.soundBank.initSampleBuffers();
		Globals.soundBank.initSoundSpans();
		Globals.soundBank.loadSamples(false);
		ToneMatrixSoundGenerator.reInit();
		showDialog(Globals.DIALOG_PROGRESS);

		Globals.ACT_COLUMN_HL = Globals.ACT_COLUMN;
		Globals.ACT_PATTERN_HL = Globals.ACT_PATTERN;

		soundConsumer.initAudioTrack();
		setPlayOrStop();
	}

	private void setPentatonicType() {

		// Chooses the note table for the current scale index. It runs at startup and whenever the
		// scale setting changes.
		Globals.notes = Globals.a_notes[Globals.g_pentatonicType];
	}

	private void setTempo() {
	}

	private void setOctaveShift() {
	}

	private void selectWaveType() {

		// Lists the wave forms for icon 0. Picking a new one stores it as slot 0's active sample
		// and regenerates the sounds.
		final String items[] = ToneMatrixSoundGenerator.getWaveTypes();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.sample_selector,R.id.sampleRow, items) {

			public View getView(int position, View convertView, ViewGroup parent) {

				View row = super.getView(position, convertView, parent);
				TextView textView = (TextView)row.findViewById(R.id.sampleRow);
				textView.setText(items[position]);

				return row;
			}
		};

		final byte index = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a wave form for Sine");
		builder.setNeutralButton("Cancel", null);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();

				if( waveFunctionSelected != item){
					waveFunctionSelected = item;
					Globals.soundBank.setActSample(index, (byte)waveFunctionSelected);
					// Showing the dialog again calls onPrepareDialog, which starts a fresh
					// generator with the new waveFunctionSelected.
					showDialog(Globals.DIALOG_PROGRESS);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Create the progress dialogs for sound generation and WAV rendering
	@Override
	protected Dialog onCreateDialog(int id) {

		// Android calls this only the first time each dialog id is shown and reuses the result
		// afterwards, so these fields keep pointing at the same dialogs.
		switch (id) {

		case Globals.DIALOG_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Generating sounds...");
			return progressDialog;
			
		case Globals.DIALOG_RENDER_PROGRESS:
			renderProgressDialog =  new ProgressDialog(this);
			renderProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			renderProgressDialog.setMessage("Rendering to WAV...");
			// The render dialog cannot be cancelled by the user. It closes only when the handler
			// gets a value above 100.
			renderProgressDialog.setCancelable(false);
			return renderProgressDialog;
			
		default:
			return null;
		}
	}

	/**
	 * Android runs this on every showDialog call, so each showing starts a new generator or
	 * renderer thread at maximum priority, with progress reset to 0 first.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {

		case Globals.DIALOG_PROGRESS:
			progressDialog.setProgress(0);
			toneMatrixSoundGenerator = new ToneMatrixSoundGenerator(handler, waveFunctionSelected);
			toneMatrixSoundGenerator.setPriority(Thread.MAX_PRIORITY);
			toneMatrixSoundGenerator.start();
			break;
		
		case Globals.DIALOG_RENDER_PROGRESS:	// render WAV

			renderProgressDialog.setProgress(0);
			toneMatrixWaveRenderer = new ToneMatrixWaveRenderer(renderWavFileName);
			toneMatrixWaveRenderer.setPriority(Thread.MAX_PRIORITY);
			toneMatrixWaveRenderer.start();
			break;
		}
	}

	private void displayAlert(String title, String string) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(string).setTitle(title).setCancelable(true)
		.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.show();
	}
	
	private void displayPositiveAlert(String title, String string) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(string).setTitle(title).setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();

		alert.setIcon(android.R.drawable.ic_dialog_info);

		alert.show();
	}
	
	/**
	 * Opens the song picker only when a file list exists; otherwise it tells the user no saved
	 * songs were found.
	 */
	private void loadDialog() {

		if (Globals.FILES != null ) {

			for( int i = 0; i < Globals.FILES.length; i++) {
			}
			startActivityForResult(new Intent(this, ToneMatrixOpenDialog.class), OPEN_DIALOG);
		}
		else {
			displayAlert("Info", "No saved songs found");
		}
	}

	private void saveDialog() {

		// Resets the WAV flag before the save activity opens, so a plain save is the default
		// unless that activity sets the flag.
		Globals.bSaveWav  = false;
		startActivityForResult(new Intent(this, ToneMatrixSaveDialog.class), SAVE_DIALOG);
	}

	/**
	 * Handles results from the save picker, the open picker and the settings screen. Android
	 * delivers these before onResume, so the load flag set here takes effect in the following
	 * onResume.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case SAVE_DIALOG:

			if (resultCode == RESULT_OK) {

				String fileName = data.getStringExtra("SAVE_DIALOG");
				String fullPath = Globals.storage.getFullPath(fileName);

				// An existing file leads to a yes/no prompt, and only "Yes" goes on to save.
				if (Globals.storage.fileExists(fullPath)) {

					fileOverwriteDialog(fileName);

				} else {
					save( fileName );
				}
			}

			break;

		case OPEN_DIALOG:

			if (resultCode == RESULT_OK) {
				String smn = data.getStringExtra("OPEN_DIALOG");
				int loadSongError = Globals.storage.loadSong(smn);
				// Code 11 is treated as success; any other code is shown as the text at that index
				// in Globals.storage_errors.
				if( loadSongError != 11) {
					displayAlert("Load song", Globals.storage_errors[loadSongError]);
				}
				else {
					returnedFromLoadSong = true;

					boolean recalculateSamples = false;
					// When the loaded song uses a different wave form for slot 0, the samples are
					// regenerated even if no setting changed.
					if( Globals.soundBank.getActSample(0) != waveFunctionSelected) {
						waveFunctionSelected = Globals.soundBank.getActSample(0);
						recalculateSamples = true;
					}
					updateAudioSettings(recalculateSamples);

					startSong(false);
				}
			}
			break;
			
		case RESULT_SETTINGS:

			updateAudioSettings(false);
			break;
		}
	}	
	
	/**
	 * Writes the song file, or renders a WAV when the save activity set Globals.bSaveWav. A save
	 * result of 0 shows nothing.
	 */
	private void save(String fileName) {

		if( Globals.bSaveWav == false) {
			
			int errorCode = Globals.storage.saveSong(fileName);
			displayResult(errorCode, "Error");
			
		} else {
			
			renderSong(fileName);
		}
	}
	
	/**
	 * Turns a storage code into an alert titled with string. Code 0 shows no alert, codes 1, 2, 3
	 * and 12 have their own texts, and any other code shows "Unknown error".
	 */
	public void displayResult(int errorCode, String string) {

		String message;

		switch ( errorCode ) {

		case 0:
			message = null;
			break;

		case 1:
			message = "Storage unavailable!";
			break;

		case 2:
			message = "Storage read-only!";
			break;

		case 3:
			message = "No filename specified!";
			break;

		case 12:
			message = "Storage I/O error!";
			break;

		default:
			message = "Unknown error";
			break;
		}

		if( message != null) displayAlert(string, message);
	}

	/**
	 * Asks before replacing an existing file. "Yes" saves through save again, with no second
	 * existence check; "No" leaves the file unchanged.
	 */
	public void fileOverwriteDialog(final String fileName) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					
					// Yes button clicked
					overwrite = true;
					dialog.dismiss();
					save( fileName );	// Save song without asking again
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					overwrite = false;
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Target file exists, overwrite?").setPositiveButton("Yes", dialogClickListener)
		.setNegativeButton("No", dialogClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies the bundled demo song to external storage at each start, after checking that storage
	 * is present and writable and creating its folders. Each failure shows a separate alert.
	 */
	public void initDemoSong() {

		Globals.storage.initStorageState();

		if (Globals.storage.isStorageAvailable() == false) {
			displayAlert("Error", "Could not copy demosong! External storage unavailable!");
		} else if (Globals.storage.isStorageWriteable() == false) {
			displayAlert("Error", "Could not copy demosong! External storage not writable!");
		} else {
			Globals.storage.initStorageDirs();
			int err = Globals.storage.copyDemoSong(getApplicationContext());
			if (err != 0) {
				displayAlert("Error", "Could not copy demosong to external storage!");
			}
		}
	}

	private void getPreferences(){

		SharedPreferences rollingTonesPrefs = getSharedPreferences("RollingTonesPrefs",MODE_PRIVATE);

		// Default values (quality 2, scale 5, octave 1, tempo BPM_INIT) apply only when a key has
		// never been saved.
		Globals.g_audioQuality = rollingTonesPrefs.getInt("audioQuality", 2);
		Globals.prefAudioQuality = Globals.g_audioQuality;
		Globals.g_pentatonicType = rollingTonesPrefs.getInt("pentaScale", 5);
		Globals.prefPentatonicType = Globals.g_pentatonicType;
		setPentatonicType();
		Globals.g_octaveShift = rollingTonesPrefs.getInt("octaveShift", 1);
		Globals.prefOctaveShift = Globals.g_octaveShift;
		setOctaveShift();
		Globals.g_tempo = rollingTonesPrefs.getInt("tempo", Globals.BPM_INIT);
		Globals.prefTempo = Globals.g_tempo;
		setTempo();
	}

	private void savePreferences(){

		// remember settings change (disk save)
		SharedPreferences.Editor editor = getSharedPreferences("RollingTonesPrefs",MODE_PRIVATE).edit();

		editor.putInt("audioQuality", Globals.g_audioQuality);
		editor.putInt("pentaScale", Globals.g_pentatonicType);
		editor.putInt("octaveShift", Globals.g_octaveShift);
		editor.putInt("tempo", Globals.g_tempo);

		// commit writes to disk synchronously before onStop returns.
		editor.commit();
	}

	/**
	 * Copies each pref value that differs from its g_ value and marks the samples for
	 * regeneration. One reInitAudio then handles all the changes together, so a single call
	 * rebuilds audio at most once.
	 */
	private void updateAudioSettings( boolean recalculateSamples ) {

		// 1) changing quality
		if( Globals.g_audioQuality != Globals.prefAudioQuality) {
			Globals.g_audioQuality = Globals.prefAudioQuality;
			recalculateSamples = true;
		}	

		// 2) changing pentatonic type
		if( Globals.g_pentatonicType != Globals.prefPentatonicType) {
			Globals.g_pentatonicType = Globals.prefPentatonicType;
			setPentatonicType();	// redefine notes
			recalculateSamples = true;
		}

		// 3) recalculate Samples because of octave shift update
		if( Globals.g_octaveShift != Globals.prefOctaveShift) {
			Globals.g_octaveShift = Globals.prefOctaveShift;
			setOctaveShift();
			recalculateSamples = true;
		}

		// 4) recalculate samples because of tempo/BPM change
		if( Globals.g_tempo != Globals.prefTempo) {
			Globals.g_tempo = Globals.prefTempo;
			setTempo();
			recalculateSamples = true;
		}

		// RE-CONSTRUCT AUDIO
		if(recalculateSamples){
			reInitAudio();
		}
	}

}

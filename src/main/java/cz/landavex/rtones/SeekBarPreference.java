/*
 * Preference row that shows a tempo SeekBar with a live BPM label. Progress is an offset from
 * Globals.BPM_MIN, so the bar range 0 to 160 covers 60 to 220 BPM. Each move writes
 * Globals.prefTempo directly, without going through SharedPreferences. oldValue keeps the last
 * position, so a newly created view starts where the bar was left.
 */
package cz.landavex.rtones;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * SeekBar custom preference implementation
 * of BPM tempo - dialog controlling the range
 * of allowed beats per minute
 * 
 */
public class SeekBarPreference 
extends Preference 
implements OnSeekBarChangeListener {
  private TextView bpmValue;
  
  /** range of BPMs, BPM_MAX - BPM_MIN, 220 - 60 = "160" */
  private int maximum = Globals.BPM_MAX - Globals.BPM_MIN; 
    
  /**
   * Taken once when the preference is constructed, so the default 120 BPM starts the bar at 60.
   */
  private int oldValue = Globals.prefTempo - Globals.BPM_MIN;

  public SeekBarPreference(Context context) {
    super(context);
  }

  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
          LinearLayout layout = null;

          String mInfService = Context.LAYOUT_INFLATER_SERVICE;
          LayoutInflater li = (LayoutInflater)getContext().getSystemService(mInfService);
          // The layout is inflated without a parent and returned as the whole row view.
          layout = (LinearLayout)li.inflate(R.layout.tempo_layout, null);

          TextView tempoTextView = (TextView)layout.findViewById(R.id.textViewTempo);
          TextView tempoTextDetailView = (TextView)layout.findViewById(R.id.textViewTempoDetail);
          SeekBar seekBar = (SeekBar)layout.findViewById(R.id.seekBarTempo);
          seekBar.setMax(maximum);
          seekBar.setProgress(oldValue);
          seekBar.setOnSeekBarChangeListener(this);

          // Kept as a field so that onProgressChanged can update the label later.
          bpmValue = (TextView)layout.findViewById(R.id.textViewPrefBPM);
          // For example, progress 60 plus BPM_MIN 60 shows "120 BPM".
          bpmValue.setText(seekBar.getProgress() + Globals.BPM_MIN +" BPM");

          return layout;
  }

  public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
          seek.setProgress(value);
          oldValue = value;          
          // For example, bar value 100 sets prefTempo to 160 BPM.
          Globals.prefTempo = Globals.BPM_MIN + oldValue;
          bpmValue.setText(Globals.prefTempo + " BPM");
  }

  public void onStartTrackingTouch(SeekBar seek) {}

  public void onStopTrackingTouch(SeekBar seek) {
          
  }
}

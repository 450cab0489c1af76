/*
 * Asks for a file name and a format, song or WAV, and returns the name plus extension to the
 * calling activity. The radio group writes the choice to the shared Globals.bSaveWav flag and sets
 * the extension label. Any edit of the name or change of format refreshes a preview path under the
 * app's external files directory. Save finishes with RESULT_OK only for a non-empty name. Cancel
 * finishes without setting a result, which the caller sees as RESULT_CANCELED.
 */
package cz.landavex.rtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ToneMatrixSaveDialog extends Activity implements RadioGroup.OnCheckedChangeListener {
	private EditText fileName;
	
	private TextView 	tExtension 	= null;
	private TextView 	tFilePath 	= null;
	
	private RadioButton rbSaveSong	= null;
	private RadioButton rbSaveWav	= null;
	
	private RadioGroup rgSave = null;
	
	private Button 	saveBtn;
	private Button	cancelBtn;

	public static final String RESULT_FROM_SAVE_DIALOG = "SAVE_DIALOG";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.save_dialog);
		
		// Bring up the soft keyboard for entering the file name
	    InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Forces the keyboard open as soon as the dialog appears.
	    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);		
                
        tExtension 	= (TextView) 	findViewById(R.id.textViewExt);
        tFilePath	= (TextView)	findViewById(R.id.filePathText);
        
        rgSave = (RadioGroup) findViewById(R.id.saveRadioGroup);	
        rbSaveSong 	= (RadioButton) findViewById(R.id.rbSaveSong);
        rbSaveWav 	= (RadioButton) findViewById(R.id.rbSaveWAV);
        
        rgSave.setOnCheckedChangeListener(this);
        
		saveBtn = (Button) findViewById(R.id.search);			
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			// click on save button
			public void onClick(View v){
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow( v.getWindowToken(), 0);
				
				// With an empty name the dialog stays open, but the keyboard has already been
				// hidden.
				if (!fileName.getText().toString().equals("")) { 
					returnSearchQuery();
				}
			}
		});			
		
		cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			// on button click, cancel dialog
			public void onClick(View v){
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow( v.getWindowToken(), 0);
				
				cancelDialog();
			}
		});

		fileName = (EditText) findViewById(R.id.saveFilename);
        // Runs before the watcher is added, so the preview path is not updated here.
        fileName.setText("");
		fileName.addTextChangedListener(new TextWatcher() {
			
			// refresh the shown target path on any change of the file name
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
				updateFilePath();
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {} 
		});
		
        // Blurs the activity behind this dialog-style window.
        this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND, android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		
	}
	
	private void updateFilePath() {
		// Joins the directory, the typed name and an extension chosen from Globals.bSaveWav. For
		// example, the name beat with WAV selected ends in /beat.wav.
		tFilePath.setText(String.format("%s/%s%s", this.getApplicationContext().getExternalFilesDir(null), fileName.getText().toString(), (Globals.bSaveWav)?".wav":".tmx"));
	}
	
	private void returnSearchQuery(){
		Intent resultIntent = new Intent(this, ToneMatrixSaveDialog.class);
		// The extension comes from the label set in onCheckedChanged, not from Globals.bSaveWav.
		// Before any radio change it is whatever text the layout gives that label.
		resultIntent.putExtra(RESULT_FROM_SAVE_DIALOG, fileName.getText().toString() + tExtension.getText().toString());
		setResult(Activity.RESULT_OK, resultIntent);
		this.finish();
	}
	
	private void cancelDialog(){
		this.finish();
	}
	
    /**
     * Compares the view found for checkedId with the two buttons. Any other id leaves the flag and
     * label as they are but still refreshes the path.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rbTmp = (RadioButton) findViewById(checkedId);
        
        if (rbTmp == rbSaveSong) {
        	Globals.bSaveWav = false;
        	tExtension.setText(".tmx");
        }
        else if (rbTmp == rbSaveWav) {
        	Globals.bSaveWav = true;
        	tExtension.setText(".wav");
        }
        updateFilePath();
    }		
}

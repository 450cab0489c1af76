/*
 * Settings screen built from R.xml.preferences. onCreate fills three ListPreferences from Globals
 * arrays and preselects the current g_ indexes. While the screen is visible, the listener turns
 * each changed value string back into its array index and stores it in a Globals pref field. Only
 * the pref fields change here; the g_ fields are left as they are. SeekBarPreference writes the
 * tempo itself.
 */
package cz.landavex.rtones;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * Application Preferences Activity
 * providing setting values and storing them
 * into shared app preferences
 * 
 * 
 *
 */
public class Preferences 
extends PreferenceActivity
implements OnSharedPreferenceChangeListener {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);	        		
        addPreferencesFromResource(R.xml.preferences);
		
        populateDropDowns();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // set to portrait mode
        
    } 		
		
    /**
     * Registering here and unregistering in onPause means changes are handled only while the
     * screen is in front, and the activity is not left registered after it is paused.
     */
    protected void onResume() {
    	super.onResume();
    	// Set up a listener whenever a key changes            
    	getPreferenceScreen().getSharedPreferences(
    			).registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() { 
    	super.onPause();    	
    	// Unregister the listener whenever a key changes            
    	getPreferenceScreen().getSharedPreferences(
    			).unregisterOnSharedPreferenceChangeListener(this);
    }
    
	private void populateDropDowns() {
				
		ListPreference mListPreferenceAudioQuality = (ListPreference) findPreference("audioQuality");						
		mListPreferenceAudioQuality.setEntries(Globals.s_audioQuality);
		// Labels and values are parallel arrays, so index 2 shows "Normal (Default)" and stores
		// "22050".
		mListPreferenceAudioQuality.setEntryValues(Globals.s_sampleRates);
		// This runs in onCreate, before onResume registers the listener, so these preselections
		// never reach onSharedPreferenceChanged.
		mListPreferenceAudioQuality.setValueIndex(Globals.g_audioQuality);
		
		ListPreference mListPreferencePentaScales = (ListPreference) findPreference("pentaScale");						
		mListPreferencePentaScales.setEntries(Globals.s_pentaScales);
		mListPreferencePentaScales.setEntryValues(Globals.s_pentaScalesValues);
		mListPreferencePentaScales.setValueIndex(Globals.g_pentatonicType);

		ListPreference mListPreferenceOctaveShifts = (ListPreference) findPreference("octaveShift");						
		mListPreferenceOctaveShifts.setEntries(Globals.s_octaveShifts);
		mListPreferenceOctaveShifts.setEntryValues(Globals.s_octaveShiftsValues);
		mListPreferenceOctaveShifts.setValueIndex(Globals.g_octaveShift);
		
	}
	
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {	    
		
        if (key.equals(Globals.PREF_AUDIO_QUALITY)) {
        	
        	// The stored value is matched back to its index, so "32000" sets prefAudioQuality to
        	// 3. A value that matches nothing leaves the field unchanged.
        	String pref = prefs.getString(key,"22050");        	    
            
            for (int j = 0; j <= Globals.s_sampleRates.length-1; j++) {
            	if ( pref.equals(Globals.s_sampleRates[j]) ) {
            		Globals.prefAudioQuality = j;
            		break;
            	} 
            }
                        
        } else if (key.equals(Globals.PREF_PENTA_SCALE)) {
        	
        	// The values are "0" to "40" in order, so the matched index equals the number. The
        	// default "5" gives index 5, the default B minor scale.
        	String pref = prefs.getString(key,"5");  
        	
    		for (int i=0; i<Globals.s_pentaScalesValues.length; i++) {
    			if (pref.equals(Globals.s_pentaScalesValues[i])) {
    				Globals.prefPentatonicType = i;
    				break;
    			}
    		}        	
        	            
        } else if (key.equals(Globals.PREF_OCTAVE_SHIFT)) {
        	
        	// The result indexes a_octaveShifts, so "+1" gives index 0 (+12 semitones), "0" gives
        	// 1 and "-1" gives 2 (-12 semitones).
        	String pref = prefs.getString(key,"0");  
        	
        	for (int i=0; i<Globals.s_octaveShiftsValues.length; i++) {
        		if (pref.equals(Globals.s_octaveShiftsValues[i])) {
        			Globals.prefOctaveShift = i;
        			break;
        		}
        	}        	        	
        	            
        } else if (key.equals(Globals.PREF_TEMPO)) {
        	
        	// prefTempo is updated directly by SeekBarPreference
            
        }
        
    }		
	
}

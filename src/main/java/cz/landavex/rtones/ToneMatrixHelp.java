package cz.landavex.rtones;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows only the help layout and has no logic of its own.
 */
public class ToneMatrixHelp extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}

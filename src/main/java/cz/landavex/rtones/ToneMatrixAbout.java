package cz.landavex.rtones;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows only the about layout and has no logic of its own.
 */
public class ToneMatrixAbout extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}

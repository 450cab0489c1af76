/*
 * Lists the names in Globals.FILES and returns the picked one to the calling activity. Tapping a
 * row finishes with RESULT_OK and that name under RESULT_FROM_OPEN_DIALOG. The cancel button
 * finishes with RESULT_CANCELED and an empty string under the same key.
 */
package cz.landavex.rtones;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class ToneMatrixOpenDialog extends ListActivity implements View.OnClickListener{
    
	private FileListAdapter adapter;
	public static final String RESULT_FROM_OPEN_DIALOG = "OPEN_DIALOG";	
    
	public Button cancelButton  = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.filelist);
        
        this.cancelButton      = (Button) findViewById(R.id.cancelLoadButton);
        this.cancelButton.setOnClickListener(this);
        
        adapter = new FileListAdapter(this, Globals.FILES);
        
        setListAdapter(adapter);
    }
    
 
    @Override 
    protected void onListItemClick(ListView l, View v, int position, long id) {      
	    // The row position indexes Globals.FILES directly, which matches the rows only because the
	    // adapter was built on that same array.
	    String item = Globals.FILES[position];
		
	    Intent resultIntent = new Intent(this, ToneMatrixOpenDialog.class);
	    
	    resultIntent.putExtra(RESULT_FROM_OPEN_DIALOG, item);
	    setResult(Activity.RESULT_OK, resultIntent);
	    this.finish();
    }
    
    public void onClick(View v) {
    	if (v == cancelButton) {
    		Intent resultIntent = new Intent(this, ToneMatrixOpenDialog.class);
    				    	    
    	    resultIntent.putExtra(RESULT_FROM_OPEN_DIALOG, "");
    	    setResult(Activity.RESULT_CANCELED, resultIntent);
    	    this.finish();
    	}
    }
}

/*
 * Shows an array of file names as list rows, one TextView per name. A row is inflated from
 * R.layout.filelistrow only when the list passes no old row to reuse.
 */
package cz.landavex.rtones;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FileListAdapter extends
	ArrayAdapter<String> {
       
	private final Activity context;
    private final String[] files;

    public FileListAdapter(Activity context, String[] files) {
        super(context, R.layout.filelistrow, files);
        this.context = context;
        this.files = files;
  }

    
  public View getView(int position, View convertView, ViewGroup parent) {
	   	  
	  LayoutInflater inflater;
	  View rowView;
	  TextView textView;
	  
	    if (convertView == null) {
	      inflater = context.getLayoutInflater();
	      // Passing false leaves the row detached, because the list adds it to the parent itself.
	      rowView = inflater.inflate(R.layout.filelistrow, parent, false);	      
	    } else {
			rowView = convertView;
		}
	    
	    // The cast requires the row layout's root to be a TextView. Text and style are set on
	    // every call, so a reused row never keeps the name from its previous position.
	    textView = (TextView) rowView;
	    textView.setText(files[position]);
	    textView.setBackgroundColor(0x00000000);
	    textView.setTextColor(0xffffffff);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
	    
	    return rowView;
	    
  }
  
}

/*
 * Accepts directory entries whose name contains the mask and whose file size fits within
 * Globals.MAX_BUFFLEN.
 */
package cz.landavex.rtones;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter
implements FilenameFilter {

	String mask;
	
	FileFilter(String mask) {
		this.mask = mask;
	}
	
	public boolean accept(File dir, String name) {
		// The index must be above zero, so a name that starts with the mask, such as ".tmx", is
		// rejected.
		if( (name.toLowerCase().lastIndexOf(mask) > 0)
				&& (new File (dir,name).length() <= Globals.MAX_BUFFLEN) ) {			
			return true;
		}
		return false;
	}
	
}

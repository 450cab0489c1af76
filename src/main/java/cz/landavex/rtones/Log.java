package cz.landavex.rtones;

/**
 * Easy-to-use Android Log logging class for various debugging purposes
 * Can be easily replaced by users original logging facilities or removed
 * completely by setting DBG_ENABLED = 0
 * 
 */
public class Log
{
	
	/** Set any value != 0 for enabling logging and recompile the app or set to 0 to disable */
	static final int DBG_ENABLED = 1;
  
	/**
	 * Send a INFO message
	 * @param p_msg - Log message
	 */
	static void i(String p_msg) {
		// With DBG_ENABLED at 0 nothing is logged. Every message goes out under the RollingTones
		// tag.
		if (DBG_ENABLED != 0)
			android.util.Log.i("RollingTones", p_msg);
	}
	
}

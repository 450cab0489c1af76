/*
 * Describes one drum sound: icon, color, general name, variant names and five lists of raw ids,
 * one per audio quality. actSample picks the variant, and Globals.g_audioQuality picks the id
 * list.
 */
package cz.landavex.rtones;

import java.util.ArrayList;
import java.util.List;

public class ToneMatrixSample
{		
	byte actSample				= 0;
	int soundPoolMapPosition	= 0;
	int icon					= 0;
	int color					= 0;
	String sampleName			= null;

	ArrayList<List<Integer>> ids =
		new ArrayList<List<Integer>>();
	List<String> names = null;
	
	public ToneMatrixSample(byte actSamp, int soundPoolMapPos, int img, int snColor, 
			List<Integer> ids8, List<Integer> ids11, 
			List<Integer> ids22, List<Integer> ids32, 
			List<Integer> ids44, String generalSampleName, List<String> nm) {

		this.actSample			= actSamp;
		this.soundPoolMapPosition	= soundPoolMapPos;
		this.icon				= img;
		this.color				= snColor;		
		// The order of these adds fixes the quality index: 0 for ids8 through 4 for ids44.
		this.ids.add(ids8);
		this.ids.add(ids11);
		this.ids.add(ids22);
		this.ids.add(ids32);
		this.ids.add(ids44);
		this.sampleName			= generalSampleName;
		this.names				= nm;
		// Overwrites actSamp from above, so each sample starts at variant 0.
		this.actSample			= 0;
	}

	public String	getGeneralSampleName() {
		return this.sampleName;
	}
	public String	getActSampleName ( ) {
		// actSample indexes names and each id list, so it must be below their sizes.
		return this.names.get(this.getActSample());
	}
	public void		setActSample	(byte actSample) {
		this.actSample = actSample;
	}
	public byte		getActSample	( ) {
		return this.actSample;
	}
	public int	getSampleColor	( ) {
		return this.color;
	}
	public int	getSampleImage	( ) {
		return this.icon;
	}
	public String[] getSampleNames	( ) {
		return this.names.toArray(new String[this.names.size()]);
	}
	public Integer[]getSampleRaws	() {
		return this.ids.get(Globals.g_audioQuality).toArray(new Integer[0]);
	}
	public Integer getActSampleRaw	() {
		return this.ids.get(Globals.g_audioQuality).get(this.getActSample());
	}
}

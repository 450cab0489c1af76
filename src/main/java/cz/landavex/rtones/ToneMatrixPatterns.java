/*
 * Keeps a bank of 100 ToneMatrix patterns and applies clear and copy operations to the one chosen
 * by Globals.ACT_PATTERN_HL.
 */
package cz.landavex.rtones;

public class ToneMatrixPatterns
{
	private ToneMatrix[] patts = null;
	
	public ToneMatrixPatterns () {
		initPatterns();
	}
	
	public void initPatterns()
	{
		// The array is allocated only once. Each call still replaces all 100 patterns with new
		// empty ones, which also resets their tempo to Globals.g_tempo.
		if (this.patts == null)
			this.patts = new ToneMatrix[100];
		
		for (int i=0;i<100;i++)
	    	 patts[i] = new ToneMatrix();
	}
    
	public void clearActPattern() {
		this.patts[Globals.ACT_PATTERN_HL].initMatrix();
	}
    
	public void clearDrumsActPattern() {
		this.patts[Globals.ACT_PATTERN_HL].clearDrums();
	}
    
	/**
	 * A null target is ignored.
	 */
	public void copyActPatternTo (ToneMatrix patt){
		if (patt == null) return;
		
		Globals.multiArrayCopy(this.patts[Globals.ACT_PATTERN_HL].getMatrix(), patt.getMatrix());
	}
	
	public void copyPatternToAct(ToneMatrix patt) {
		if (patt == null) return;
		
		Globals.multiArrayCopy(patt.getMatrix(), this.patts[Globals.ACT_PATTERN_HL].getMatrix());
	}
	
	public ToneMatrix getPattern(int i) {
		return this.patts[i];
	}

	public byte[] getBytes(int i) {
		return this.getPattern(i).getBytes();
	}
	/**
	 * The short is widened to int for the pattern's tempo.
	 */
	public void setPatternBPM (int i, short val) {
		this.getPattern(i).setBPM(val);
	}
	public int getPatternBPM (int i) {
		return this.getPattern(i).getBPM();
	}
	public void bytesToPattern (int i, byte[] vals) {
		this.getPattern(i).fromBytes(vals);
	}
}

/*
 * Holds one 16 by 16 grid of byte cells and a tempo, where -1 marks an empty cell, 0 a sine tone
 * and other values drum samples. Cells change through toggle, set and reset. getBytes flattens the
 * grid row by row into 256 bytes, fromBytes fills it back, and getColumnValue packs one row into
 * an int bit mask.
 */
package cz.landavex.rtones;

public class ToneMatrix
{
	// cell values: -1 is an empty cell, 0 a sine tone, others are drum samples
	private byte matrix[][];
	/**
	 * Copied from Globals.g_tempo once, when the instance is built; later changes to the global do
	 * not reach it.
	 */
	private int BPM = Globals.g_tempo;
	
	public ToneMatrix()
	{
		matrix = new byte[16][16];
		
		initMatrix();
	}
    
	public void initMatrix()
	{
		for (int r = 0; r < 16; r++)
			for (int t = 0; t < 16; t++)
				matrix[r][t] = -1;
	}
    
	public void clearDrums()
	{
		for (int r = 0; r < 16; r++)
			for (int t = 0; t < 16; t++)
		        if (! isSine(r,t)) matrix[r][t] = -1;
	}
    
	public boolean isUnused() {
		for (int r = 0; r < 16; r++)
			for (int t = 0; t < 16; t++)
				if (! isEmpty(r,t)) return false;
				
		return true;
	}
	
	public boolean isEmpty (int row, int col) {
		return matrix[row][col] == -1;
	}
	
	public boolean isSine (int row, int col) {
		return matrix[row][col] == 0;
	}
	
	/**
	 * Any non-empty cell, sine or drum, is cleared whatever val is passed.
	 */
	public void toggle(int row, int col, byte val) {
		// if already set, turn off
		// else turn on
        if (matrix[row][col] != -1) matrix[row][col] = -1;
        else matrix[row][col] = val;
	}
    
	public byte get(int row, int col) {
		return matrix[row][col];
	}
    
	public void set(int row, int col, byte val) {
		matrix[row][col] = val;
	}

	public void reset (int row, int col) {
		matrix[row][col] = -1;
	}
	
	/**
	 * Returns the live array, so writes through it change this matrix.
	 */
	public byte[][] getMatrix() {
		return this.matrix;
	}
    
	public int getBPM() {
		return this.BPM;
	}
	
	public void	setBPM (int val) {
		this.BPM = val;
	}
	
	/**
	 * Row i fills bytes 16*i to 16*i+15, so cell (2,3) lands at byte 35.
	 */
	public byte[] getBytes() {
		byte res[] = new byte[256];
		int pos = 0;
        
		byte tmp[][] = this.getMatrix();

		for (int i=0;i<tmp.length;i++)
		{
			System.arraycopy(tmp[i], 0, res, pos, tmp[i].length);
			pos += tmp[i].length;
		}
		return res;
	}
    
	/**
	 * Reads bytes 0 to 255 of vals in the same row-major order; a shorter array makes arraycopy
	 * throw.
	 */
	public void fromBytes(byte[] vals)
	{
		for (int r=0;r<16;r++)
		{
			System.arraycopy(vals, r * 16, this.matrix[r], 0, this.matrix[r].length);
		}
	}

	/**
	 * i selects the row and r runs over its cells: a sine cell sets bit r, and a drum value v sets
	 * bit v+15, so drum 3 in cell (i,5) sets bit 18.
	 */
	public int getColumnValue (int i) {
		int res = 0;
	
		for (int r=0;r<16;r++)
		{
			if (! isEmpty(i, r))
				res |= (isSine(i,r)?1 << r:1 << (get(i,r) + 15));
		}
		return res;
	}
}

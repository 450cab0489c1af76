/*
 * Keeps a song as an ordered list of pattern indexes, one per position, and moves an edit position
 * through it with wrap-around. Counts and positions are returned as byte, so sizes above 127 turn
 * negative. getBytes writes the count first, then each pattern index in order.
 */
package cz.landavex.rtones;

import java.util.Enumeration;
import java.util.Vector;

public class ToneMatrixSong {
    private Vector<Byte> song;

	/**
	 * Starts like init(): one position that holds pattern 0.
	 */
	public ToneMatrixSong() {
		song = null;
		song = new Vector<Byte>();
		song.insertElementAt((byte) 0, 0);  
	}
	
	public void init() {
	// Initialize Song - only one pattern is included
		song.removeAllElements();
		song.insertElementAt((byte) 0, 0); 		
	}	

	public void initEmpty() {
		// Initialize Song - no pattern is included		
		song.removeAllElements();
	}
	
	public byte totalNumPositions()	{
		return (byte) song.size();
	}

	/**
	 * Position 0 wraps to the last position, so with 4 positions it gives 3. On an empty song it
	 * gives -1.
	 */
	public byte getPrevPosition(byte currentPosition) { 
		byte prevPosition = currentPosition;

		// If currentPosition == 0, then prevPosition = song size - 1
		if (currentPosition == 0)
			prevPosition = (byte) (song.size()); 
		
		prevPosition--;

		return prevPosition;
	}

	 
	/**
	 * The last position wraps to 0, so with 4 positions, position 3 gives 0.
	 */
	public byte getNextPosition(byte editPosition) { 
		byte nextPosition = 0;

		if (editPosition == song.size() - 1)
			nextPosition = 0;
		else  {
			nextPosition = editPosition;
			nextPosition++;
		}

		return nextPosition;  
	}

	
	public byte insert(byte pos, byte patternIndex)	{

		song.insertElementAt(patternIndex, pos);  
		return pos;
	}

		
	/**
	 * At the last position the pattern is appended and the new last index is returned: size 3, pos
	 * 2 gives 3. Otherwise it is inserted just after pos, shifting later positions: size 3, pos 0
	 * gives 1.
	 */
	public byte add( byte pos, byte patternIndex) {
		byte finalPosition = pos;

		// If it's not the end yet
		if (pos != totalNumPositions() - 1) finalPosition = getNextPosition(pos);

		// If the end, just insert a new pattern
		if (pos == totalNumPositions() - 1) {
			song.addElement(patternIndex); 
			finalPosition = (byte) (totalNumPositions()-1);
		} else { // Else, call insert()
			this.insert(finalPosition, patternIndex);
		}

		return finalPosition;
	}

	public void addAtEnd( byte pattern ) {
		song.addElement(pattern);
	}
	
	
	/**
	 * The only remaining position is never removed. Otherwise it returns the position before pos,
	 * or 0, so deleting position 2 returns 1.
	 */
	public byte delete( byte pos) {
		byte prevPosition = pos;

		if (totalNumPositions() > 1) { 
			song.removeElementAt(pos);
			prevPosition = pos != 0?--pos:0;
		} 
		return prevPosition;
	}

	public void setPositionAt(int position, byte pattern) {
		System.out.println("POSITION="+position+", PATTERN="+pattern);
		song.setElementAt(pattern,position);
	}
	
	public byte getPositionAt(int position )	{
		return song.elementAt(position);
	}
	
	public int getNumPositions()
	{
		return song.size();
	}
	
	public void dumpPositions()
	{
		System.out.print("SONG=");
		for (Enumeration<Byte> e = song.elements(); e.hasMoreElements() ; )
		{
			System.out.print(e.nextElement()+",");
		}
		System.out.println();
	}
	
	/**
	 * For example, positions holding patterns 0 and 3 give the bytes 2, 0, 3.
	 */
	public byte[] getBytes() {
		byte res[] = new byte[this.totalNumPositions() + 1];
		
		res[0] = this.totalNumPositions();    		
		
		int pos = 1;
		
		for (int i=0;i<this.totalNumPositions();i++) {
			res[pos] = this.getPositionAt(i);
			pos++;
		}
		return res;
	}
}

/*
 * Growable list of int values with a count kept separate from capacity. clear resets the count but
 * keeps the array.
 */
package com.calmetor.lea.util.data;

public class IntArrayList {
	private int len;
	private int off = 0;
	private int [] data = null;
	
	public IntArrayList( int initialCapacity ){
		len = initialCapacity;
		data = new int[len];
	}
	
	public int size(){ return off; }
	
	public void add( int v ) { 
		if( len == off ){
			// grow to at least one slot so a zero-capacity list can still expand
			int[] tv = new int[ Math.max( len << 1, 1 ) ];
			System.arraycopy( data, 0, tv, 0, len );
			data = tv;
			len = tv.length;
		}
		data[off++] = v;
	}
	
	public int get( int idx ) {
		return data[idx];
	}
	
	public void clear( ) { off = 0; }
	
	/**
	 * Each element is followed by a comma: 1 and 2 give 1,2, and an empty list gives an empty
	 * string.
	 */
	public String toString( ) {
		StringBuilder buf = new StringBuilder( );
		
		for( int i = 0; i < off; i++ )
			buf.append( data[i] + "," );
		
		return buf.toString();
	}
}

package com.calmetor.lea.util.data;

/**
 * Mutable pair of numbers, ordered by first and then by second, both compared as double values.
 */
public class pair <T1 extends Number, T2 extends Number >  implements Comparable< pair<T1, T2>>{

	public T1 first;
	public T2 second;
	

	public pair( T1 first, T2 second ){
		this.first = first;
		this.second  = second;
	}
	
	/**
	 * Uses the sign of each difference, so 1:2.0 precedes 1:3.0, and 2:0.0 follows both.
	 */
	@Override
	public int compareTo(pair<T1, T2> other) {

		double l = first.doubleValue() - other.first.doubleValue();
		if( l > 0 ) return 1;
		else if( l < 0 ) return -1;
		
		l = second.doubleValue() - other.second.doubleValue();
		if( l > 0 ) return 1;
		else if( l < 0 ) return -1;
		
		return 0;
	}
	
	public String toString( ){
		return first+":"+second;
	}
}

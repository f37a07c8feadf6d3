package com.calmetor.lea.util.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs an integer outcome with a list of index-value features. toString gives, for example, 3
 * {[1:0.5, 4:1.0]}.
 */
public class Syllable {
	public int outcome;
	public List<pair<java.lang.Integer, java.lang.Float> > featureList;
	
	public Syllable( )
	{
		featureList = new ArrayList<pair<java.lang.Integer, java.lang.Float> >( );
	}
	
	public String toString( )
	{
		return outcome+" {" +featureList.toString()+"}";
	}
}

package com.calmetor.lea.util.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Sparse vector of index-value pairs, with three double fields left at zero for callers to set.
 */
public class SingleVector {

	public List< pair<Integer, Float> > vect;

	public double twonorm_sq;
	public double factor;
	public double CalculateCost;

	public SingleVector( )
	{
		vect = new ArrayList< pair<Integer, Float> >( );
	}
}

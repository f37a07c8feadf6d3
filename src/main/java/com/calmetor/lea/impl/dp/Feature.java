/*
 * Collection of parser features, read back as integer ids through getPid or as strings through
 * getFeature.
 */
package com.calmetor.lea.impl.dp;

import com.calmetor.lea.util.data.IntArrayList;

public abstract class Feature {

	public abstract void add(String feature);

	public abstract IntArrayList getPid();

	public abstract String[] getFeature();

	public abstract int size();

	public abstract void addAll(Feature addFeature);
}

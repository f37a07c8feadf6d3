/*
 * Turns each added string into an id with the model's make_pid and keeps only ids, so getFeature
 * returns null. getPid returns the stored list itself, and addAll appends another Feature's getPid
 * ids.
 */
package com.calmetor.lea.impl.dp;

import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.util.data.IntArrayList;

public class IntegerFeature extends Feature {

	private final ssvm model;
	private final IntArrayList fe;

	public IntegerFeature(ssvm model) {
		this.model = model;
		fe = new IntArrayList(256);
	}

	@Override
	public void add(String feature) {
		fe.add(model.make_pid(feature));
	}

	@Override
	public IntArrayList getPid() {
		return fe;
	}

	@Override
	public String[] getFeature() {
		return null;
	}

	@Override
	public int size() {
		return fe.size();
	}

	@Override
	public void addAll(Feature addFeature) {

		IntArrayList added = addFeature.getPid();

		for (int i = 0; i < added.size(); i++) {
			fe.add(added.get(i));
		}
	}

}

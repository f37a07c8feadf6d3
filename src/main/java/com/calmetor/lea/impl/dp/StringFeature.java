package com.calmetor.lea.impl.dp;

import com.calmetor.lea.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.List;

public class StringFeature extends Feature {

	private final List<String> fe = new ArrayList<String>(256);

	@Override
	public void add(String feature) {
		fe.add(feature);
	}

	@Override
	public IntArrayList getPid() {
		return null;
	}

	@Override
	public String[] getFeature() {
		// The array starts with an empty entry, slot 0 for a caller's label; the stored list is
		// left as it is. addAll drops an empty entry at index 0.
		fe.add(0, "");
		String[] r = fe.toArray(new String[fe.size()]);
		fe.remove(0);
		return r;
	}

	@Override
	public int size() {
		return fe.size();
	}

	@Override
	public void addAll(Feature addFeature) {
		String[] added = addFeature.getFeature();

		for (int i = 0; i < added.length; i++) {
			if (i != 0 || added[i].length() != 0) {
				fe.add(added[i]);
			}
		}

	}
}

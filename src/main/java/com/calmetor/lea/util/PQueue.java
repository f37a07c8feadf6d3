package com.calmetor.lea.util;

import org.apache.lucene.util.PriorityQueue;

import com.calmetor.lea.util.data.pair;

/**
 * Holds at most maxSize pairs: insertWithOverflow drops the smallest when full, so the largest
 * maxSize remain. pop returns the smallest first. Pairs compare by first, then by second.
 */
public class PQueue extends PriorityQueue<pair<Double, Integer>> {

	public PQueue(int maxSize) {
		super(maxSize);
	}

	@Override
	protected boolean lessThan(pair<Double, Integer> a, pair<Double, Integer> b) {
		return a.compareTo(b) < 0;
	}
}

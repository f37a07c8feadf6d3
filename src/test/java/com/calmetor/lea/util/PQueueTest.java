package com.calmetor.lea.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.calmetor.lea.util.data.pair;

/**
 * Inserts six scored pairs into a PQueue of capacity 3 and checks that only the three largest
 * remain and that pop returns them smallest first.
 */
public class PQueueTest {

	@Test
	public void keepsTheBeamLargestAndPopsSmallestFirst() {
		double[] score = { 0.5, -2.0, 3.0, 1.0, 3.0, -0.1 };
		PQueue q = new PQueue(3);
		for (int k = 0; k < score.length; k++)
			q.insertWithOverflow(new pair<Double, Integer>(score[k], k));
		assertEquals(3, q.size());
		// ssvm_train fills the beam from the back, so beam_vec[0] is the best state.
		int[] beam = new int[3];
		// Pops index 3 (score 1.0) into beam[2], then index 2 and index 4 (both 3.0) into beam[1]
		// and beam[0]. The test thus expects index 2 to leave the queue before index 4.
		for (int l = q.size() - 1; l >= 0; l--)
			beam[l] = (Integer) ((pair) q.pop()).second;
		assertEquals(4, beam[0]);
		assertEquals(2, beam[1]);
		assertEquals(3, beam[2]);
	}
}

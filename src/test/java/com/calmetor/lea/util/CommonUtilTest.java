package com.calmetor.lea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Checks that a CommonUtil.PreHash state, extended one char at a time or by a whole string, gives
 * through HashValue the same number as hash on the joined string. It compares the results both
 * modulo 2^20 and in full. It also checks the class that get_str_type returns for other, Korean
 * and punctuation chars.
 */
public class CommonUtilTest {

	@Test
	public void preHashContinuedOverMoreCharsEqualsHashOfWholeString() {
		int n = 1 << 20;
		String prefix = "p1=", rest = "한국어abc";
		int seed = CommonUtil.PreHash(prefix);
		for (char ch : rest.toCharArray())
			seed = CommonUtil.PreHash(seed, ch);
		long whole = CommonUtil.hash(prefix + rest);
		assertEquals(whole % n, CommonUtil.HashValue(seed) % n);
		assertEquals(whole, CommonUtil.HashValue(CommonUtil.PreHash(CommonUtil.PreHash(prefix), rest)));
		// The order of the parts counts: the reversed concatenation must hash differently.
		assertNotEquals(whole, CommonUtil.hash(rest + prefix));
	}

	@Test
	public void getStrTypeGivesOForOtherChars() {
		assertEquals('O', CommonUtil.get_str_type('+'));
		assertEquals('O', CommonUtil.get_str_type('\u2605'));
		assertEquals('K', CommonUtil.get_str_type('한'));
		assertEquals('P', CommonUtil.get_str_type('.'));
	}
}

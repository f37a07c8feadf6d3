package com.calmetor.lea.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Checks TrieSearcher's insq, size, search and clone. show renders each result as sp-ep:value,
 * with ep as the inclusive end.
 */
public class TrieSearcherTest {

	private static String show(List<TrieSearcher.Result> result) {
		StringBuilder buf = new StringBuilder();
		for (TrieSearcher.Result r : result)
			buf.append(r.sp).append('-').append(r.ep).append(':').append(r.value).append(' ');
		return buf.toString().trim();
	}

	@Test
	public void searchTakesLongestKeyNonOverlappingInOrderWithInclusiveEnd() {
		TrieSearcher t = new TrieSearcher();
		t.insq("ab", "1");
		t.insq("abcd", "2");
		t.insq("cde", "3");
		t.insq("e", "4");
		// Inserting "ab" again replaces its value with 5 rather than adding a key, as the size of
		// 4 and the value found at 8-9 show.
		t.insq("ab", "5");
		assertEquals(4, t.size());
		// "abcd" wins over "ab" at 0, so "cde" at 2 overlaps it and is not taken; "e" follows.
		String text = "xabcdey ab";
		List<TrieSearcher.Result> r = t.search(text);
		// The "y" and the space match nothing, and "ab" at 8-9 carries the replaced value 5.
		assertEquals("1-4:2 5-5:4 8-9:5", show(r));
		assertEquals("abcd", text.substring(r.get(0).sp, r.get(0).ep + 1));
	}

	@Test
	public void cloneTakesOverTheOtherTrie() {
		TrieSearcher t = new TrieSearcher();
		t.insq("ab", "1");
		TrieSearcher u = new TrieSearcher();
		u.insq("b", "2");
		// After clone, t holds only u's key "b", so in "ab" only position 1 matches.
		t.clone(u);
		assertEquals(1, t.size());
		assertEquals("1-1:2", show(t.search("ab")));
	}
}

package com.calmetor.lea.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A character trie of dictionary keys with a value each. search scans the raw chars left to
 * right and takes the longest key at each position; matches do not overlap and come in order of
 * sp.
 */
public class TrieSearcher {

	public static class Result {
		public int sp;
		/** inclusive */
		public int ep;
		public String value;

		public Result(int sp, int ep, String value) {
			this.sp = sp;
			this.ep = ep;
			this.value = value;
		}
	}

	private static class Node {
		Map<Character, Node> next = null;
		String value = null;
	}

	// Replaced as a whole by clone, so a search running meanwhile keeps the trie it started with.
	private volatile Node root = new Node();
	private int count = 0;

	/** Adds key with value; a key inserted again gets the new value. */
	public void insq(String key, String value) {
		Node node = root;
		for (int i = 0; i < key.length(); i++) {
			Character ch = key.charAt(i);
			if (node.next == null)
				node.next = new HashMap<Character, Node>();
			Node child = node.next.get(ch);
			if (child == null) {
				child = new Node();
				node.next.put(ch, child);
			}
			node = child;
		}
		if (node.value == null)
			count++;
		node.value = value;
	}

	/** The number of distinct keys. */
	public int size() {
		return count;
	}

	/** Takes over the content of src, which the caller no longer changes. */
	public void clone(TrieSearcher src) {
		count = src.count;
		root = src.root;
	}

	public List<Result> search(String text) {
		List<Result> result = new ArrayList<Result>();
		Node top = root;
		int i = 0;
		while (i < text.length()) {
			Node node = top;
			int end = -1;
			String value = null;
			for (int j = i; j < text.length() && node.next != null; j++) {
				node = node.next.get(text.charAt(j));
				if (node == null)
					break;
				if (node.value != null) {
					end = j;
					value = node.value;
				}
			}
			if (end == -1) {
				i++;
			} else {
				result.add(new Result(i, end, value));
				i = end + 1;
			}
		}
		return result;
	}
}

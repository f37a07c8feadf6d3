package com.calmetor.lea.util.data;

/**
 * Mutable int holder, so a callee can set a value its caller sees.
 */
public class uInteger {
	public int value;

	public uInteger(int val) {
		value = val;
	}

	public void set(int val) {
		value = val;
	}

}

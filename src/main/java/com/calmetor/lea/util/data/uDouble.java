package com.calmetor.lea.util.data;

/**
 * Mutable double holder, so a callee can set a value its caller sees.
 */
public class uDouble {
	public double value;

	public uDouble(double val) {
		value = val;
	}

	public void set(double val) {
		value = val;
	}
}

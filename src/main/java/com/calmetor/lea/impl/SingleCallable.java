/*
 * Base for tasks that produce a ResultInfo from either raw text or an already built Sentence. Each
 * setSource overload clears the other input, so a subclass's call() can tell which one was given
 * by which is null.
 */
package com.calmetor.lea.impl;

import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Sentence;

import java.util.concurrent.Callable;

public abstract class SingleCallable implements Callable<ResultInfo> {
	protected String SourceString = null;
	protected Sentence sent = null;
	protected int id;
	protected double prob = 0.0;

	protected int ThreadNum = 1;

	public void setThreadNum(int ThreadNum) {
		this.ThreadNum = ThreadNum;
	}

	public void setSource(String input, int id) {
		this.SourceString = input;
		this.sent = null;
		this.id = id;
	}

	public void setSource(Sentence sent, int id) {
		this.SourceString = null;
		this.sent = sent;
		this.id = id;
	}

	public double getProb() {
		return prob;
	}

}

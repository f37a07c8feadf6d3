/*
 * Pairs a worker thread number with the sentence it produced and a score; the number is fixed at
 * construction, the score starts at 0.0, and the sentence may be null until set.
 */
package com.calmetor.lea.api.common;

import com.calmetor.lea.api.util.Tag.Sentence;

public class ResultInfo {
	private final int ThreadNum;
	private double score;
	private Sentence Result;
	
	public ResultInfo(int ThreadNum) {
		this.ThreadNum = ThreadNum;
	}
	
	public ResultInfo(int ThreadNum, Sentence Result) {
		this.ThreadNum = ThreadNum;
		this.Result = Result;
	}	
	
	public void setScore(double score) {
		this.score = score;
	}
	
	public void setSentence(Sentence sent) {
		this.Result = sent;
	}
	
	public int getThreadNum() {
		return ThreadNum;
	}
	
	public Sentence getResult() {
		return Result;
	}
	
	public double getScore() {
		return score;
	}
}

/*
 * Serializable triple of a word, a double strength and an int polarity, all set by the single
 * constructor.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;

public class SentiWord implements Serializable{
	private static final long serialVersionUID = 4296282236222775344L;
	
	public String sentiword;
	public double strength;
	public int polarity;
	
	public SentiWord(String senti, double strength, int polarity){
		this.sentiword = senti;
		this.strength = strength;
		this.polarity = polarity;
	}
	/**
	 * Joins the fields with "|", so strength 0.5 and polarity 1 end the string as |0.5|1.
	 */
	@Override
	public String toString(){
		return sentiword + "|" + strength + "|" + polarity;
	}
}

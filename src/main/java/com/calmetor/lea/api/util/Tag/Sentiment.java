/*
 * Serializable result holding Aspect entries, a list of sentiment words, a score and a polarity;
 * both lists start empty while score and polarity start at 0.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sentiment implements Serializable{
	private static final long serialVersionUID = -7577560566883256395L;
	
	public List<Aspect> aspects;
	public List<String> sentiword; //감성어
	public double score;
	public int polarity;
	
	public Sentiment(){
		aspects = new ArrayList<Aspect>();
		sentiword = new ArrayList<String>();
	}
}

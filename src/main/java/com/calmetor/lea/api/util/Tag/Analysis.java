/*
 * Serializable container for a text and its list of Sentence results; toString prints only the
 * sentence list and leaves out text.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Analysis implements Serializable{
	private static final long serialVersionUID = 2011937916624960048L;
	
	public String text;
	public List<Sentence> sentence;
	
	public Analysis(){
		sentence = new ArrayList<Sentence>();
	}
	@Override
	public String toString(){
		return sentence.toString();
	}
}

/*
 * Serializable holder of one sentence's text, its lists of Morph, Word, Dependency and NamedEntity
 * entries, and a Sentiment in sa.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sentence implements Serializable{
	private static final long serialVersionUID = -3288155907257854343L;
	public int id;
	public String text;
	public List<Morph> morp;
	public List<Morph> morp_r;
	public List<Word> word;
	public List<Word> word_r;
	public List<Dependency> dependency;
	public Sentiment sa;
	public List<NamedEntity> ne;
	
	public Sentence(){
		// id starts at -1 rather than 0; every list starts empty, while text and sa stay null.
		id = -1;
		morp = new ArrayList<Morph>();
		morp_r = new ArrayList<Morph>();
		word = new ArrayList<Word>();
		word_r = new ArrayList<Word>();
		dependency = new ArrayList<Dependency>();
		ne = new ArrayList<NamedEntity>();
	}
	
	@Override
	public String toString(){
		// Leaves out id, morp_r and word_r; a null text or sa prints as "null".
		return text + ";" + morp + ";" + word + ";" + ne + ";" + dependency + ";" + sa;
	}
}

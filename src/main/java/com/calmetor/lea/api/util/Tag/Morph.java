/*
 * Serializable record of id, lemma and type, with a semicolon-joined toString and a static copy
 * helper.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;

public class Morph  implements Serializable{
	private static final long serialVersionUID = 5666828171680306596L;
	
	public int id;
	public String lemma;
	public String type;
	
	public Morph(){}
	
	/**
	 * Leaves id at 0.
	 */
	public Morph(String lemma, String type){
		this.lemma = lemma;
		this.type = type;
	}
	
	public Morph(int id, String lemma, String type){
		this.id = id;
		this.lemma = lemma;
		this.type = type;
	}
	
	public String toString(){
		return id + ";" + lemma + ";" + type;
	}
	
	/**
	 * Returns a new Morph with the same id, lemma and type; a null argument throws
	 * NullPointerException.
	 */
	static public Morph copy(Morph morph) {
		return new Morph(morph.id, morph.lemma, morph.type);
	}
}

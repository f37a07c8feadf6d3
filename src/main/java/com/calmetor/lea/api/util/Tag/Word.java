/*
 * Serializable token record with id, text, tagged_text and begin and end offsets; toString joins
 * all five with semicolons.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;

public class Word implements Serializable{
	private static final long serialVersionUID = -981337724424832779L;
	
	public int id;
	public String text;
	public String tagged_text;
	public int begin;
	public int end;
	
	public Word(){
		
	}
	
	/**
	 * id, begin and end stay 0.
	 */
	public Word(String text, String tagged_text){
		this.text = text;
		this.tagged_text = tagged_text;
	}
	
	@Override
	public String toString(){
		return id + ";" + text + ";" + tagged_text + ";" + begin + ";" + end;
	}
}

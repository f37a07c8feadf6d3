/*
 * Serializable pairing of a Word in wd with a list of Morph tags, plus a static helper that
 * deep-copies a list of them.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TermInfo implements Serializable{
	private static final long serialVersionUID = -43760081553994360L;
	
	public Word wd;
	public List<Morph> taglist;
	
	public TermInfo(){
		taglist = new ArrayList<Morph>();
	}
	@Override
	public String toString(){
		return taglist.toString();
	}
	
	/**
	 * Builds new TermInfo, Word and Morph objects so changes to the copy leave source untouched;
	 * each copied Word keeps only text and tagged_text, so its id, begin and end are 0. A null
	 * source or an element with null wd throws NullPointerException.
	 */
	static public List<TermInfo> deepCopy(List<TermInfo> source) {
		List<TermInfo> target = new ArrayList<TermInfo>();
		
		for (TermInfo tinfo : source) {
			TermInfo new_ti = new TermInfo();
			new_ti.wd = new Word(tinfo.wd.text, tinfo.wd.tagged_text);
			for (Morph mp : tinfo.taglist) {
				new_ti.taglist.add(new Morph(mp.id, mp.lemma, mp.type));
			}
			
			target.add(new_ti);
		}
		
		return target;
	}
}

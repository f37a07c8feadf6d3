/*
 * Serializable record of one dependency entry with id, head, text, label and an integer list mod;
 * the constructor creates mod empty so callers can add to it at once.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dependency implements Serializable{
	private static final long serialVersionUID = -7524299171524765640L;
	
	public int id;
	public int head;
	public String text;
	public String label;
	public List<Integer> mod;
	
	public Dependency(){
		mod = new ArrayList<Integer>();
	}
	
	@Override
	public String toString(){
		return id + ";" + text + ";" + head + ";" + label + ";" + mod;
	}
}

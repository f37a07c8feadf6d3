/*
 * Serializable record with no constructor, so id, sp and ep start at 0; toString prints id, tag,
 * text, sp and ep in that order, not field order.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;

public class NamedEntity implements Serializable{
	private static final long serialVersionUID = -1791941426680925878L;
	
	public int id;
	public int sp;
	public int ep;
	public String tag;
	public String text;
	
	@Override
	public String toString(){
		return id + ";" + tag + ";" + text + ";" + sp + ";" + ep;
	}
}

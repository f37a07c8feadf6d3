/*
 * Serializable id, text and tag triple; toString renders id 3, text "a" and tag "b" as 3:a/b.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;

public class SimpleTagInfo implements Serializable{
	private static final long serialVersionUID = -6504814880534935715L;
	
	public int id;
	public String text;
	public String tag;
	
	public SimpleTagInfo(int id, String text, String tag) {
		this.id = id;
		this.text = text;
		this.tag = tag;
	}
	
	public String toString(){
		return id + ":" + text + "/" + tag ;
	}
}

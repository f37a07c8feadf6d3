/*
 * Serializable pairing of a list of SimpleTagInfo entries under aspect with one SimpleTagInfo
 * opinion, which stays null until assigned.
 */
package com.calmetor.lea.api.util.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Aspect implements Serializable{
	private static final long serialVersionUID = 8666523701430617212L;
	
	public List<SimpleTagInfo> aspect;
	public SimpleTagInfo opinion;
	
	public Aspect(){
		aspect = new ArrayList<SimpleTagInfo>();
	}
}

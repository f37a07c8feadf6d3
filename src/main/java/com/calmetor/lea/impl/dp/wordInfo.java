/*
 * One word's row before parsing, ppos holding its tagged tokens; toString joins fields with ";",
 * so id "1", three "_" and ppos {"a","b"} give "1;_;_;_;[a;b;]".
 */
package com.calmetor.lea.impl.dp;

public class wordInfo {

	public String id ;
	public String head ;
	public String deprel ;
	public String gpos ;
	public String[] ppos ;
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		
		buf.append(this.id).append(';');
		buf.append(this.head).append(';');
		buf.append(this.deprel).append(';');
		buf.append(this.gpos).append(';');
		buf.append("[");
		
		for(String pos : this.ppos)
		{
			buf.append(pos).append(';');
		}
		
		buf.append("]");
		
		return buf.toString(); 
	}
}

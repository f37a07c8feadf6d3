/*
 * Per-token fields; id and head default to -1 and every string field to an empty string.
 */
package com.calmetor.lea.impl.dp;

public class word_t {

	public int id = -1;

	public String form = "";
	public String form2 = "";
	public String lemma = "";
	public String gpostag = "";
	public String ppostag = "";
	public String split_form = "";
	public String split_lemma = "";
	public String split_postag = "";
	public int head = -1;
	public String dep_label = "";
}

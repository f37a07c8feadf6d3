/*
 * Rewrites NE training text so that tags whose label contains ":CO_" are replaced by their bare
 * text, while other tags are left alone. rewriteTrainData trims each line, drops empty ones and
 * passes the rest through convertCoTag. convertCoTag scans for '<' and swaps a whole
 * "<text:CO_...>" span for its text. Every replacement is also printed to stdout.
 */
package com.calmetor.lea.ne.test.justTest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class findCoTagToNormal {
	
	/**
	 * Counts ':' and '<' strictly between sp and ep, so the ':' at sp itself is excluded. Two or
	 * more means another tag or separator lies inside the span, and the span is not treated as a
	 * single CO tag.
	 */
	private boolean hasTag(String line, int sp, int ep){
		int find = 0;
		for(int i=sp+1; i<ep; i++){
			char ch = line.charAt(i);
			if(ch == ':' || ch == '<') {
				find++;
			}
		}
		if(find >=2) return true;
		return false;
	}
	
	public String convertCoTag(String line){
		// Lines without ":CO_" are returned unchanged, without scanning.
		if(line.indexOf(":CO_") == -1) return line; //fail safe
		StringBuilder buf = new StringBuilder();
		
		int mx = line.length();
		for(int i=0; i<mx; i++){
			char ch = line.charAt(i);
			if(ch == '<'){
				int endoffset = line.indexOf('>', i);
				// The search starts at i, so ":CO_" may belong to a later tag; the tagoffset <
				// endoffset and hasTag checks reject that case.
				int tagoffset = line.indexOf(":CO_", i);
				if(endoffset != -1 && tagoffset != -1 
						&& !hasTag(line, tagoffset, endoffset) && tagoffset < endoffset){
					// Example: "<Seoul:CO_CITY>" gives "Seoul". i is set to the '>' so the loop
					// resumes right after the tag.
					String tStr = line.substring(i+1, tagoffset);
					System.out.println(line.substring(i, endoffset+1)+" => "+tStr);
					buf.append(tStr);
					i=endoffset;	
				}else{
					// Any '<' that does not open a qualifying CO tag is copied as-is, keeping
					// other tags intact.
					buf.append(ch);
				}
				
				
			}else{
				buf.append(ch);
			}			
		}		
		return buf.toString();		
	}
	
	public void rewriteTrainData(String input, String output) throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), "UTF-8"));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), "UTF-8"));

		String line = null;
		while((line = reader.readLine()) != null){
			line = line.trim();
			if(line.length() == 0)continue;
			String convStr = convertCoTag(line);	
			writer.write(convStr);
			writer.write("\n");
		}

		reader.close();
		writer.close();
	}	
	
	public static void main(String args[]) throws Exception {
		findCoTagToNormal runner = new findCoTagToNormal();
		String input = "E:\\WORK_HOME\\WORK_IN2_RECENT\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\NeEtriDataForTrain.txt";
		String output = "E:\\WORK_HOME\\WORK_IN2_RECENT\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\NeEtriDataForTrain_omitCO.txt";
		runner.rewriteTrainData(input, output);
	}
}

/*
 * Interactive console check of the parser: loads it from the resource directory, prints the tagged
 * result of each input line, stops on "exit" or end of input, then closes it.
 */
package com.calmetor.lea.dp.train;

import com.calmetor.lea.api.DParser;
import com.calmetor.lea.api.common.EnvParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class D4_Test {

	

	public static void main(String[] args) throws Exception {
		
		DParser tagger = new DParser();
		tagger.init("../data/rsc", EnvParser.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = null;
		
		System.out.print("input>");
		while( (line=in.readLine()) != null)
		{
			if(line.equalsIgnoreCase("exit")) break;
			
			System.out.println(tagger.getTaggedString(line));
			System.out.print("input>");
		}
		
		tagger.close();
	}

}

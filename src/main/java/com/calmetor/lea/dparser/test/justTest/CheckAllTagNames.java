/*
 * Collects the distinct tags in the third tab-separated field of a training file read as EUC-KR,
 * and prints them in three groups: whole tags, the part before the first underscore, and the part
 * after it. Lines without exactly five fields are skipped silently.
 */
package com.calmetor.lea.dparser.test.justTest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

public class CheckAllTagNames {

	
	public static void main(String[] args) throws Exception {
		
		HashSet<String> AllTag = new HashSet<String>();
		HashSet<String> firstTag = new HashSet<String>();
		HashSet<String> secondTag = new HashSet<String>();
		
		String fileName = "E:\\WORK_HOME\\WORK_PYTHON\\Depparser\\data\\sejong.ppos.train.data";
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), "euc-kr"));
		
		String line =null;
		while ( (line = reader.readLine()) != null) {
			String []sp = line.split("\t");
			if (sp.length != 5)
				continue;
			
			String gTag = sp[2];
			AllTag.add(gTag);
			
			// Only tags that split into exactly two parts add a second part, so "A_B" records "A"
			// and "B" while "A_B_C" records only "A".
			sp = gTag.split("\\_");
			
			firstTag.add(sp[0]);
			
			if (sp.length == 2)
				secondTag.add(sp[1]);
		}
		
		System.out.println("All Tag ");
		
		for (String tag : AllTag) {
			System.out.println("\t"+tag);
		}
		
		System.out.println("\n");
		System.out.println("first Tag ");
		
		for (String tag : firstTag) {
			System.out.println("\t"+tag);
		}
		
		System.out.println("\n");
		System.out.println("second Tag ");
		
		for (String tag : secondTag) {
			System.out.println("\t"+tag);
		}
		
		System.out.println("\n");
		
		reader.close();
	}

}

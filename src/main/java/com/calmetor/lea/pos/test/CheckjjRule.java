/*
 * Reads every file in a directory as lines of JSON news records, tags each record's content with
 * the POS tagger, and writes each resulting sentence's word list on its own line of a single UTF-8
 * output file. validate initialises the tagger from a fixed resource path before any tagging, and
 * closes the writer and tagger only after every input file is processed. main supplies fixed input
 * and output paths.
 */
package com.calmetor.lea.pos.test;

import com.google.gson.Gson;
import com.calmetor.lea.api.PosTagger;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Sentence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Set;

public class CheckjjRule {	
	/**
	 * Gson fills these public fields by matching JSON keys to the field names, so renaming a field
	 * stops it being read; validate uses only content.
	 */
	public class NewsDataInput {
		public String source_uri;
		public String title;
		public String published;
		public String content;
		public Set<String> service_type;
		public Set<String> author;
		public String convert_date;
	}
	
	public void validate(String inputPath, String outputFile) throws Exception{
		PosTagger tagger = new PosTagger();
		tagger.init("../data/rsc", EnvPos.class);
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));

		File pf = new File(inputPath);
		Gson gson = new Gson();
		
		for (File cf : pf.listFiles()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cf), "UTF-8"));
			String line = null;
						
			// each line is one JSON news record
			while ((line = reader.readLine()) != null) {
				NewsDataInput ninfo = gson.fromJson(line, NewsDataInput.class);
				Analysis anal = tagger.getTaggedObject(ninfo.content);
				
				for (Sentence sent : anal.sentence) {
					// Writes the string form of the sentence's word collection, so the line format
					// is whatever that type's toString produces.
					writer.write(sent.word.toString());
					writer.write("\n");
				}
			}
			reader.close();
		}
		writer.close();
		tagger.close();
	}
	
	public static void main(String[] args) throws Exception{
		CheckjjRule runner = new CheckjjRule();
		
		
		String inputPath = "/data/lea_test/NEWS";
		String outputFile = "/data/lea_test/out.txt";
		
		runner.validate(inputPath, outputFile);
	}	
}

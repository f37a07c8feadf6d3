/*
 * Tags a UTF-8 text file line by line and writes one tab-separated row per sentence holding the
 * sentence text, its noun lemmas and its tagged words. The tagger is created in the constructor
 * but must get its resources through init before extract runs, and close releases it afterwards;
 * main calls the three in that order using command-line arguments. extract hands each tagged line
 * to printableResult, which builds the columns, and write emits them.
 */
package com.calmetor.lea.pos.test;

import com.calmetor.lea.api.PosTagger;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Word;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ExtractNounFromFile {
	private final PosTagger tagger;
	
	public ExtractNounFromFile() {
		tagger = new PosTagger();
	}
	
	public void init(String iniPath) throws Exception {
		tagger.init(iniPath, EnvPos.class);
	}
	
	public void close() throws Exception{
		if (tagger != null) tagger.close();
	}
		
	public void extract(String inputFile, String outputFile) throws Exception {
		BufferedReader reader  = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "UTF-8"));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
		
		String line = null;
		while((line=reader.readLine())!=null) {
			// Tabs and em spaces become plain spaces so they cannot break the tab-separated
			// columns; a line left empty after trimming is skipped without tagging.
			line = line.replace('\t', ' ').replace('\u2003', ' ').trim();
			if (line.length() == 0) continue;
			
			Analysis result = tagger.getTaggedObject(line);
			
			List<List<String>> printString = printableResult(result);
			write(writer, printString);
		}		
		writer.close();
		reader.close();
	}

	private void write(BufferedWriter writer, List<List<String>> printString) throws Exception {		
		for (List<String> cols : printString) {
			for (String col : cols) {
				// Every column is followed by a tab, including the last, so a row reads
				// "text\tnouns\tmorphs\t\n".
				col = col.replace('\t', ' ');
				writer.write(col);
				writer.write("\t");
			}
			writer.write("\n");
		}
	}

	private List<List<String>> printableResult(Analysis result) {
		List<List<String>>  printString = new ArrayList<List<String>>();
		
		String text = null;
		for (Sentence sent : result.sentence) {
			text = sent.text;
					
			StringBuilder Nouns = new StringBuilder();
			StringBuilder morphs = new StringBuilder();
			for (Word word : sent.word) {
				// Tagged words are joined with single spaces, leaving one trailing space.
				morphs.append(word.tagged_text).append(' ');
			}
			
			for (Morph morph : sent.morp) {
				// Any morpheme type with the "NN" prefix counts as a noun; its lemma is added with
				// a trailing space.
				if (morph.type.startsWith("NN")) {
					Nouns.append(morph.lemma).append(' ');
				}
			}
			
			// columns: sentence text, nouns, tagged words
			List<String> sentInfo = new ArrayList<String>();
			sentInfo.add(text);
			sentInfo.add(Nouns.toString());
			sentInfo.add(morphs.toString());
			
			printString.add(sentInfo);
		}
			
		return printString;
	}
	
	public static void main(String[] args) throws Exception{
		ExtractNounFromFile runner = new ExtractNounFromFile();
		
		// Fewer than three arguments prints the usage line and exits with status -1 before the
		// tagger is initialised.
		if (args.length < 3) {
			System.out.println("USE resource inputtext outputtext");
			System.exit(-1);
		}
		else {
			runner.init(args[0]);
			runner.extract(args[1], args[2]);
			runner.close();
		}		
	}
}

/*
 * Checks the POS tagger against news documents stored in Lucene indexes under a fixed directory.
 * main opens each index, splits each document's title and content into sentences with
 * SplitSentence, and passes each piece to check. check tags it and compares the joined word texts,
 * the joined morpheme lemmas and the source with FeatureMaker.SplitSet characters removed. Any
 * mismatch prints the strings and ends the process; otherwise main reports time, character count
 * and speed every 1000 documents and after each index.
 */
package com.calmetor.lea.pos.test;

import com.calmetor.lea.api.PosTagger;
import com.calmetor.lea.api.SingleRunner;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Word;
import com.calmetor.lea.impl.pos.FeatureMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

public class bulkTestforValidation {
	public static void check(PosTagger tagger, String Source) {
		Analysis anal = tagger.getTaggedObject(Source);
		StringBuilder sbuf = new StringBuilder();
		// Builds the expected surface text by dropping each character of the source that is in
		// FeatureMaker.SplitSet.
		for (int i=0; i < Source.length(); i++) {
			char ch = Source.charAt(i);
			if (FeatureMaker.SplitSet.contains(ch)) continue;
			sbuf.append(ch);
		}
				
		StringBuilder mbuf = new StringBuilder();
		StringBuilder wbuf = new StringBuilder();
		for (Sentence sent : anal.sentence) {
			for (Word word : sent.word) {
				wbuf.append(word.text);
			}
			for (Morph morp : sent.morp) {
				mbuf.append(morp.lemma);
			}
		}
		// First requirement: the joined word texts must equal the joined lemmas; on mismatch the
		// source and both strings are printed and the JVM exits with status -1.
		if (!wbuf.toString().equals(mbuf.toString())) {
			System.out.println(Source);	
			System.out.println(wbuf);
			System.out.println(mbuf);
			System.exit(-1);
		}
		// Second requirement: the joined word texts must equal the source with SplitSet characters
		// removed.
		if (!wbuf.toString().equals(sbuf.toString())) {
			System.out.println(Source);	
			System.out.println(wbuf);
			System.out.println(sbuf);
			System.exit(-1);
		}
		
	}
	
	// splits at the separators found by SingleRunner.indexOf, skipping empty pieces and the trailing remainder
	public static List<String> SplitSentence(String Source){
		List<String> SentList = new ArrayList<String>();
		
		int sp = 0;
		int ep = -1;
		while ((ep = SingleRunner.indexOf(Source, ep+1))>-1) {
			// With separators at 3 and 4 in a 10-character source, 0..3 is added, then ep=4 equals
			// sp=4 so that empty piece is skipped and sp becomes 5.
			if (sp == ep) {
				sp = ep+1;
				continue;
			}
			String tStr = Source.substring(sp, ep);
			SentList.add(tStr);
			sp = ep + 1;
		}
		
		return SentList;
	}
	

	
	public static void main(String[] args) throws Exception {
		
		PosTagger tagger = new PosTagger();
		tagger.init("../data/rsc", EnvPos.class);		
		
		File f = new File("/media/testuser/NEWS_INDEX_BACKUP");
		
		int dnum = 0;
		for (File cf : f.listFiles()) {
			System.out.println("Check Start ... "+ cf);
			IndexReader reader = DirectoryReader.open(FSDirectory.open(cf));
			int mx = reader.maxDoc();
			System.out.println("Contain Document Count = "+mx);
			
			long time=0;
			long totalChar = 0;
			for (int di=0; di < mx; di++) {
				dnum++;
				
				Document doc = reader.document(di);		
				String title = doc.get("title");
				String content = doc.get("content");
				
				// A document with neither field still counts in dnum but is neither timed nor
				// checked.
				if (title==null && content == null) continue;
				
				
				
				
				// Only splitting, tagging and checking are timed; reading the document from the
				// index is outside the measured span.
				long s_time = System.currentTimeMillis();
				if (title != null) {					
					List<String> SentList = SplitSentence(title);
					for (String sent : SentList) {
						totalChar+=sent.length();
						check(tagger, sent);
					}
				}	
				
				if (content != null ) {
					List<String> SentList = SplitSentence(content);
					for (String sent : SentList) {
						totalChar+=sent.length();
						check(tagger, sent);
					}
				}				
				long e_time = System.currentTimeMillis();

				time = time + (e_time - s_time);
				 
				// dnum runs across all indexes, so the report fires every 1000 documents overall,
				// while time and totalChar restart for each index.
				if (dnum % 1000 == 0) {
					System.out.println("Vaildation Check ..." + dnum);
					// Speed is characters per millisecond; e.g. 600,000 characters in 3,000 ms
					// prints 200.
					System.out.println("Total Spend Time = "+time + " Total Character = " + totalChar + " Speed = "+(int)((double)totalChar / time)+"byte/msec");
				}
			}
			System.out.println("Total Spend Time = "+time + " Total Character = " + totalChar+ " Speed = "+(int)((double)totalChar / time)+"byte/msec");
			reader.close();

		}
		tagger.close();
	}
}

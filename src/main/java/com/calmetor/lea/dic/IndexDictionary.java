/*
 * Builds an on-disk Lucene index from a space-separated two-column dictionary. The first column
 * becomes an exact-match term, and the second column can be read back from the matching document.
 * main indexes a fixed bigram file into a fixed directory.
 */
package com.calmetor.lea.dic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class IndexDictionary {
	
	public void indexBigramDictionary(String BigramDic, String IndexName) throws Exception	{
		
		IndexWriterConfig Config = new IndexWriterConfig(Version.LUCENE_4_10_2, new WhitespaceAnalyzer());
		FSDirectory dir = FSDirectory.open(new File(IndexName));
		IndexWriter writer = new IndexWriter(dir, Config);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(BigramDic),"UTF-8"));

		String line = null;
		int dnum = 0;
		while((line = reader.readLine()) != null)
		{
			// Lines must split into exactly two fields, "word code". Any other count is reported
			// and skipped and does not add to dnum.
			String[] sp = line.split(" ");
			if(sp.length != 2)
			{
				System.out.println("Error in "+line);
				continue;
			}
			Document doc = new Document();
			// StringField indexes the whole lemma as one untokenized term without storing it,
			// while CODE is stored but not searchable.
			doc.add(new StringField("LEMMA", sp[0], Field.Store.NO));
			doc.add(new StoredField("CODE", sp[1]));
			writer.addDocument(doc);
			dnum++;
			if(dnum % 1000 == 0)
				System.out.println("Add Term "+dnum);
		}
		writer.commit();
		// Merging down to one segment after the commit leaves readers a single-segment index.
		writer.forceMerge(1);
		writer.close();
		dir.close();
		reader.close();
		System.out.println("Total "+dnum+" Term Index Complete!");
	}
	
	public static void main(String[] args) throws Exception
	{
		IndexDictionary runner = new IndexDictionary();
		runner.indexBigramDictionary("../data/rsc/bigram.korean.freq.txt","../data/rsc/BIGRAM_KOR");
	}

}

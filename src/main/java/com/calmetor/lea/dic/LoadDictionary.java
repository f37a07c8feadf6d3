/*
 * Times two ways of looking up every key of a space-separated two-column dictionary. One goes
 * through the Lucene index copied into memory; the other goes through a HashMap filled from the
 * file. Each method prints its load time, lookup count and total search time and discards the
 * looked-up values. main runs only the map variant.
 */
package com.calmetor.lea.dic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.store.RAMDirectory;

public class LoadDictionary {
	
	public void LoadBigramDictionary(String IndexName, String DicFile) throws Exception	{
		long time = System.currentTimeMillis();
		FSDirectory fsdir = FSDirectory.open(new File(IndexName));
		// Copying the whole index into a RAMDirectory makes later searches run from memory, so the
		// file directory can be closed right away.
		RAMDirectory ramdir = new RAMDirectory(fsdir,IOContext.READONCE);
		fsdir.close();
		DirectoryReader reader = DirectoryReader.open(ramdir);
		IndexSearcher searcher = new IndexSearcher(reader);
		System.out.println("Load Complete "+(System.currentTimeMillis()-time));
		BufferedReader freader = new BufferedReader(new InputStreamReader(new FileInputStream(DicFile),"UTF-8"));
		String line = null;
		int dnum = 0;
		
		time = System.currentTimeMillis();
		// Restricts the stored fields loaded for each hit to CODE.
		Set<String> Field = new HashSet<String>();
		Field.add("CODE");
		while((line = freader.readLine()) != null)
		{
			String[] sp = line.split(" ");
			if(sp.length != 2)
			{
				System.out.println("Error in "+line);
				continue;
			}
			String key = sp[0];
			// Every key in DicFile must be present in the index, because only scoreDocs[0] of the
			// single requested hit is read.
			TopDocs td = searcher.search(new TermQuery(new Term("LEMMA", key)), 1);
			searcher.doc(td.scoreDocs[0].doc, Field).get("CODE");
			dnum++;
		}
		System.out.println("total entry "+dnum);
		System.out.println("Search Time = "+(System.currentTimeMillis()-time));
		reader.close();
		ramdir.close();
		freader.close();
	}
	
	public void LoadBigramDirectoryFromMap(String FileName) throws Exception
	{
		System.out.println("Load Start");
		long time = System.currentTimeMillis();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName),"UTF-8"));
		// The large initial capacity lets a big dictionary load without repeated rehashing.
		Map<String, Integer> map = new HashMap<String, Integer>(10000000);
		String line = null;
		while((line = reader.readLine()) != null)
		{
			String[] sp = line.split(" ");
			if(sp.length != 2)
			{
				System.out.println("Error in "+line);
				continue;
			}
			String key = sp[0];
			// The second column must parse as an int; a key that repeats keeps the value from its
			// last line.
			int value = Integer.parseInt(sp[1]);
			map.put(key, value);
		}
		reader.close();
		System.out.println("Load Compelte "+(System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		int dnum = 0;
		// The same file is read a second time so that every lookup uses a key already put into the
		// map.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName),"UTF-8"));
		while((line = reader.readLine()) != null)
		{
			String[] sp = line.split(" ");
			if(sp.length != 2)
			{
				System.out.println("Error in "+line);
				continue;
			}
			String key = sp[0];
			map.get(key);
			dnum++;
		}
		System.out.println("total entry "+dnum);
		System.out.println("Search Time = "+(System.currentTimeMillis()-time));
		reader.close();
	}
	
	
	
	public static void main(String[] args) throws Exception
	{
		LoadDictionary runner = new LoadDictionary();
		runner.LoadBigramDirectoryFromMap("../data/rsc/bigram.korean.freq.txt");
	}

}

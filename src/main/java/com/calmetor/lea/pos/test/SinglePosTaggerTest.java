/*
 * Holds two manual checks of the POS tagger. SingleTest initialises a tagger from a fixed resource
 * path, tags one fixed sentence and prints each sentence's word list. Multitest loads a training
 * text file into memory, then for each model file and each iteration builds a fresh tagger with
 * explicit dictionary and rule settings, tags every line and prints throughput. main runs only
 * SingleTest.
 */
package com.calmetor.lea.pos.test;

import com.calmetor.lea.api.PosTagger;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Sentence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SinglePosTaggerTest {
	public void SingleTest() throws Exception{		
		PosTagger tagger = new PosTagger();
		
		tagger.init("../data/rsc", EnvPos.class);
		Analysis result;
		int dnum = 0;
		long time1 = System.currentTimeMillis();
		
		
		String line=null;
		line = "\ub2ec\ub7ec/\uc5d4\uc740 \ud558\ub77d\uc138\uc774\ub2e4.";
		result = tagger.getTaggedObject(line);
		
		for (Sentence sent : result.sentence) {
			System.out.println(sent.word.toString());
		}
		
		dnum++;
		
		long endTime = System.currentTimeMillis() - time1;
		
		tagger.close();
	}
	
	public void Multitest(String Modelfile, int iterCount) throws Exception {
		String[] modelFile = new String[] {"POS_T16.bin","POS_T25.bin","POS_T44.bin"};
		// A non-null argument replaces the three default model names with just that one.
		if (Modelfile != null) {
			modelFile = new String[] { Modelfile};
		}
		
		
		
		String FileName = "../data/train/etri_tagged.raw.txt";
		File inf = new File(FileName);
		// The file size in bytes is the numerator of the throughput figure.
		long sbyte = inf.length();
		ArrayList<String> listData = new ArrayList<String>();
		
		BufferedReader reader  = new BufferedReader(new InputStreamReader(new FileInputStream(FileName), "UTF-8"));
		String line = null;
		while((line=reader.readLine())!=null) {
			listData.add(line);
		}		
		reader.close();
		
		
		// One settings object serves every run; only ModelName changes before each init.
		EnvPos params = new EnvPos("../data/rsc");		
		params.NounDicName = "dic.txt";
		params.NeDicName = "ne_dic4pos.txt";
		params.PreAnalysisName = "preanalysis.txt";
		params.Morph_rule = "morph_rule.txt";
		params.Morph_rule_lp = "morph_rule_lp.txt";
		params.useRestoreMorpheme = true;
			
		
		for (int m=0; m < modelFile.length; m++) {
			for (int i=0; i < iterCount; i++) {
				PosTagger tagger = new PosTagger();
				
				params.ModelName = modelFile[m];
				tagger.init(params);
				
				int dnum = 0;
				// Timing starts after init, so model and dictionary loading are not counted.
				long time1 = System.currentTimeMillis();
				
				for (int j = 0 ; j < listData.size(); j++) {
					tagger.getTaggedString(listData.get(j));
					dnum++;
				}
				
				
				
				long endTime = System.currentTimeMillis() - time1;
				// Prints model name, bytes per millisecond, line count and elapsed milliseconds,
				// tab-separated; e.g. a 5,000,000-byte file tagged in 2,500 ms prints 2000.
				System.out.println(modelFile[m] + "\t"+(int)((double)sbyte/endTime) +"\t"+dnum+"\t"+endTime);
				
				tagger.close();
			}
		}
	}
	
	public static void main(String[] args) throws Exception{
		SinglePosTaggerTest runner = new SinglePosTaggerTest();
		
		runner.SingleTest();
	}	
}

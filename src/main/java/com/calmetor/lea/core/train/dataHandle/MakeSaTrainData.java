/*
 * Turns a tab-separated file of labelled sentences into sentiment training data. init builds the
 * dependency parser with its part-of-speech tagger and the sentiment resource manager.
 * MakeTrainData then parses each sentence and writes the features FeatureMaker derives from it.
 * init must run first, because MakeTrainData and PosAndParseData read the fields it sets.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.impl.sa.FeatureMaker;
import com.calmetor.lea.impl.sa.SaFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class MakeSaTrainData {

	/**
	 * Sentiment resources built from the dictionary and pattern file names given to init, handed
	 * to the FeatureMaker that each MakeTrainData call creates.
	 */
	SaResourceManager manager;
	
	Dparser Parser;
	
	/**
	 * 감성사전, 패턴사전 파일명을 추가해 주세요!!
	 * @param SentiDicFileName
	 * @param SentiPatternFileName
	 * @param ResourcePath
	 * @throws Exception
	 */
	public void init(String SentiDicFileName, String SentiPatternFileName, String ResourcePath) throws Exception
	{

		//리소스 관리자 선언...
		EnvParser   ParserParams = new EnvParser(ResourcePath);
		EnvPos      PosParams    = new EnvPos   (ResourcePath);
		
		PosResourceManager PosResource = PosResourceManager.getinstance(PosParams);
		DpResourceManager DpResource = DpResourceManager.getInstance(ParserParams);
		Parser = new Dparser(ParserParams, DpResource, new Postagger(PosParams,PosResource));
		EnvSa params = new EnvSa();
		params.SentiDicName = SentiDicFileName;
		params.SentiPatternName = SentiPatternFileName;
		manager          = SaResourceManager.getInstance(params);
	}

	/**
	 * 학습용 말뭉치 만들기
	 * 
	 * @param InputFileName 입력 파일
	 * @param OutputFileName 출력 파일
	 * @throws Exception 
	 */
	
	public void MakeTrainData(String InputFileName, String OutputFileName) throws Exception
	{
		FeatureMaker fmake = new FeatureMaker(manager);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(InputFileName),"utf-8"));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(OutputFileName),"UTF-8"));
		String line = null; 
		
		String event = null;
		int sent_i = 0;
		while((line=reader.readLine()) != null)
		{
			String[] sp = line.split("\t");
			// A kept line has exactly one tab, label then sentence: "1\tsome text" gives sp =
			// ["1","some text"], while a line with no tab or a second tab is dropped.
			if(line.isEmpty() || line.charAt(0) == '#' || sp.length != 2) continue;
			
			// Only the label "1" is positive; any other label, such as "0" or "-1", becomes NEG.
			if(sp[0].equals("1")) 
			{
				event = "POS";
			}
			else 
			{
				event = "NEG";
			}
			
			Sentence tObj = PosAndParseData(sp[1]);	
			
			// One header per kept sentence, numbered from 0 by sent_i, which skipped lines do not
			// advance, e.g. "#sent 0 POS <parsed text>".
			writer.write("#sent "+sent_i+" "+event+" "+tObj.text+"\n");
			sent_i++;
			
			List<SaFeature> flist = fmake.FeatureMake(tObj,  null, null);

			for(SaFeature saFeature: flist)
			{
				//comment가 있으면 쓰고
				for(String comment: saFeature.Comment)
				{
					writer.write(comment);
					writer.write("\n");
				}
				
				// Every feature line carries the sentence label, so one sentence yields as many
				// labelled examples as FeatureMaker returns.
				writer.write(event);
				writer.write(" ");
				writer.write(saFeature.Feature.toString());
				writer.write("\n");
			}
			// A blank line closes each sentence block, and flushing here pushes finished blocks
			// out even if a later line throws.
			writer.write("\n");

			writer.flush();
		}
		reader.close();
		writer.close();
		
	}
	
	private Sentence PosAndParseData(String source) throws Exception
	{
		Parser.setSource(source, -1);
		return Parser.call().getResult();
	}
}

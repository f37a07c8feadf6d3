/*
 * Builds training lines for a sentence detection classifier from tab-separated labelled sentences.
 * init must run first: it creates the part-of-speech tagger and the sentiment resource manager.
 * MakeTrainData then uses them, through PosData and FeatureMaker, to tag each sentence and write
 * its features after a TRUE or FALSE label.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.resource.SaResourceManager;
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

public class MakeSaDetectTrainData {
SaResourceManager  manager;
Postagger Tagger;

	public void init(String SentiDicFileName, String SentiPatternFileName, String ResourcePath) throws Exception {
		EnvPos PosParams =new EnvPos(ResourcePath);
		PosResourceManager posResource = PosResourceManager.getinstance(PosParams);
		Tagger=new Postagger(PosParams, posResource);
		EnvSa params = new EnvSa();
		params.SentiDicName = SentiDicFileName;
		params.SentiPatternName = SentiPatternFileName;
		manager = SaResourceManager.getInstance(params);
	}
	
	public void MakeTrainData(String InputFileName, String OutputFileName)
			throws Exception {
		
		FeatureMaker fmake = new FeatureMaker(manager);
		fmake.setMethod(true);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(InputFileName), "utf-8"));

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(OutputFileName), "UTF-8"));
		String line = null;
		String event = null;
		while ((line = reader.readLine()) != null) {
			String[] sp = line.split("\t");
			// Lines that are empty, start with '#' or do not split into exactly two tab-separated
			// fields are skipped; a label field starting with "0" gives FALSE, and any other gives
			// TRUE.
			if(line.isEmpty() || line.charAt(0) == '#' || sp.length != 2) continue;
			
			if (sp[0].startsWith("0"))
				event = "FALSE";
			else 
				event = "TRUE";
			
			Sentence tObj = PosData(sp[1]);
			
			
			List<SaFeature> flist = fmake.FeatureMake(tObj, null, null);
			
			// The label is written before every feature, and each input line ends with a newline
			// and a flush.
			for (SaFeature saFeature : flist) {
				writer.write(event);
				writer.write(saFeature.Feature.toString());
			}
			writer.write("\n");
			writer.flush();
		}
		reader.close();
		writer.close();
	}

	/**
	 * Runs the shared Tagger on one sentence and returns its tagged Sentence.
	 */
	private Sentence PosData(String source)throws Exception {

        Tagger.setSource(source, -1);

        return Tagger.call().getResult();
	}
}

/*
 * Generates dependency-parser feature files for a training set and a test set using the same
 * dictionaries. Built-in relative paths apply unless at least six arguments are given.
 */
package com.calmetor.lea.dp.train;

import com.calmetor.lea.core.train.dataHandle.MakeDParserTrainData;

public class D1_MakeTrainData {

	public static void main(String[] args) throws Exception {
		
		MakeDParserTrainData runner = new MakeDParserTrainData(true, false);
		
		String ClusterDicFile   = "../data/rsc/cluster.kor_phrase.1000.txt";
		String NgramDicFile	    = "../data/rsc/bigram.korean.freq.txt";
		String EmbeddingDicFile = null;
		String SemDicFile       = null;
		String TrainDataFile    = "../data/train/train_data/DP/sejong.ppos2.train.data2.txt";
		String TrainFeatureFile = "../data/train/output/DpTrainDataFeature.txt";
		String TestDataFile     = "../data/train/train_data/DP/sejong.ppos2.test.data2.txt";
		String TestFeatureFile  = "../data/train/output/DpTestDataFeature.txt";
		
		// Argument order: cluster dictionary, n-gram dictionary, train data, train feature output,
		// test data, test feature output. With fewer than six, every default stays, and the
		// embedding and semantic dictionaries are always null.
		if(args.length >= 6)
		{
			ClusterDicFile       = args[0];
			NgramDicFile         = args[1];
			TrainDataFile        = args[2];
			TrainFeatureFile     = args[3];
			TestDataFile	     = args[4];
			TestFeatureFile      = args[5];
			// "null" in any letter case turns the n-gram dictionary off.
			if(NgramDicFile.equalsIgnoreCase("null")) NgramDicFile = null;
		}
		
		//학습말뭉치 생성
		runner.MakeTrainData(TrainDataFile, ClusterDicFile, NgramDicFile, EmbeddingDicFile, SemDicFile, TrainFeatureFile);
		//평가데이터 생성
		runner.MakeTrainData(TestDataFile , ClusterDicFile, NgramDicFile, EmbeddingDicFile, SemDicFile, TestFeatureFile);
	}

}

/*
 * Evaluates a dependency model against a test file, with default paths unless at least five
 * arguments give, in order, the test file, resource path, cluster dictionary, n-gram dictionary
 * and model file.
 */
package com.calmetor.lea.dp.train;

import com.calmetor.lea.util.EvalforDp;

public class D3_Eval {

	public static void main(String[] args) {
		
		EvalforDp runner = new EvalforDp();
		
		String TestDataFile   ="../data/train/train_data/DP/sejong.ppos2.test.data2.txt";
		String ResourcePath   = "../data/rsc";
		String ClusterDicName = "cluster.kor_phrase.1000.txt";
		String EmbeddingDicName = null;
		String NgramDicName = "bigram.korean.freq.txt";
		String SemDicName = null;
		String ModelFile=      "DP_AER_POS_T44.bin";
		if(args.length >= 5)
		{
			TestDataFile= args[0];
			ResourcePath = args[1];
			ClusterDicName = args[2];
			NgramDicName = args[3];
			ModelFile = args[4];
			// "null" in any letter case disables the n-gram dictionary.
			if(NgramDicName.equalsIgnoreCase("null")) NgramDicName = null;
		}
		
		
		try {
			runner.eval(TestDataFile, ResourcePath, ClusterDicName, EmbeddingDicName, NgramDicName, SemDicName, ModelFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

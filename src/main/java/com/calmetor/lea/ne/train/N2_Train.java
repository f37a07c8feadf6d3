/*
 * Trains an NE model with ssvm_tool, using the given arguments or, when there are none, a fixed
 * preset naming the converted ETRI train and test files and the model output path. Training errors
 * are printed rather than rethrown.
 */
package com.calmetor.lea.ne.train;

import com.calmetor.lea.core.train.ssvm_tool;

public class N2_Train {
	public static void main(String args[]) {
		if(args == null || args.length == 0){
			String arg = "--pegasos -c 10000 "+			
				"../data/train/output/NeEtriConvertDataForTrain.txt "+
				"../data/train/output/NeEtriConvertDataForTest.txt "+
				"--binary "+
				"--hash=2000001 --buf=10 -i 200 --period=30 -m ../data/rsc/NE_T15_POS_T44_ETRI_omitCO_addDic.bin";
			args = arg.split(" ");
		}
	  	
		ssvm_tool runner = new ssvm_tool(args);
		try {
			runner.train();
		} catch (Exception e) { e.printStackTrace();}
	}
}

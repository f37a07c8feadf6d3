/*
 * Trains a model by passing its arguments unchanged to ssvm_tool. With no arguments, a built-in
 * option string reads the SA_ALL train and test feature files and writes ../data/rsc/SA_GALL.bin.
 */
package com.calmetor.lea.sa.train;

import com.calmetor.lea.core.train.ssvm_tool;

public class SA2_Train {

	public static void main(String[] args) {
		
		if (args.length == 0)
		{
			String arg = "--latent --comment -c 1000 ../data/train/output/SA_ALL_TrainFeature.txt ../data/train/output/SA_ALL_TestFeature.txt --binary --hash=3000001 --buf=10000 -i 500 --period=100 -m ../data/rsc/SA_GALL.bin";
			// Splitting on single spaces works because the default string has no quoted or doubled
			// spaces.
			args = arg.split(" ");
		}
		ssvm_tool runner = new ssvm_tool(args);
		try {
			runner.train();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

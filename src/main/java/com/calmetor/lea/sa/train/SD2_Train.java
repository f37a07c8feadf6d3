/*
 * Trains the detection model by passing its arguments to ssvm_tool. With no arguments, a built-in
 * option string reads the SA_DETECT train and test feature files and writes
 * ../data/rsc/SA_DETECT.bin.
 */
package com.calmetor.lea.sa.train;

import com.calmetor.lea.core.train.ssvm_tool;

public class SD2_Train {

	public static void main(String[] args) {
		
		if (args.length == 0)
		{
			String arg = "--owps_format --pegasos -c 10000 ../data/train/output/SA_DETECT_TrainFeature.txt ../data/train/output/SA_DETECT_TestFeature.txt --binary --hash=1000001 --buf=10000 -i 500 --period=100 -m ../data/rsc/SA_DETECT.bin";
			// Splitting on single spaces works because the default string holds no quoted or
			// doubled spaces.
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

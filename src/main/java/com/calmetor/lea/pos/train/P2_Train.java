/*
 * Trains a model with ssvm_tool. It uses the given arguments, or a built-in pegasos command line
 * when none are given, and prints any exception from training.
 */
package com.calmetor.lea.pos.train;

import com.calmetor.lea.core.train.ssvm_tool;

/**
 * 
 * 2. 학습
 *
 */
public class P2_Train {

	public static void main(String[] args) {
		String line = "--pegasos -c 1e5 "
				+ "../data/train/output/T16W3DY_TRAIN.txt "
				+ "../data/train/output/T16W3DY_TEST.txt "
				+ "--binary --hash=3000001 --buf=30 -i 200 --period=30 -m ../data/rsc/POS_T16_NEW.bin";
				
		// Splitting on single spaces turns the default line into one array element per option or
		// value.
		if (args.length == 0)
			args = line.split(" ");

		ssvm_tool ut = new ssvm_tool(args);

		try {
			ut.train();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

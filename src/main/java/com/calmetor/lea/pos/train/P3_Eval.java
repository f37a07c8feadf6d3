/*
 * Runs ssvm_tool training with the command-line arguments, then scores the fixed prediction file
 * with CoNLLEval using tab-separated columns; an exception from training skips the scoring.
 */
package com.calmetor.lea.pos.train;

import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.util.CoNLLEval;

/**
 * 
 * 3. Eval - 학습이 잘되었는지 확인 및 Test 
 *
 */
public class P3_Eval {
	public static void main(String[] args) {
		String PredictFile = "../data/predict.txt";
		
		ssvm_tool ut = new ssvm_tool(args);

		try {
			ut.train();
			CoNLLEval Eval = new CoNLLEval();
			try {
				Eval.eval(false, false, "\t", null, PredictFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

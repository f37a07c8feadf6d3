/*
 * Runs ssvm_tool with -p on a model and a test feature file, then scores the written predictions
 * with CoNLLEval.
 */
package com.calmetor.lea.sa.train;

import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.util.CoNLLEval;

public class SA3_Eval {

	public static void main(String[] args) {
		
		// 테스트 데이터의 예측 결과를 저장할 파일
		String PredictFile = "predict.txt";

		if (args.length == 0)
		{
			String arg = "--hash=0 --binary --binary -p -m ../data/rsc/SA_GALL.bin.364 ../data/train/output/SA_ALL_TestFeature.txt";
			args = arg.split(" ");
		}
		
		// The arguments are copied and "-o predict.txt" is appended, so predictions always land in
		// PredictFile, which is the file the evaluation reads.
		String[] nargs = new String[args.length + 2];
		for (int i = 0 ; i < args.length; i++)
			nargs[i] = args[i];
		nargs[args.length] = "-o";
		nargs[args.length + 1] = PredictFile;
		
		
		ssvm_tool runner = new ssvm_tool(nargs);
		try {
			runner.train();
			// Evaluation runs only when train() returns without throwing.
			CoNLLEval Eval = new CoNLLEval();
			try {
				Eval.eval(false, true, "\t", "CUSTOM", PredictFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

/*
 * Runs ssvm_tool on a model and a converted test file, writing predictions to predict.txt, then
 * scores that file with CoNLLEval. With no arguments a preset model and test file are used.
 * Otherwise "-o predict.txt" is appended to the given arguments, so the file being scored is
 * predict.txt in both cases.
 */
package com.calmetor.lea.ne.train;

import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.util.CoNLLEval;

public class N3_Eval {
	
	public static void main(String args[]) {
		String PredictFile = "predict.txt";
		if(args == null || args.length ==0){
			String arg = "--hash=0 --binary "+
				"-m ../data/rsc/NE_T15_POS_T44_KPF.bin.154 ../data/train/output/NeConvertDataForTest_ALL.txt -p -o "+PredictFile;
								
			args = arg.split(" ");
		}else{
			// Example: ["-m","a.bin","t.txt"] becomes ["-m","a.bin","t.txt","-o","predict.txt"].
			String[] tStr = new String[args.length+2];
			for(int i=0; i<args.length; i++){
				tStr[i] = args[i];
			}
			tStr[args.length] = "-o";
			tStr[args.length+1] = PredictFile;
			args = tStr;
		}
	  	
		ssvm_tool runner = new ssvm_tool(args);
		try {
			// Scoring runs only if this call returned normally; each stage prints its own
			// exception.
			runner.train();	  

			CoNLLEval Eval = new CoNLLEval();
			try {
				String notAccept = null;

				Eval.eval(false, false, "\t", notAccept, PredictFile);				
			} 
			catch (Exception e) { e.printStackTrace();}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//main
}

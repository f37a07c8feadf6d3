/*
 * For each name passed in, converts the NE training and test text with a POS model file of that
 * name, trains an NE model on the converted data, then predicts on the test data and scores the
 * predictions with CoNLLEval. The three phases share the names array set by setTrainData. They
 * must run in the order MakeTrainData, Train, Eval, because each reads the files the previous
 * phase wrote. main runs all three for the single name in args[0].
 */
package com.calmetor.lea.ne.test.justTest;

import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.ne.train.N1_MakeTrainData;
import com.calmetor.lea.util.CoNLLEval;

public class CheckPosModelDiff {
	/**
	 * Stays null until setTrainData is called, so calling any phase method first throws
	 * NullPointerException on trainData.length.
	 */
	private String[] trainData = null;
	
	private static final String CommonTrainDataOption = 
		" -d ../data/rsc/dic.txt "+
		" -n ../data/rsc/ne_dic.txt "+
		" -c ../data/rsc/cluster_dic.txt ";
	
	public void setTrainData(String ... source){
		this.trainData = source;
	}
	
	public void MakeTrainData(){
		for(int i=0; i<trainData.length; i++){
			// Example: for name "X", the converted file is
			// ../data/train/output/NeConvertDataForTrain_X.txt and the POS model read is
			// ../data/rsc/X.bin.
			String TrainData = new StringBuilder().append(CommonTrainDataOption)
				.append(" -i ../data/train/train_data/NeOrgDataForTrain.txt ")
				.append(" -o ../data/train/output/NeConvertDataForTrain_")
				.append(trainData[i]).append(".txt")
				.append(" -p ../data/rsc/").append(trainData[i]).append(".bin").toString();
			
			// Splitting on single spaces leaves empty tokens where spaces repeat;
			// N1_MakeTrainData's option loop matches none of them against its flags and skips
			// them.
			N1_MakeTrainData.main(TrainData.split(" "));
			
			String TestData = new StringBuilder().append(CommonTrainDataOption)
				.append(" -i ../data/train/train_data/NeOrgDataForTest.txt ")
				.append(" -o ../data/train/output/NeConvertDataForTest_")
				.append(trainData[i]).append(".txt")
				.append(" -p ../data/rsc/").append(trainData[i]).append(".bin").toString();
			
			N1_MakeTrainData.main(TestData.split(" "));
		}
	}
	
	public void Train(){
		for(int i=0; i<trainData.length; i++){
			String arg = new StringBuilder().append(" --pegasos -c 10000")
				.append(" ../data/train/output/NeConvertDataForTrain_").append(trainData[i]).append(".txt")
				.append(" ../data/train/output/NeConvertDataForTest_").append(trainData[i]).append(".txt")
				.append(" --binary ")
				.append(" --hash=2000001 --buf=10 -i 200 --period=30 -m ../data/rsc/NE_DIC_").append(trainData[i]).append(".bin").toString();

			// The model is written to ../data/rsc/NE_DIC_<name>.bin, the path Eval reads back. A
			// failure is printed and the loop goes on to the next name.
			ssvm_tool runner = new ssvm_tool(arg.split(" "));
			try {
				runner.train();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void Eval(){
		for(int i=0; i<trainData.length; i++){
			// No separator is added between "predict" and the name, so "X" gives
			// ../data/predictX.txt.
			String PredictFile = new StringBuilder().append("../data/predict").append(trainData[i]).append(".txt").toString();
			
			// Points at the model Train wrote and at the converted test file from MakeTrainData,
			// with output to PredictFile, which CoNLLEval reads next.
			String arg = new StringBuilder().append("--hash=0 --binary -m ../data/rsc/NE_DIC_").append(trainData[i]).append(".bin ")
				.append("../data/train/output/NeConvertDataForTest_").append(trainData[i]).append(".txt ")
				.append("-p -o ").append(PredictFile).toString();

			ssvm_tool runner = new ssvm_tool(arg.split(" "));
			try {
				runner.train();	

				CoNLLEval Eval = new CoNLLEval(); 
				try {
					// Scoring runs only if runner.train() returned normally; a scoring failure is
					// printed on its own and does not stop the loop.
					Eval.eval(false, false, "\t", null, PredictFile);							
				} 
				catch (Exception e) { e.printStackTrace();}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public static void main(String[] args){
		CheckPosModelDiff runner = new CheckPosModelDiff();
		runner.setTrainData(args[0]);
		runner.MakeTrainData();
		runner.Train();
		runner.Eval();
	}
}

/*
 * Converts detection-labelled text into feature files with MakeSaDetectTrainData, either for the
 * built-in SA_DETECT test and train pair or for one pair given on the command line. init loads
 * both dictionaries and the resource path, and it must run before MakeTrainData.
 */
package com.calmetor.lea.sa.train;

import com.calmetor.lea.core.train.dataHandle.MakeSaDetectTrainData;

public class SD1_MakeTrainData {
	public static void main(String[] args) throws Exception
	{
		// With no arguments, the built-in paths are used, and the test file and then the train
		// file are converted.
		if (args.length == 0)
		{
			String BaseDir = "E:\\WORK_HOME\\WORK_RECENT\\LEA_KTagger_2_0_SRC\\data";
			
			MakeSaDetectTrainData runner = new MakeSaDetectTrainData();
			
			String SentiDicFileName = BaseDir + "\\rsc\\sentidic.txt";
			String SentiPatternFileName = BaseDir + "\\rsc\\sentipatterndic.txt";
			
			String[][] files = {
					{BaseDir + "\\train\\train_data\\SA\\SA_DETECT_TestData.txt", BaseDir + "\\train\\output\\SA_DETECT_TestFeature.txt"},
					{BaseDir + "\\train\\train_data\\SA\\SA_DETECT_TrainData.txt", BaseDir + "\\train\\output\\SA_DETECT_TrainFeature.txt"}
					};
			
			// One init call serves every pair that this runner converts.
			runner.init(SentiDicFileName, SentiPatternFileName, "../data/rsc");
			for (int i = 0 ; i < files.length;i++)
			{
				runner.MakeTrainData(files[i][0], files[i][1]);
			}
		}else if (args.length >= 5)
		{
			// The argument order is resourcepath, sentidic, sentipatterndic, input, output, and
			// any arguments past the fifth are ignored.
			MakeSaDetectTrainData runner = new MakeSaDetectTrainData();
			
			String resourcepath = args[0];
			String sentidic = args[1];
			String sentipatterndic = args[2];
			String input = args[3];
			String output = args[4];
			// init takes the dictionaries before the resource path, unlike the command-line order.
			runner.init(sentidic, sentipatterndic, resourcepath);
			runner.MakeTrainData(input, output);
			
		}else {
			// One to four arguments only print usage and exit with status 0.
			System.out.println("USE resourcepath sentidic sentipatterndic input output");
			System.exit(0);
		}
	}
}

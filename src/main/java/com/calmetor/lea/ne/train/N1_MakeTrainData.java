/*
 * Command-line entry that fills a MakeNeTrainData.MakeDataOptions from flags and runs MakeData,
 * either on MakeNeTrainData or on a class named by -mclass that is loaded by reflection. With no
 * arguments it prints usage and exits; a lone "S" replaces the arguments with a fixed preset.
 * Unrecognized tokens are skipped. A missing value, a bad number or a missing -i or -o prints the
 * message and usage, then exits with -1. On success the elapsed milliseconds are printed; errors
 * during conversion are only printed.
 */
package com.calmetor.lea.ne.train;

import com.calmetor.lea.core.train.dataHandle.MakeNeTrainData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class N1_MakeTrainData {
	
	public static void main(String args[]) {
		String modifyClass = null;
		if(args.length ==0){
			System.out.println("usage: [options] -d dic -pn posnedic -n NE_dic -c cluster_dic -p pos_tagged_file -i NE_tagged_file -o outfile " + 
    				"[-mclass classname -t 2 -a PS,LC,OG]");
			System.exit(-1);
		}
		
    	// Preset example: POS model POS_T44.bin, trim size 2, and the NER test file converted to
    	// NeEtriConvertDataForTest.txt.
    	if(args.length == 1 && args[0].equals("S")){
    		String baseAll = "-p ../data/rsc/POS_T44.bin "
    			+"-d ../data/rsc/dic.txt "
    			+"-pn ../data/rsc/ne_dic.txt "
    			+"-n ../data/rsc/ne_dic.txt "
    			+"-t 2 " 
    			+"-c ../data/rsc/cluster_dic.txt "
    			+"-i ../data/train/train_data/NER/NeEtriDataForTest.txt " 
    			+"-o ../data/train/output/NeEtriConvertDataForTest.txt ";  			
			args = baseAll.split(" ");
    	}
    	
    	MakeNeTrainData.MakeDataOptions option = new MakeNeTrainData.MakeDataOptions();
    	try{
    		for(int i=0; i<args.length; i++){
    			String arg = args[i];
    			if(arg.equals("-i") || arg.equals("--input")){
    				i++;
    				// Each option that takes a value advances i past it and checks bounds, so a
    				// flag at the end of the arguments reports which value is missing.
    				if(i >= args.length) throw new Exception("input file is null");
    				option.input = args[i];
    			}
    			if(arg.equals("-o") || arg.equals("--output")){
    				i++;
    				if(i >= args.length) throw new Exception("output file is null");
    				option.output = args[i];
    			}
    			else if(arg.equals("-d") || arg.equals("--noundic")){
    				i++;
    				if(i >= args.length) throw new Exception("dictionary file is null");
    				option.noundic = args[i];
    			}
    			else if(arg.equals("-pn") || arg.equals("--posnedic")){
    				i++;
    				if(i >= args.length) throw new Exception("dictionary file is null");
    				option.posnedic = args[i];
    			}
    			else if(arg.equals("-n") || arg.equals("--nedic")){
    				i++;
    				if(i >= args.length) throw new Exception("NE dictionary file is null");
    				option.nedic = args[i];
    			}
    			else if(arg.equals("-c") || arg.equals("--cldic")){
    				i++;
    				if(i >= args.length) throw new Exception("Cluster dictionary file is null");
    				option.cldic = args[i];
    			}    			
    			else if(arg.equals("-p") || arg.equals("--pos")){
    				i++;
    				if(i >= args.length) throw new Exception("Pos Model file is null");
    				option.pos = args[i];
    			}
    			else if(arg.equals("-j") || arg.equals("--joint")){
    				// -j and -v are bare flags, so i is not advanced for them.
    				option.joint = true;
    			}
    			else if(arg.equals("-a") || arg.equals("--accept")){
    				i++;
    				if(i >= args.length) throw new Exception("accept tag names are null");
    				option.accept = args[i];
    			}
    			else if(arg.equals("-t") || arg.equals("--trim")){
    				i++;
    				if(i >= args.length) throw new Exception("Tag Trim size is null");
    				try{
    					// A non-numeric value is rethrown with a message naming it, which the
    					// catch below prints with usage.
    					option.TagTrimSize = Integer.parseInt(args[i]);
    				}catch(Exception e){throw new Exception(args[i]+" is not Tag Trim size");}
    			}
    			else if(arg.equals("-w") || arg.equals("--window")){
    				i++;
    				if(i >= args.length) throw new Exception("window size(default=3) is null");
    				try{
    					option.window = Integer.parseInt(args[i]);
    				}catch(Exception e){throw new Exception(args[i]+" is not window size");}
    			}
    			else if(arg.equals("-v") || arg.equals("--verbose")){
    				option.verbose=true;
    			}
    			else if(arg.equals("-mclass")){
    				i++;
    				if(i >= args.length) throw new Exception("modify tag classname is null");
    				modifyClass = args[i];
    			}
    			else if(arg.equals("-dumpdic")){
    				i++;
    				if(i >= args.length) throw new Exception("dumpdic filename is null");
    				option.dumpdic = args[i];
    			}
    		}
    		// Only input and output are required; the other fields keep whatever defaults
    		// MakeDataOptions sets.
    		if(option.input == null) throw new Exception("option error -i [--input]");
    		if(option.output == null) throw new Exception("option error -o [--output]");    		
    	}catch(Exception e){
			System.out.println(e.getMessage());
			System.out.println("usage: [options] -d dic -pn posnedic -n NE_dic -c cluster_dic -p pos_tagged_file -i NE_tagged_file");
			System.exit(-1);    		
    	}    	
    	
		try {	
			long time1 = System.currentTimeMillis();
			if(modifyClass !=null){
				// The named class needs a public no-argument constructor and a public
				// MakeData(MakeDataOptions); KpfMakeNeTrainData qualifies through the MakeData it
				// inherits from MakeNeTrainData.
				Class<?> runner = Class.forName(modifyClass);
				System.out.println("Use MakeData Class "+runner.getName());
				Class[] targs = new Class[0];
				Constructor<?> con = runner.getConstructor(targs);
				Object excuter = con.newInstance();
				Method method = runner.getMethod("MakeData", MakeNeTrainData.MakeDataOptions.class);
				// Exceptions thrown inside MakeData come back wrapped in
				// InvocationTargetException, which the catch below prints.
				method.invoke(excuter, option);
			}else{
				MakeNeTrainData runner = new MakeNeTrainData();
				runner.MakeData(option);
			}

			System.out.println("Complete Create TrainData "+(System.currentTimeMillis()-time1));
		} catch (Exception e) {	
			e.printStackTrace();
		}	
	}
}

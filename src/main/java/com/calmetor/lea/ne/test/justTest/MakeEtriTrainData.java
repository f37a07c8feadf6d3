/*
 * Concatenates every file in a fixed directory into one UTF-8 output file, dropping zero-length
 * lines and ending each kept line with "\n". The writer stays open across all inputs through the
 * outer try-with-resources, while each input file gets its own reader. A read error in one file is
 * printed and the loop moves on to the next file.
 */
package com.calmetor.lea.ne.test.justTest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MakeEtriTrainData {
    public static void main(String args[]) {
    	String trandataPath = "E:\\WORK_HOME\\WORK_RECENT\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\ne_train_data_etri";
    	String outfile = "E:\\WORK_HOME\\WORK_RECENT\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\NeEtriOrgDataForTrain.txt";
    	
    	try {
    		try(    			
    				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),"UTF-8"));
    			){    	
	        	File f = new File(trandataPath);
	        	// listFiles returns null when the path is not a readable directory, which would
	        	// throw here; the order of files is whatever listFiles returns.
	        	for(File cf : f.listFiles()){
	        		try( 
	        				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cf),"UTF-8"));
	        			){
	        				String line = null;
	        				while ((line = reader.readLine())!= null) {
	        					// Only zero-length lines are dropped; lines holding only
	        					// whitespace are copied.
	        					if(line.length()==0) continue;
	        					writer.write(line);
	        					writer.write("\n");
	        				}	        		
	                }catch(IOException ie){
                        ie.printStackTrace();
	                }
	        	}
    		}
    	}catch(IOException ie){
            ie.printStackTrace();
        }
    }    
}

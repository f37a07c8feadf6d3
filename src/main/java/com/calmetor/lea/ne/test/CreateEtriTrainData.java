/*
 * Splits a directory of annotated text files into a train file and a test file for one of ten
 * rounds, cleaning each line on the way. create reads every file in the input directory line by
 * line and drops blank lines, lines starting with '!' and the bare "#p# ." marker. It normalizes
 * each remaining line with modifyString and, when asked, replaces bracketed CO spans with
 * convertCoTag. Kept lines are counted across all files, and every tenth one goes to the test file
 * while the rest go to the train file. With the same file order, rounds 0 through 9 therefore give
 * ten disjoint test sets.
 */
package com.calmetor.lea.ne.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

public class CreateEtriTrainData {
	/**
	 * sp와 ep 사이에 ':' 또는 '<'가 2개 이상 있으면 태그가 겹친 것으로 보고 true를 반환한다.
	 */
	private boolean hasTag(String line, int sp, int ep)
	{
		int find=0;
		
		// Both ends are excluded, so the ':' that starts the ":CO_" at sp is not counted; a span
		// with one more inner tag gives a count of 1, so it takes at least two more ':' or '<'
		// characters to return true.
		for(int i=sp+1; i < ep; i++)
		{
			char ch=line.charAt(i);
			
			if(ch==':' || ch=='<') find++;
		}
		
		if(find>=2) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Replaces each "<text:CO_...>" span with only the text before its first ":CO_" and copies
	 * every other character as is; for example "<장관:CO_JSBJ_0/NNG>" becomes "장관".
	 */
	public String convertCoTag(String line)
	{
		/*
		 * <:CO_ASJ_0/JKO-장관:CO_ASJ_1/JC-을>:CO_JSBJ_0/JX <장관:CO_JSBJ_0/NNG>:CO_JSBJ_1/JX <을:CO_JSBJ_2/JKO>:CO_JSBJ_3/NNG 울렁거리게하라;CO_VMOD_0/VV-어-서-라 .:CO_SF_0/JX
		<:CO_ASJ_0/JKO-장관:CO_ASJ_1/JC-을>:CO_JSBJ_0/JX <장관:CO_JSBJ_0/NNG>:CO_JSBJ_1/JX 꺼풀을:CO_ASJ_0/JKO 벙겁게하라;CO_VMOD_0/VV-어-서-라 .:CO_SF_0/JX 
		 */
		
		if(line.indexOf(":CO_")==-1) return line;
		
		StringBuilder buf=new StringBuilder();
		int mx=line.length();
		
		for(int i=0; i<mx;i++)
		{
			char ch=line.charAt(i);
			
			if(ch=='<')
			{
				int endoffset=line.indexOf('>', i);
				int tagoffset=line.indexOf(":CO_",i);
				
				// The first ":CO_" is searched from i and may lie past the '>', so the order check
				// is needed; if any test fails, the '<' is copied literally and scanning goes on
				// from the next character.
				if(endoffset != -1 && tagoffset != -1
						&& hasTag(line,tagoffset,endoffset)==false 
						&& tagoffset < endoffset
				){
					String tStr=line.substring(i+1, tagoffset);
					
					System.out.println(line.substring(i,endoffset+1)+" => "+tStr);
					
					buf.append(tStr);
					// With the loop's i++, copying resumes just after the '>'.
					i=endoffset;
				}else{
					buf.append(ch);
				}
			}else{
				buf.append(ch);
			}
		}
		
		return buf.toString();
	}
	/**
	 * 끝의 " .", " !", " ?"에서 앞의 공백을 없애고(" . . ."는 "..."로 바꿈),
	 * 앞의 "-"나 "#p# . "를 지우며, <CO>나 <CO_REL>로 감싼 줄은 비운다.
	 */
	private String modifyString(String line)
	{
		// Example: "그래서 . . ." ends in " ." and contains " . . .", so it becomes "그래서..."; "간다 ?"
		// becomes "간다?".
		if(line.length() >= 2){
			String mainStr=line.substring(0, line.length() - 2);
			String tStr=line.substring(line.length() - 2, line.length() );
			
			if(tStr.charAt(0) == ' '){
				if(tStr.charAt(1) == '.'){
					if(line.contains(" . . .")){
						line=line.replace(" . . .", "...");
					}else{
						line=mainStr+".";
					}
				}else 
				if(tStr.charAt(1) == '!') {
					line=mainStr+"!";
				}else 
				if(tStr.charAt(1)== '?') {
					line=mainStr+"?";
				}
			}				
		}	
			
		// Needs a non-empty line, which create ensures by trimming and skipping empty lines; only
		// the first matching prefix or wrapper rule below is applied.
		if(line.charAt(0)=='-') {
			line=line.substring(1,line.length());
		}else 
		if(line.startsWith("#p# . ")){
			line=line.substring(6,line.length());
		}else 
		if(line.startsWith("<CO>") && line.endsWith("</CO>")){
			line="";
		}else
		if(line.startsWith("<CO_REL>") && line.endsWith("</CO_REL>")){
			line="";
		}
		
		// Trimming after the prefix cut turns "- 문장" into "문장".
		line=line.trim();
		
		return line;
	}
	public void create(String inputPath, String trainFile, String testFile , boolean omitCotag, int round) throws Exception
	{
		File pf=new File(inputPath);
		Set<String> tailStr=new HashSet<String>();	
		// Counts only kept lines, across all input files, and decides the train/test split.
		int dnum=0;
		int traind=0;
		int testd=0;
		int errorcount=0;
		
		// For example, round 3 writes to trainFile+"_3.txt" and testFile+"_3.txt".
		String tailString="_"+Integer.toString(round)+".txt"; 
		
		BufferedWriter trainf=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(trainFile+tailString),"UTF-8"));		
		BufferedWriter testf =new BufferedWriter(new OutputStreamWriter(new FileOutputStream(testFile+tailString),"UTF-8"));
		
		for(File cf:pf.listFiles()) {	
			BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(cf),"UTF-8"));
			
			String line=null;
			
			while(( line=reader.readLine() ) != null){
				line=line.trim();
				
				if(line.length()==0) continue;
				
				if(line.charAt(0) =='!') continue;//!로 시작하는 줄은 건너뛴다.
				if(line.equals("#p# .")) continue;
				
				//end '?'앞에 ' '가 있으면 ?나 .삭제		
				line=modifyString(line);
								
				// Lines emptied by modifyString, such as whole <CO>...</CO> lines, are dropped
				// here and do not advance dnum.
				if(line == null || line.length() ==0) continue;
				
				if(omitCotag) {
					//CO 정보 삭제
					line=convertCoTag(line);
				}
				
				if((dnum % 10) == round) {
					testf.write(line);
					testf.write("\n");
					
					testd++;
				}else{
					trainf.write(line);
					trainf.write("\n");
					
					traind++;
				}
				
				dnum++;
			}
			
			reader.close();
		}

				
		// Closing flushes the buffered writers.
		testf.close();
		trainf.close();
		
		System.out.println(tailStr);
		System.out.println("Train line = "+traind+" Test line = "+testd);
		System.out.println("Error line = "+errorcount);
	}
	public static void main(String[] args) throws Exception
	{
		String inputPath="E:\\NE\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\ne_train_data_etri";
		String trainFile="E:\\NE\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\NeEtriDataForTrain";
		String testFile="E:\\NE\\LEA_KTagger_2_5_SRC\\data\\train\\train_data\\NER\\NeEtriDataForTest";
		
		CreateEtriTrainData runner=new CreateEtriTrainData();
		
		// Runs all ten rounds with CO span replacement on, writing ten train/test file pairs.
		for(int i=0; i < 10; i++)
			runner.create(inputPath, trainFile, testFile, true, i);
	}
}

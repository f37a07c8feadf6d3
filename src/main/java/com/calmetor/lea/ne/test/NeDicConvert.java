/*
 * Filters and summarizes a named-entity dictionary whose lines hold a value, a space and a tag.
 * Both methods split on the last space, so a value may itself contain spaces. Both skip values
 * shorter than 2 or longer than 7 characters. rewriteDicByTag copies the remaining entries whose
 * tag is in a given set, and checkRatio prints how many entries remain for each tag. main runs
 * only the filter, keeping tags AF, MT and LC.
 */
package com.calmetor.lea.ne.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NeDicConvert {
	/**
	 * 태그 추출 
	 * "값 태그" 형식의 줄 중 값의 길이가 2~7이고 태그가 tags에 있는 것만 output에 쓴다.
	 */
	
	public void rewriteDicByTag(String input, String output,Set<String> tags) throws Exception
	{
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(input),"UTF-8"));
		BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output),"UTF-8"));
		String line=null;
		
		while((line=reader.readLine()) != null)
		{
			// A line with no space is skipped without notice here, while checkRatio reports it.
			int l=line.lastIndexOf(' ');
			
			if(l == -1) continue;
			
			String value=line.substring(0,l);
			String tag=line.substring(l+1);
			
			// Length is counted in Java chars, so "서울" (2) is kept and a one-syllable value is
			// dropped.
			if(value.length()<= 1 || value.length()> 7) continue;
			
			if(tags.contains(tag)) {
				// The output keeps the "value tag" format, so checkRatio can read it.
				writer.write(value);
				writer.write(" ");
				writer.write(tag);
				writer.write("\n");
			}
		}
		
		writer.close();
		reader.close();
	}
	/**
	 * 비율 확인 
	 * 값의 길이가 2~7인 항목의 태그별 개수를 출력한다.
	 */
	public void checkRatio(String dic) throws Exception
	{
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(dic),"UTF-8"));
		Map<String,Integer> counter=new HashMap<String,Integer>();
		String line=null;
		
		while((line=reader.readLine()) != null)
		{
			if(line.length()==0) continue;
			
			int l=line.lastIndexOf(' ');
			
			// Lines without a space are reported and not counted; empty lines were skipped
			// silently above.
			if(l==-1){
				System.out.println("Error in "+line);
				continue;
			}
			
			String lex=line.substring(0,l);
			
			if(lex.length() <= 1 || lex.length() > 7) continue;
			
			String tag=line.substring(l+1);
			
			Integer count=counter.get(tag);
			
			if(count==null)
			{
				count=1;
			}else{
				count=count+1;
			}
			
			counter.put(tag,count);
		}
		
		reader.close();
		
		// HashMap order is unspecified, so tags are printed in no fixed order.
		for(Map.Entry<String, Integer> entry: counter.entrySet()){
			System.out.println(entry.getKey()+"\t"+entry.getValue());
		}
	}
	
	public static void main(String[] args) throws Exception
	{
		NeDicConvert runner=new NeDicConvert();
		String input="E:\\WORK_HOME\\WORK_IN2_RECENT\\LEA_KTagger_2_5_SRC\\data\\dumpNeDic.txt";
		String output="E:\\WORK_HOME\\WORK_IN2_RECENT\\LEA_KTagger_2_5_SRC\\data\\dumpNeDic_AF_MT_LC.txt";
		
		Set<String> tags=new HashSet<String>();
		tags.add("AF");
		tags.add("MT");
		tags.add("LC"); 
		runner.rewriteDicByTag(input, output, tags);
	}
}

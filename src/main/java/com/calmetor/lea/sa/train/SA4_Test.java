/*
 * Loads the sentiment tagger from ../data/rsc with EnvSa settings. It then reads lines from
 * standard input and prints each line's Analysis as pretty-printed JSON. The loop stops on "exit"
 * or at end of input, and then the tagger is closed.
 */
package com.calmetor.lea.sa.train;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calmetor.lea.api.SaTagger;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Analysis;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SA4_Test {

	public static void main(String[] args) throws Exception{	
		SaTagger tagger = new SaTagger();
		tagger.init("../data/rsc", EnvSa.class);
		
    	
    	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    	String line = null;
    	
    	System.out.print("input>");
    	while ((line = in.readLine()) != null)
    	{
    		// The exit word matches in any letter case, and it is not analysed.
    		if (line.equalsIgnoreCase("exit")) break;

			// 입력 문장을 감성 분석한다.
			Analysis anal = tagger.getTaggedObject(line);
			
			// JSON 형태로 결과를 출력 하기 위한 개체 생성
			Gson gson = new GsonBuilder().setPrettyPrinting().create();			
			
			// 감성분석기 결과를 출력
			System.out.println(gson.toJson(anal));
			
    		System.out.print("input>");
    	}
    	// The tagger is closed only after the loop ends; an exception thrown inside the loop skips
    	// this call.
    	tagger.close();
	}
}

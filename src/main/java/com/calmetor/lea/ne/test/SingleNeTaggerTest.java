/*
 * Manual checks for NeTagger; each method creates a tagger, initializes it from a resource
 * directory, runs it and closes it at the end. SingleTest and SimpleTest tag one fixed sentence
 * and print the result as JSON. Multitest times the tagging of a whole file for one or more model
 * files. newsTest checks each entity's text against the morphemes it spans. main runs only
 * SimpleTest.
 */
package com.calmetor.lea.ne.test;

import com.calmetor.lea.api.NeTagger;
import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.NamedEntity;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.JsonUtil;
import com.saltlux.util.IN2Stream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SingleNeTaggerTest {
	public void SingleTest() throws Exception
	{
		String data="";
		
		NeTagger tagger=new NeTagger();
		
		tagger.init("../data/rsc",EnvNe.class);		
		
		String FileName="../data/train/etri_tagged.raw.txt";
		String OutName ="../data/train/etri_tagged.raw.out.saltlux.txt";
		File inf=new File(FileName);			
		File outf=new File(OutName);
		
		long sbyte=inf.length();
		int dnum=0;
		Analysis result;
		
		long time1=System.currentTimeMillis();
		
		// The loop body runs once, since it ends with break.
		while(true){			
			data="광복 70주년을 맞아 대구에‘평화의 소녀상’이 건립된다.";
			
			result=tagger.getTaggedObject(data);
			
		System.out.println(JsonUtil.print(result));
			
			dnum++;
			break;
		} 
		
		long endTime=System.currentTimeMillis()-time1;
		
		tagger.close();		
	}
	
	public void Multitest(String Modelfile,int iterCount) throws Exception
	{
		// With null, both listed models are tested; otherwise only the given model file.
		String modelFile[]={"NE_T15_POS_T44.bin","NE_T03_POS_T44.bin"};
		
		if(Modelfile != null)
		{
			modelFile=new String[1];
			modelFile[0]=Modelfile;
		}
		
		String FileName="../data/train/etri_tagged.raw.txt";
					
		File inf=new File(FileName);			
		
		long sbyte=inf.length();
		
		// All lines are loaded into memory first, so the measured time covers only tagging, not
		// file reading.
		ArrayList<String> listData=new ArrayList<String>();		
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(FileName),"UTF-8"));
		String line=null;
		
		while((line=reader.readLine() ) != null)
		{
			listData.add(line);
		}
		
		reader.close();
			
		// One EnvNe is shared by every run; only ModelName changes, and it must be set before
		// init, which reads it.
		EnvNe params=new EnvNe("../data/rsc");
		
		params.NeDicName="ne_dic.txt";
		params.NounDicName="dic.txt";
		params.ClusterDicName="cluster_dic.txt";
	
		params.MaxThread=3;
		params.BeamSize =0;
		params.AliasTag=null;
		
		String data="";
		
		for(int m=0; m < modelFile.length; m++)
		{
			for(int i=0; i< iterCount; i++){
				// A fresh tagger is built and initialized for each of the iterCount runs, so each
				// run includes no work left from the one before.
				NeTagger tagger=new NeTagger();
				
				params.ModelName=modelFile[m];
				
				tagger.init(params);
				
				int dnum=0;
				long time1=System.currentTimeMillis();
				
				for(int j=0; j < listData.size(); j++)
				{
					data=listData.get(j);
					
					tagger.getTaggedString(data);
					
					dnum++;
				} 
				
				// For example, 1,000,000 bytes in 2,000 ms prints 500; a run under 1 ms gives
				// endTime 0, and the double division yields Infinity, which the int cast turns
				// into Integer.MAX_VALUE.
				long endTime=System.currentTimeMillis()-time1;
								
				// 모델명, 처리 속도(byte/ms), 문장 수, 소요 시간(ms)
				System.out.println(modelFile[m]+"\t"+(int)((double)sbyte/endTime) +"\t"+dnum+"\t"+endTime);
				
				tagger.close();
			}
		}
	}
	
	public void newsTest(String MainDir ) throws Exception
	{
		NeTagger tagger=new NeTagger();
		
		tagger.init("../data/rsc",EnvNe.class);
		
		File f=new File(MainDir);
		File[] listf=f.listFiles();
		int dnum=0;
		long time=System.currentTimeMillis();				
		
		for(int i=0; i < listf.length; i++)
		{		
			IN2Stream.IN2InputStream reader=IN2Stream.getReader(listf[i].getCanonicalPath());			
			
			while(reader.hasNext())
			{
				List<String> data=reader.read();
				// The third field of each record read from the stream is taken as the text to tag.
				String content=data.get(2);
				Analysis result =tagger.getTaggedObject(content);
				
				for(Sentence sent:result.sentence)
				{
					List<Morph> morp=sent.morp;
					
					for(int j = 0; j < sent.ne.size(); j++)
					{
						NamedEntity ne=sent.ne.get(j);
						StringBuilder buf =new StringBuilder();
						
						// An sp or ep of -1 means the entity has no morpheme span, and the
						// sentence is printed as an error.
						if(ne.sp != -1 && ne.ep != -1)
						{
							// Joins the lemmas from sp to ep inclusive; the entity text with
							// spaces removed must appear in that join, so "더불어 민주당" is checked as
							// "더불어민주당".
							for(int k=ne.sp; k<= ne.ep; k++)
							{
								buf.append(morp.get(k).lemma);
							}
							
							StringBuilder tBuf=new StringBuilder();
							for(int k=0; k < ne.text.length(); k++)
							{
								char ch=ne.text.charAt(k);
								
								if(ch != ' ') tBuf.append(ch);
							}
							
							if(buf.toString().contains(tBuf.toString()) == false){
								System.out.println("Error in {"+tBuf+":"+buf+"}"+sent);
							}							
						}else{
							System.out.println("ERROR "+sent);
						}	
					}
				}
				
				dnum++;
				// Every 100 documents, prints the count and the milliseconds since the last
				// report, then resets the timer.
				if( dnum % 100 == 0){
					System.out.println("verify document = "+dnum+" "+(System.currentTimeMillis()-time));
					time=System.currentTimeMillis();
				}
			}
			
			reader.close();
		}
		
		tagger.close();
	}
	
	public void SimpleTest() throws Exception
	{
		String content="2015년 12월 28일에 당명을 새정치민주연합에서 더불어민주당으로 바꾸어 지금에 이르렀다.";
		
		NeTagger tagger=new NeTagger();
		
		tagger.init("../data/rsc",EnvNe.class);
		// Memory is printed after loading resources and before tagging.
		System.out.println(CommonUtil.showMemory());
		
		Analysis result =tagger.getTaggedObject(content);
		
		System.out.println(JsonUtil.print(result));
		
		tagger.close();
	}
	
	public static void main(String[] args) throws Exception {
		SingleNeTaggerTest runner=new SingleNeTaggerTest();
		
		runner.SimpleTest();
	}
}

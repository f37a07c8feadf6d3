/*
 * Reads tab-separated sentiment records (keyword, category, opinion, content) from UTF-8 files
 * into one CopusInfo, indexing each record by category and then keyword. It collects the indexes
 * of positive and negative records, shuffles them, and splits each group into a train file and a
 * test file labelled 1 and -1. main runs PreCheckDatas and then MakeAllTrainTestData, so every
 * file is merged before the split.
 */
package com.calmetor.lea.sa.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MakeTrainDataForBigO {
	/**
	 * One record's opinion label and text; toString renders them as "opinion;content" followed by
	 * a newline.
	 */
	public class DataInfo{
		public String Opinion;//정성,긍정,부정
		public String Content;//데이터
		public DataInfo(String Opinion, String Content){
			this.Opinion = Opinion;
			this.Content = Content;
		}
		
		public String toString(){
			return Opinion + ";" + Content + "\n";
		}
	};
	
	/**
	 * DataList keeps every record in read order; DataMap maps category to keyword to positions in
	 * DataList. Because process adds each new index once, an index sits under exactly one
	 * category/keyword pair.
	 */
	public class CopusInfo{
		public int TotalDocument;
		public Map<String, Map<String, List<Integer>>> DataMap = new HashMap<String, Map<String, List<Integer>>>();
		public List<DataInfo> DataList = new ArrayList<DataInfo>();
		public String toString(){
			return TotalDocument + ":" + DataMap;
		}
	};
	
	/**
	 * Every file feeds the same CopusInfo in the given order, so DataList indexes continue across
	 * files.
	 */
	public CopusInfo PreCheckDatas(String[] FileNames) throws Exception{
		
		CopusInfo cinfo = new CopusInfo();
		
		for(String name : FileNames)
			PreCheckData(cinfo, name);
		
		return cinfo;
	}
	
	public void PreCheckData(CopusInfo cinfo, String FileName) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName), "UTF-8"));
		String line = null;

		// Reset on each file, so after several files it counts only the last file's records, while
		// DataList and DataMap keep accumulating.
		cinfo.TotalDocument = 0;
		
		//Category - CategoryList위치 매핑 (List<Integer>를 사용하는 이유는 같은카테고리 문서끼리 위치를 참고하기 위함.)
		//데이터를 거른다. "" 안에 엔터가 있기 때문에...어쩔수 없다 이부분에서는 -_-
		String Keyword = "";
		String Category = "";
		String Opinion = "";
		String Content = "";
		
		boolean isSplit = false;
		// The first line is taken as a record without the four-field check that the loop applies.
		line = reader.readLine();
		String[] sp = line.split("\t");
		Keyword = sp[0];
		Category = sp[1];
		Opinion = sp[2];
		Content = sp[3];
		// One record is held pending. A line without exactly four fields is a continuation: it is
		// appended with a space, and doubled quotes are collapsed. Example: record A, then "more
		// text", then record B. A's content becomes "A more text", A is flushed when B arrives,
		// and B becomes pending.
		while((line = reader.readLine()) != null){
			sp = line.split("\t");
			if(sp.length != 4){
				Content = Content + " " + line;
				Content = Content.replaceAll("\"\"", "\"");
				isSplit = true;
				continue;
			}else{
				if(isSplit){
					process(cinfo, Keyword, Category, Opinion, Content);
					// Nulling Keyword stops the check below from processing the same flushed
					// record a second time.
					Keyword = null;
					isSplit = false;
				}
			}
			if(Keyword != null)
				process(cinfo, Keyword, Category, Opinion, Content);
			
			Keyword = sp[0];
			Category = sp[1];
			Opinion = sp[2];
			Content = sp[3];
		}
		
		// Flushes the record still pending at end of file.
		if(Keyword != null)
			process(cinfo, Keyword, Category, Opinion, Content);
		
		reader.close();
	}
	
	/**
	 * Appends the record and files its new index (size - 1) under its category and keyword,
	 * creating the inner map or list the first time either is seen.
	 */
	private void process(CopusInfo cinfo, String Keyword, String Category, String Opinion, String Content){
		cinfo.TotalDocument++;
		DataInfo df = new DataInfo(Opinion, Content);
		cinfo.DataList.add(df);
		Map<String, List<Integer>> DocsferCategory = cinfo.DataMap.get(Category);
		if(DocsferCategory == null){
			DocsferCategory = new HashMap<String, List<Integer>>();
			
			List<Integer> dlist = new ArrayList<Integer>();
			dlist.add(cinfo.DataList.size() - 1);
			DocsferCategory.put(Keyword, dlist);
			cinfo.DataMap.put(Category, DocsferCategory);
		}else{
			List<Integer> prvDoc = DocsferCategory.get(Keyword);
			if(prvDoc == null){
				prvDoc = new ArrayList<Integer>();
				DocsferCategory.put(Keyword, prvDoc);
			}
			prvDoc.add(cinfo.DataList.size() - 1);
		}
	}
	
	/**
	 * Returns three index lists: "긍정" (positive), "부정" (negative), and others, which are also
	 * printed. A null selector scans everything, isCate matches a category name, and otherwise a
	 * keyword is matched.
	 */
	private List<List<Integer>> checkCountPosNeg(CopusInfo cInfo, String CategoryOrKeyword, boolean isCate){
		List<List<Integer>> counter = new ArrayList<List<Integer>>();
		List<Integer> POS = new ArrayList<Integer>();
		List<Integer> NEG = new ArrayList<Integer>();
		List<Integer> OTHER = new ArrayList<Integer>();
		
		counter.add(POS);
		counter.add(NEG);
		counter.add(OTHER);
		
		List<DataInfo> dlist = cInfo.DataList;
		if(CategoryOrKeyword == null){
			Map<String, Map<String, List<Integer>>> CateInfo = cInfo.DataMap;

			Iterator<String> it = CateInfo.keySet().iterator();
			while(it.hasNext()){
				String Cate = it.next();
				Map<String, List<Integer>> KeywordInfo = CateInfo.get(Cate);
				
				Iterator<String> iit = KeywordInfo.keySet().iterator();
				while(iit.hasNext()){
					String Keyword = iit.next();
					
					List<Integer> datainfo = KeywordInfo.get(Keyword);
					for(Integer data : datainfo){
						
						if(dlist.get(data).Opinion.equals("긍정")){
							POS.add(data);
						}else if(dlist.get(data).Opinion.equals("부정")){
							NEG.add(data);
						}else{
							System.out.println(dlist.get(data).Opinion);
							OTHER.add(data);
						}
					}
				}
			}
			
			return counter;
		}
		
		Map<String, Map<String, List<Integer>>> CateInfo = cInfo.DataMap;
		
		if(isCate){
			Iterator<String> it = CateInfo.keySet().iterator();
			while(it.hasNext()){
				String Cate = it.next();
				if(Cate.equals(CategoryOrKeyword)){
					Map<String, List<Integer>> KeywordInfo = CateInfo.get(Cate);
					
					Iterator<String> iit = KeywordInfo.keySet().iterator();
					while(iit.hasNext()){
						String Keyword = iit.next();
						
						List<Integer> datainfo = KeywordInfo.get(Keyword);
						for(Integer data : datainfo){
							if(dlist.get(data).Opinion.equals("긍정")){
								POS.add(data);
							}else if(dlist.get(data).Opinion.equals("부정")){
								NEG.add(data);
							}else{
								System.out.println(dlist.get(data).Opinion);
								OTHER.add(data);
							}
						}
					}
					// Category keys are unique, so the search stops at the first match.
					break;
				}
			}
		}else{
			boolean find = false;
			Iterator<String> it = CateInfo.keySet().iterator();
			while(it.hasNext()){
				String Cate = it.next();
				
				Map<String, List<Integer>> KeywordInfo = CateInfo.get(Cate);
				
				Iterator<String> iit = KeywordInfo.keySet().iterator();
				while(iit.hasNext()){
					String Keyword = iit.next();
					if(Keyword.equals(CategoryOrKeyword)){
						List<Integer> datainfo = KeywordInfo.get(Keyword);
						for(Integer data : datainfo){
							if(dlist.get(data).Opinion.equals("긍정")){
								POS.add(data);
							}else if(dlist.get(data).Opinion.equals("부정")){
								NEG.add(data);
							}else{
								System.out.println(dlist.get(data).Opinion);
								OTHER.add(data);
							}
						}
						
						// Only the first category found holding the keyword is counted, in HashMap
						// iteration order; the same keyword under other categories is ignored.
						find = true;
						break;
					}
				}
				
				if(find)
					break;
			}
		}
		
		return counter;
	}
	
	private void writeData(CopusInfo cinfo, List<Integer> PosList, List<Integer> NegList, String TrainPreFix, String TestPreFix, String Suffix) throws Exception{
		// Test gets 10% rounded down plus one: 25 entries give 3 test and 22 train. An empty list
		// gives no record to either file.
		int testPosCount = (int)(0.1 * PosList.size()) + 1;
		// With one entry, test takes 1 and train 0, so that record goes only to the test file.
		int trainPosCount = Math.max(PosList.size() - testPosCount, 0);
		
		// Shuffles the caller's list in place; the first trainPosCount shuffled entries become
		// training data.
		Collections.shuffle(PosList);
		
		int testNegCount = (int)(0.1 * NegList.size()) + 1;
		int trainNegCount = Math.max(NegList.size() - testNegCount, 0);
		
		Collections.shuffle(NegList);
		
		// File names are "SA_" + Suffix + "_" + prefix + ".txt", created in the working directory.
		File trainfile = new File("SA_" + Suffix + "_" + TrainPreFix + ".txt");
		File testfile = new File("SA_" + Suffix + "_" + TestPreFix + ".txt");
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(trainfile), "UTF-8"));
			
		for(int i = 0; i < trainPosCount; i++){
			int idx = PosList.get(i);
			DataInfo dinfo = cinfo.DataList.get(idx);
			writer.write("1\t");
			writer.write(dinfo.Content);
			writer.write("\n");
		}
		
		for(int i = 0; i < trainNegCount; i++){
			int idx = NegList.get(i);
			DataInfo dinfo = cinfo.DataList.get(idx);
			writer.write("-1\t");
			writer.write(dinfo.Content);
			writer.write("\n");
		}
		
		writer.close();
		
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(testfile), "UTF-8"));
		// Test writing starts where training stopped, so each shuffled index goes to exactly one
		// file.
		for(int i = trainPosCount; i < PosList.size(); i++){
			int idx = PosList.get(i);
			DataInfo dinfo = cinfo.DataList.get(idx);
			writer.write("1\t");
			writer.write(dinfo.Content);
			writer.write("\n");
		}
		
		for(int i = trainNegCount; i < NegList.size(); i++){
			int idx = NegList.get(i);
			DataInfo dinfo = cinfo.DataList.get(idx);
			writer.write("-1\t");
			writer.write(dinfo.Content);
			writer.write("\n");
		}
		
		writer.close();
	}
	
	/**
	 * Writes SA_twitter_Train.txt and SA_twitter_Test.txt, because writeData receives the literals
	 * "Train", "Test" and "twitter"; records with other opinions are counted but not written.
	 */
	public void MakeAllTrainTestData(CopusInfo cInfo, String TrainPreFix, String TestPreFix) throws Exception{
		//전체 데이터의 긍정,부정을 분리
		List<List<Integer>> counter = checkCountPosNeg(cInfo, null, false);
		System.out.println("긍정 " + counter.get(0).size() + " 부정 " + counter.get(1).size() + " Other " + counter.get(2).size());

		List<Integer> PosList = counter.get(0);
		List<Integer> NegList = counter.get(1);
		writeData(cInfo, PosList, NegList, "Train", "Test", "twitter");//전체 파일의 10%를 뽑아서 Train과 Test로 나눈다.
	}
	
	public static void main(String[] args) throws Exception {
		
		String FileName1 = "E:\\MyDocument\\Desktop\\twitter_01.txt";
		String FileName2 = "E:\\MyDocument\\Desktop\\twitter_02.txt";

		//트위터 데이터와 네이버 데이터가 서로 다름으로 두개중 하나만 활용할 수 있도록한다.
		MakeTrainDataForBigO runner = new MakeTrainDataForBigO();
		CopusInfo cInfo = runner.PreCheckDatas(new String[]{FileName1, FileName2});
		runner.MakeAllTrainTestData(cInfo, null, null);
	}

}

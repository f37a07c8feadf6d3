/*
 * Turns sentences annotated with dependency heads into arc-eager transition sequences, or parses
 * them greedily with a loaded ssvm model and scores the result. Rows are read as 10-column token
 * arrays, with 5-column Sejong rows converted first, and kept in a per-sentence list; the buffer
 * is that list in reverse, so the last token is processed first. make_train_data and
 * parse_sentence both call a feature builder on the current stack, buffer and arc list, and each
 * feature array has slot 0 reserved for a transition label. The three dictionary maps and the
 * tagger are instance state that make_feature and parse_sentence read. They must be filled before
 * makeTrainData runs, because each dictionary's features are added only when its map is non-empty.
 */
package com.calmetor.lea.dparser.test.justTest;

import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.util.data.IntArrayList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns its dictionaries and its tagger; parse_sentence dereferences the tagger,
 * which only makeTrainData assigns, so a fresh instance must go through makeTrainData before any
 * parsing.
 */
public class depparser_arc_eager_reverse {
	
	
	/**
	 * Column indexes into a token row of MAX entries; every row in dep_list, stack and buffer
	 * follows this layout, including the synthetic ROOT row.
	 */
	private static final int ID			= 0;
	private static final int FORM		= 1;
	private static final int LEMMA		= 2;
	private static final int GPOSTAG	= 3;
	private static final int POSTAG		= 4;
	private static final int SPLIT_FORM	= 5;
	private static final int SPLIT_LEMMA  = 6;
	private static final int SPLIT_POSTAG = 7;
	private static final int HEAD		= 8;
	private static final int DEPREL		= 9;
	private static final int MAX		= 10;
	
	/**
	 * Indexes into an arc triple, which is always built as {head id, label, modifier id}.
	 */
	private static final int A_HEAD		= 0;
	private static final int A_DEPREL	= 1;
	private static final int A_MOD		= 2;
	
	/**
	 * Column positions in a 5-column input row; sejong2conll2008 reads the head and relation from
	 * positions 1 and 2.
	 */
	private static final int S_ID		= 0;
	private static final int S_HEAD		= 1;
	private static final int S_DEPREL   = 2;
	private static final int S_GPOS     = 3;
	private static final int S_PPOS     = 4;

	
	/**
	 * is_debug turns on the trace prints; when is_labeled is false, every arc gets the label "R"
	 * instead of the gold or predicted relation.
	 */
	private boolean is_debug = false;
	private boolean is_labeled = true;
	private Map<String, String>  ClusterDic = new HashMap<String, String>();
	private Map<String, String>  EmbeddingDic = new HashMap<String, String>();
	private Map<String, Integer> NgramDic = new HashMap<String, Integer>();
	/**
	 * Assigned in makeTrainData when parsing is enabled; parse_sentence uses it to turn feature
	 * strings into ids and to predict transitions.
	 */
	private ssvm tagger = null;

	
	
	/**
	 * Charset used for every dictionary, data and feature file read or written here.
	 */
	private final static String encoding = "UTF-8";
	

	//단어 cluster 사전을 읽는다.
	public void load_ClusterDic(String fileName) throws Exception{
		// Each line must split on single spaces into exactly three fields; the word in the third
		// field maps to the cluster in the first, the middle field is ignored, and a repeated word
		// keeps the last cluster read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		System.out.println("Start load Cluster Dic");
		String line = null;
		while((line = reader.readLine())!=null){
			String [] sp = line.split(" ");
			 if( sp.length!=3) {
				 System.out.println("Error(word cluster):"+line);
				 continue;
			 }
			 // sp[2] 단어의 Cluster Id 는 sp[0] 이다.
			 ClusterDic.put(sp[2], sp[0]);
		}
		reader.close();
		// Reports the number of distinct words, so duplicates in the file make this smaller than
		// the line count.
		System.out.println("Load Complete "+ClusterDic.size());
	}
	//단어 embedding 사전을 읽는다. sp[0] 단어 뒤에 공백으로 구분된 벡터값이 온다.
	public void load_EmbeddingDic(String fileName) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		System.out.println("Start load Embedding Dic");
		String line = null;
		while((line = reader.readLine())!=null){
			String [] sp = line.split(" ");
			// At least three fields are required, so a word followed by a single value is rejected
			// as an error.
			if( sp.length>=3) {
				// Everything after the first space is stored untouched as text, e.g. "w 0.12 -0.3"
				// stores "0.12 -0.3" under "w"; make_feature parses the numbers each time they are
				// used.
				int l = line.indexOf(' ');
				EmbeddingDic.put(sp[0], line.substring(l+1));
			}else{
				System.out.println("Error(word embedding):"+line);
				continue;
			}
		}
		reader.close();
		System.out.println("Load Complete "+EmbeddingDic.size());
	}
	//n-gram 빈도 사전을 읽는다. 각 줄은 key와 빈도이다.
	public void load_NgramDic(String fileName) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		System.out.println("Start load Ngram Dic");
		String line = null;
		while((line = reader.readLine())!=null){
			// Exactly two space-separated fields are accepted; later lines with the same key
			// overwrite earlier counts.
			String [] sp = line.split(" ");
			if( sp.length!=2) {
				System.out.println("Error(n-gram):"+line);
				continue;
			}
			try{
			  // A count that is not an int, such as "12.5" or a value beyond the int range, is
			  // reported and the line is skipped without stopping the load.
			  NgramDic.put(sp[0], Integer.parseInt(sp[1]));
			}catch(Exception e){
				System.out.println("Error(n-gram):"+line);
			}
		}
		reader.close();
		System.out.println("Load Complete "+NgramDic.size());
	}
	
	// 세종 데이터 한 줄(5개 열)을 Conll 2008 형식으로 변환한다.
	private String[] sejong2conll2008(String [] word){
		//Conll 2008 data
		//ID	FORM	LEMMA	GPOSTAG	POSTAG	  SPLIT_FORM SPLIT_LEMMA SPLIT_POSTAG	HEAD DEPREL
		//0		1		2	    3		 4		5		   6		7				8	  9
	
		String [] result = new String [MAX];
		// Only reports a bad column count; makeTrainData passes nothing but 5-column rows here,
		// and with fewer columns the index reads below would throw.
		if( word.length!=5){
			System.out.print("Error:#");
			for(String w:word) System.out.print(w+" ");
			System.out.println();
		}
		
		boolean isAlwaysFalse = false;
		if(isAlwaysFalse){
		  //세종 품사정보 수정
		 word[GPOSTAG] = word[GPOSTAG].replace("[[", "@symbol1@[");
		 word[GPOSTAG] = word[GPOSTAG].replace("][", "@symbol2@[");
		 word[GPOSTAG] = word[GPOSTAG].replace("[", "/");
		 word[GPOSTAG] = word[GPOSTAG].replace("]", "");
		 word[GPOSTAG] = word[GPOSTAG].replace("@symbol1@", "[");
		 word[GPOSTAG] = word[GPOSTAG].replace("@symbol2@", "]");
		 word[POSTAG] = word[GPOSTAG];
		}
		
		// The POSTAG column holds morphemes joined by '|', each written as surface/tag; the first
		// morpheme, tag included, becomes FORM.
		String [] ppos_list = word[POSTAG].split("\\|");
		String form = ppos_list[0];
		String lemma = "_";

		// LEMMA is the last morpheme, but when that one carries a symbol-like tag and there are at
		// least three morphemes, the second-to-last is used, e.g. "a/NNG|b/JKS|./SF" gives
		// "b/JKS".
		if(ppos_list.length>1){
			lemma = ppos_list[ppos_list.length-1];
			if( (lemma.indexOf("/SP")>-1||lemma.indexOf("/SF")>-1||
					lemma.indexOf("/s")>-1||lemma.indexOf("/SY")>-1 ) &&
					ppos_list.length>2 ){
				lemma = ppos_list[ppos_list.length-2];
			}
		}
		
		// GPOSTAG is the tag after the last '/' of the first morpheme, e.g. "a/NNG" gives "NNG"; a
		// surface containing "//" is forced to "SP".
		String gpos2 = "";
		String w = ppos_list[0];
		if(w.indexOf("//")>-1 ) {
			gpos2 = "SP";
		}else {
			String [] tsp = w.split("/");
			gpos2 = tsp[tsp.length-1];
		}

		// POSTAG is the tag of the morpheme picked the same way as LEMMA; a two-morpheme word
		// ending in a symbol tag leaves w empty, so the value stays "_".
		String ppos2 = "_"; 
		if(ppos_list.length>1){
			w = ppos_list[ppos_list.length-1];
			if(w.indexOf("/SP")>-1 || w.indexOf("/SF")>-1 ||
			w.indexOf("/s")>-1 ||w.indexOf("/SY")>-1) {
				 if(ppos_list.length>2) w = ppos_list[ppos_list.length-2]; 
				 else w="";
			}
			if( !w.equals("")){
			 if(ppos2.indexOf("//")>-1 ) {
				 ppos2 = "SP";
			 }else {
				 String [] tsp = w.split("/");
				 ppos2 = tsp[tsp.length-1];
			 }
			}
		}
		// Only words with three or more morphemes get a split form: the last two morphemes joined
		// by '|', e.g. "a/NNG|b/XSV|c/EC" gives "b/XSV|c/EC"; shorter words keep "_".
		String s_form = "_";
		if(ppos_list.length>2){
			s_form = "";
			if(word[POSTAG].indexOf("|")>-1 ) s_form = ppos_list[ppos_list.length-2];
			s_form += "|";
			s_form += ppos_list[ppos_list.length-1];
		}
		
		// Built from the same two morphemes as SPLIT_FORM but keeps only their tags, so the
		// example above gives "XSV|EC".
		String s_lemma = "_";
		if(ppos_list.length>2){
		  s_lemma = "";
		  if(word[POSTAG].indexOf("|")>-1 ){
			  w = ppos_list[ppos_list.length-2];
			  if(w.indexOf("//")>-1 ) {
				  s_lemma = "SP";
			  }else {
				  String [] tsp = w.split("/");
				  s_lemma = tsp[tsp.length-1];
			   }
		  }
		  s_lemma += "|";
		  w = ppos_list[ppos_list.length-1];
		  if(w.indexOf("//")>-1 ) {
			  s_lemma += "SP";
		  }else {
			  String [] tsp = w.split("/");
			  s_lemma += tsp[tsp.length-1];
	      }
		}
	    
		//SPLIT_POSTAG: 각 형태소의 품사를 |로 연결한다.
		String s_pos = "";
		// A morpheme contributes its tag only if it splits into exactly two parts on '/'; anything
		// else, such as "//SP" (three parts) or a surface with no slash, contributes "SP", so
		// "a/NNG|b/JKS" gives "NNG|JKS".
		for(String ws:ppos_list){
		 String tag = "";
		 if(ws.split("/").length==2){
			 String [] tsp = ws.split("/");
			 tag = tsp[tsp.length-1];
		 }else{
		     tag = "SP";
		 }		 
		 if( !s_pos.equals("")) s_pos += "|";
		 s_pos += tag;
		}
		
		result[ID] = word[ID];
		result[FORM] = form;
		result[LEMMA] = lemma;
		result[GPOSTAG] = gpos2;
		result[POSTAG] = ppos2;
		result[SPLIT_FORM] = s_form;
		result[SPLIT_LEMMA] = s_lemma;
		result[SPLIT_POSTAG] = s_pos;
		//입력의 1, 2번 열이 HEAD, DEPREL이다.
		result[HEAD] = word[S_HEAD];
		result[DEPREL] = word[S_DEPREL];
		
		return result;
	}
	
	/**
	 * Maps every digit 1 to 9 onto '0', so "1999년" and "2015년" both become "0000년" and share one
	 * dictionary entry.
	 */
	private String normalize(String word_pos){
		word_pos = word_pos.replace('1', '0');
		word_pos = word_pos.replace('2', '0');
		word_pos = word_pos.replace('3', '0');
		word_pos = word_pos.replace('4', '0');
		word_pos = word_pos.replace('5', '0');
		word_pos = word_pos.replace('6', '0');
		word_pos = word_pos.replace('7', '0');
		word_pos = word_pos.replace('8', '0');
		word_pos = word_pos.replace('9', '0');
		return word_pos;
	}
	
	/**
	 * Finds the row by position id-1, so dep_list must be in id order starting at 1; a row whose
	 * ID differs is printed and the whole process exits with -1.
	 */
	private String get_split_postag(List<String []> dep_list, String id){
		int idnum = Integer.parseInt(id);
		String tid = dep_list.get(idnum-1)[ID];
		if( !id.equals(tid)){
		    System.out.print("Error(get_split_postag):"+id);
			String [] tStr = dep_list.get(idnum-1);
			for (int i =0 ; i< tStr.length; i++) {
				System.out.print(" "+tStr[i]);
			}System.out.println();
			System.exit(-1);
		}
		return dep_list.get(idnum-1)[SPLIT_POSTAG];
	}
	
	//현재 arc에서 id를 head로 하는 가장 왼쪽 자식(left dependent)의 label과 id를 찾는다.
	private String [] get_ld(List<String []> arc,String id){
		String ld = "";
		String ld_id = "";
		int min = Integer.parseInt(id);
		for (String [] arcStr  : arc) {
			int mod = Integer.parseInt(arcStr[A_MOD]);
			int head = Integer.parseInt(arcStr[A_HEAD]);
			if( id.equals(arcStr[A_HEAD]) && mod<head){
			  if(mod<min){
				  min = mod;
				  ld = arcStr[A_DEPREL];
				  ld_id = arcStr[A_MOD];
			  }
			}
		}
		return new String[]{ld,ld_id};
	}
		
	//id의 모든 왼쪽 자식 label을 _로 연결한다.
	private String get_ld_set(List<String []> arc,String id){
		String ld_set ="";
		for (String [] arcStr  : arc) {
			int mod = Integer.parseInt(arcStr[A_MOD]);
			int head = Integer.parseInt(arcStr[A_HEAD]);
			if( id.equals(arcStr[A_HEAD]) && mod<head){
			 if(ld_set.length()!=0) ld_set +="_"; 
			 ld_set = ld_set + arcStr[A_DEPREL];
			}
		}
		return ld_set; 
	}
	
	/**
	 * Takes the first arc in list order whose modifier is id, so the result is the label of the
	 * arc that attached id; "" if id has no head yet.
	 */
	private String get_label(List<String []> arc,String id){
		String label =""; // id가 modifier인 arc의 label
		for (String [] arcStr  : arc) {
			if( id.equals(arcStr[A_MOD])){
				label = arcStr[A_DEPREL];
				break;
			}
		}
		return label; 
	}
	
	//현재 arc에서 id를 head로 하는 가장 오른쪽 자식(right dependent)의 label과 id를 찾는다.
	private String [] get_rd(List<String []> arc,String id){
		String rd = "";
		String rd_id = "";
		int max = Integer.parseInt(id);
		for (String [] arcStr  : arc) {
			int mod = Integer.parseInt(arcStr[A_MOD]);
			int head = Integer.parseInt(arcStr[A_HEAD]);
			if( id.equals(arcStr[A_HEAD]) && mod>head){
			  if(mod>max){
				  max=mod;
				  rd = arcStr[A_DEPREL];
				  rd_id = arcStr[A_MOD];
			  }
			}
		}
		return new String[]{rd,rd_id};
	}
	
		
	//sejong pos tag를 etri tag로 변환한다.
	private String sejong2etri_tag(String word_pos){
		word_pos = word_pos.replace("NNG", "nc");
		word_pos = word_pos.replace("NNP", "nc");
		word_pos = word_pos.replace("NNB", "nb");
		word_pos = word_pos.replace("NR", "nn");
		word_pos = word_pos.replace("VV", "pv");
		word_pos = word_pos.replace("VA", "pa");
		word_pos = word_pos.replace("VX", "px");
		word_pos = word_pos.replace("VCP", "co");
		word_pos = word_pos.replace("VCN", "co");
		word_pos = word_pos.replace("MM", "mm");
		word_pos = word_pos.replace("MAG", "mag");
		word_pos = word_pos.replace("MAJ", "maj");
		word_pos = word_pos.replace("IC", "ii");
		word_pos = word_pos.replace("JKS", "jc");
		word_pos = word_pos.replace("JKC", "jc");
		word_pos = word_pos.replace("JKG", "jm");
		word_pos = word_pos.replace("JKO", "jc");
		word_pos = word_pos.replace("JKB", "jc");
		word_pos = word_pos.replace("JKV", "jc");
		word_pos = word_pos.replace("JKQ", "jc");
		word_pos = word_pos.replace("JX", "jx");
		word_pos = word_pos.replace("JC", "jj");
		word_pos = word_pos.replace("EP", "ep");
		word_pos = word_pos.replace("EF", "ef");
		word_pos = word_pos.replace("EC", "ec");
		word_pos = word_pos.replace("ETN", "etn");
		word_pos = word_pos.replace("ETM", "etm");
		word_pos = word_pos.replace("XPN", "xp");
		word_pos = word_pos.replace("XSN", "xsn");
		word_pos = word_pos.replace("XSV", "xsv");
		word_pos = word_pos.replace("XSA", "xsa");
		word_pos = word_pos.replace("XR", "nc");
		word_pos = word_pos.replace("SF", "s");
		word_pos = word_pos.replace("SP", "s");
		word_pos = word_pos.replace("SS", "s");
		word_pos = word_pos.replace("SE", "s");
		word_pos = word_pos.replace("SO", "s");
		word_pos = word_pos.replace("SL", "s");
		word_pos = word_pos.replace("SH", "s");
		word_pos = word_pos.replace("SW", "s");
		word_pos = word_pos.replace("SF", "s");
		word_pos = word_pos.replace("SN", "nn");
		word_pos = word_pos.toLowerCase();
		word_pos = normalize(word_pos);
		return word_pos;
	}
	
	// stack, buffer, arc로부터 딥러닝용 feature를 만든다.
	private String [] make_feature4deep_learning(List<String []> dep_list, List<String []> stack,
			List<String []> buffer, List<String []> arc){
		List<String> feature = new ArrayList<String>();
		String [] S = new String[ MAX ];
		String [] S2 = new String[ MAX ];
		String [] S3 = new String[ MAX ];
		String [] Q = new String[ MAX ];
		String [] Q2 = new String[ MAX ];

		
		int S_SIZE = stack.size();
		int B_SIZE = buffer.size();
		// Placeholder rows for stack or buffer positions that are empty: ID stays "" and columns
		// FORM through DEPREL (MAX-9 to MAX-1) are "_", so missing positions yield "_" features.
		Q2[ID] = "";Q2[FORM] = "";Q2[LEMMA] = "";Q2[GPOSTAG] = "";Q2[POSTAG] = "";Q2[SPLIT_FORM] = "";Q2[SPLIT_LEMMA] = "";
		Q2[SPLIT_POSTAG] = "";Q2[HEAD] = "";Q2[DEPREL] = "";
		Q[ID] = "";Q[FORM] = "";Q[LEMMA] = "";Q[GPOSTAG] = "";Q[POSTAG] = "";Q[SPLIT_FORM] = "";Q[SPLIT_LEMMA] = "";
		Q[SPLIT_POSTAG] = "";Q[HEAD] = "";Q[DEPREL] = "";
		S3[ID] = "";S3[FORM] = "";S3[LEMMA] = "";S3[GPOSTAG] = "";S3[POSTAG] = "";S3[SPLIT_FORM] = "";S3[SPLIT_LEMMA] = "";
		S3[SPLIT_POSTAG] = "";S3[HEAD] = "";S3[DEPREL] = "";
		S2[ID] = "";S2[FORM] = "";S2[LEMMA] = "";S2[GPOSTAG] = "";S2[POSTAG] = "";S2[SPLIT_FORM] = "";S2[SPLIT_LEMMA] = "";
		S2[SPLIT_POSTAG] = "";S2[HEAD] = "";S2[DEPREL] = "";
		S[ID] = "";
		S[MAX-1] = "_";
		S[MAX-2] = "_";
		S[MAX-3] = "_";
		S[MAX-4] = "_";
		S[MAX-5] = "_";
		S[MAX-6] = "_";
		S[MAX-7] = "_";
		S[MAX-8] = "_";
		S[MAX-9] = "_";
		// A present position replaces the placeholder with the real row; the rows are only read
		// here, never written.
		if(S_SIZE>0) S = stack.get(S_SIZE-1); //stack top
		 
		S2[MAX-1] = "_";
		S2[MAX-2] = "_";
		S2[MAX-3] = "_";
		S2[MAX-4] = "_";
		S2[MAX-5] = "_";
		S2[MAX-6] = "_";
		S2[MAX-7] = "_";
		S2[MAX-8] = "_";
		S2[MAX-9] = "_";
		if(S_SIZE>1) S2 = stack.get(S_SIZE-2);
		S3[MAX-1] = "_";
		S3[MAX-2] = "_";
		S3[MAX-3] = "_";
		S3[MAX-4] = "_";
		S3[MAX-5] = "_";
		S3[MAX-6] = "_";
		S3[MAX-7] = "_";
		S3[MAX-8] = "_";
		S3[MAX-9] = "_";
	
		if(S_SIZE>2) S3=stack.get(S_SIZE-3);
		Q[MAX-1] = "_";
		Q[MAX-2] = "_";
		Q[MAX-3] = "_";
		Q[MAX-4] = "_";
		Q[MAX-5] = "_";
		Q[MAX-6] = "_";
		Q[MAX-7] = "_";
		Q[MAX-8] = "_";
		Q[MAX-9] = "_";	
		if(B_SIZE>0) Q = buffer.get(0);

		Q2[MAX-1] = "_";
		Q2[MAX-2] = "_";
		Q2[MAX-3] = "_";
		Q2[MAX-4] = "_";
		Q2[MAX-5] = "_";
		Q2[MAX-6] = "_";
		Q2[MAX-7] = "_";
		Q2[MAX-8] = "_";
		Q2[MAX-9] = "_";
		if(B_SIZE>1){
			Q2 = buffer.get(1);
		}
		
		// Distance is computed only when both the stack top and the buffer front exist, otherwise
		// it stays 0; parseInt requires numeric IDs.
		int i=0,j=0;
		if(S_SIZE>0&&B_SIZE>0){
			i = Integer.parseInt(S[ID]);
			j = Integer.parseInt(Q[ID]);
		}
		int distance = Math.abs(i-j); //S와 Q 사이의 거리
		
		// Buckets the distance: 0 to 3 give "d~N", 4 to 6 "d<7", 7 to 14 "d<15", and larger
		// "d>~15"; e.g. ids 2 and 9 give 7, so "d<15".
		String dist = "";
		if( distance<4 ){
			dist = "d~"+Integer.toString(distance);
		}else if( distance<7 ){
			dist = "d<7";
		}else if( distance<15 ){
			dist = "d<15";
		}else {
			dist = "d>~15";
		}
		
	    feature.add(S[FORM]); //Fs
		feature.add(S[LEMMA]); //Ls
		
		feature.add(Q[FORM]); //Fq
		feature.add(Q[LEMMA]); //Lq
		
		feature.add(S2[FORM]); //Fs2
		feature.add(S3[FORM]); //Fs3
		
		feature.add(S[GPOSTAG]);//Ps
		feature.add(S[POSTAG]); //Ps
		feature.add(S[SPLIT_POSTAG]); //SPs

		
		feature.add(Q[GPOSTAG]);//Pq
		feature.add(Q[POSTAG]);//Pq
		feature.add(Q[SPLIT_POSTAG]);//SPq
		
		feature.add(dist);

		// Positions with an empty ID match no arc head, so their sets come back empty and are
		// turned into "_" below.
		String s_ld_set = get_ld_set(arc,S[ID]);
		 
		String s2_ld_set = get_ld_set(arc,S2[ID]);
		String s3_ld_set = get_ld_set(arc,S3[ID]);
		// Empty values become "_" so no feature column is blank.
		if( s_ld_set.length()==0) s_ld_set = "_";
		if( s2_ld_set.length()==0) s2_ld_set = "_";
		if( s3_ld_set.length()==0) s3_ld_set = "_";
		
		String s_label = get_label(arc,S[ID]);
		String s2_label = get_label(arc,S2[ID]);
		String s3_label = get_label(arc,S3[ID]);    
		if( s_label.length()==0) s_label = "_";
		if( s2_label.length()==0) s2_label = "_";
		if( s3_label.length()==0) s3_label = "_";
		feature.add(s_label);
		feature.add(s2_label);
		feature.add(s3_label);
		feature.add(s_ld_set);
		feature.add(s2_ld_set);
		feature.add(s3_ld_set);		
		int s_lv=0,  s_rv=0,  s2_lv=0, s3_lv=0;
		// Counts left dependents by splitting on '_'; a "_" placeholder splits into zero parts, so
		// no dependents gives 0 and "SBJ_OBJ" gives 2.
		if( s_ld_set.length()>0) s_lv = s_ld_set.split("_").length; // 왼쪽 자식 수
		if( s2_ld_set.length()>0) s2_lv = s2_ld_set.split("_").length;
		if( s3_ld_set.length()>0) s3_lv = s3_ld_set.split("_").length;
		String s_lvs = "", s2_lvs="", s3_lvs="";
		// Buckets the left-dependent count: 0 to 5 give "v~N", 6 to 9 "v<10", and 10 or more
		// "v>~10".
		if( s_lv<=5 ){
			s_lvs = "v~"+Integer.toString(s_lv);
		}else if( s_lv<10 ){
			s_lvs = "v<10";
		}else {
			s_lvs = "v>~10";
		}
		if( s2_lv<=5 ){
			s2_lvs = "v~"+Integer.toString(s2_lv);
		}else if( s2_lv<10 ){
			s2_lvs = "v<10";
		}else {
			s2_lvs = "v>~10";
		}
		if( s3_lv<=5 ){
			s3_lvs = "v~"+Integer.toString(s3_lv);
		}else if( s3_lv<10 ){
			s3_lvs = "v<10";
		}else {
			s3_lvs = "v>~10";
		}
		feature.add(s_lvs);
		feature.add(s2_lvs);
		feature.add(s3_lvs);
		
		// Inserts an empty slot 0, which make_train_data overwrites with the transition label and
		// parse_sentence skips.
		feature.add(0, "");
		return feature.toArray( new String [ feature.size() ]);		
	}
		
	
	/**
	 * Builds named sparse features of the form "name=value" from the top three stack entries, the
	 * first two buffer entries and the arcs built so far, then adds dictionary-based features when
	 * those maps are loaded.
	 */
	private String [] make_feature(List<String []> dep_list, List<String []> stack,
			List<String []> buffer, List<String []> arc){
		List<String> feature = new ArrayList<String>();
		String [] S = new String[ MAX ];
		String [] S2 = new String[ MAX ];
		String [] S3 = new String[ MAX ];
		String [] Q = new String[ MAX ];
		String [] Q2 = new String[ MAX ];

		
		int S_SIZE = stack.size();
		int B_SIZE = buffer.size();
		
		// Missing positions here are all "" rather than "_", so their features end right after '='
		// (e.g. "Fs3=").
		S[ID] = ""; S[FORM] = "";S[LEMMA] = "";S[GPOSTAG] = "";S[POSTAG] = "";S[SPLIT_FORM] = "";S[SPLIT_LEMMA] = "";
		S[SPLIT_POSTAG] = "";S[HEAD] = "";S[DEPREL] = "";
		if(S_SIZE>0) S = stack.get(S_SIZE-1); //stack top
		S2[ID] = ""; S2[FORM] = "";S2[LEMMA] = "";S2[GPOSTAG] = "";S2[POSTAG] = "";S2[SPLIT_FORM] = "";S2[SPLIT_LEMMA] = "";
		S2[SPLIT_POSTAG] = "";S2[HEAD] = "";S2[DEPREL] = "";
		if(S_SIZE>1) S2 = stack.get(S_SIZE-2);
		S3[ID] = ""; S3[FORM] = "";S3[LEMMA] = "";S3[GPOSTAG] = "";S3[POSTAG] = "";S3[SPLIT_FORM] = "";S3[SPLIT_LEMMA] = "";
		S3[SPLIT_POSTAG] = "";S3[HEAD] = "";S3[DEPREL] = "";
		if(S_SIZE>2) S3=stack.get(S_SIZE-3);

		if(B_SIZE>0 ) Q = buffer.get(0);
		else{
			Q[ID] = "";Q[FORM] = "";Q[LEMMA] = "";Q[GPOSTAG] = "";Q[POSTAG] = "";Q[SPLIT_FORM] = "";Q[SPLIT_LEMMA] = "";
		    Q[SPLIT_POSTAG] = "";Q[HEAD] = "";Q[DEPREL] = "";
		}

		if(B_SIZE>1){
			Q2 = buffer.get(1);
		}else{
			Q2[ID] = "";Q2[FORM] = "";Q2[LEMMA] = "";Q2[GPOSTAG] = "";Q2[POSTAG] = "";Q2[SPLIT_FORM] = "";Q2[SPLIT_LEMMA] = "";
			Q2[SPLIT_POSTAG] = "";Q2[HEAD] = "";Q2[DEPREL] = "";
		}
		
		// Same distance rule as the deep-learning builder, but the labels are "d=N", "d<7", "d<15"
		// and "d>=15".
		int i=0,j=0;
		 if(S_SIZE>0&&B_SIZE>0){
			i = Integer.parseInt(S[ID]);
			j = Integer.parseInt(Q[ID]);
		}
		int distance = Math.abs(i-j); //거리계산
		
		String dist = "";
		if( distance<4 ){
			dist = "d="+Integer.toString(distance);
		}else if( distance<7 ){
			dist = "d<7";
		}else if( distance<15 ){
			dist = "d<15";
		}else{
			dist = "d>=15";
		}
		
		// Every value carries its template name as a prefix, so the same word at different
		// positions gives different feature strings.
		feature.add("Fs="+S[FORM]);
		feature.add("Ls="+S[LEMMA]);
		// POS features join GPOSTAG and POSTAG with '-', e.g. "Ps=NNG-JKS".
		feature.add("Ps="+S[GPOSTAG]+"-"+S[POSTAG]);
	    feature.add("SFs="+S[SPLIT_FORM]);
		feature.add("SLs="+S[SPLIT_LEMMA]);
		feature.add("SPs="+S[SPLIT_POSTAG]);
		
		feature.add("Fq="+Q[FORM]);
		feature.add("Lq="+Q[LEMMA]);
		feature.add("Pq="+Q[GPOSTAG]+"-"+Q[POSTAG]);
		feature.add("SFq="+Q[SPLIT_FORM]);
		feature.add("SLq="+Q[SPLIT_LEMMA]);
		feature.add("SPq="+Q[SPLIT_POSTAG]);
		 
		feature.add("Fs2="+S2[FORM]);
		feature.add("SPs2="+S2[SPLIT_POSTAG]);

		feature.add("Fs3="+S3[FORM]);
		feature.add("SPs3="+S3[SPLIT_POSTAG]);
										
		feature.add("Fq2="+Q2[FORM]);
		feature.add("Lq2="+Q2[LEMMA]);
		feature.add("Pq2="+Q2[GPOSTAG]+"-"+Q2[POSTAG]);
		feature.add("SFq2="+Q2[SPLIT_FORM]);
		feature.add("SLq2="+Q2[SPLIT_LEMMA]);
		feature.add("SPq2="+Q2[SPLIT_POSTAG]);
		
		// Pair templates: name order matches value order, so "F.s" is S2 then S and "Fq." is Q
		// then Q2.
		feature.add("Fsq="+S[FORM]+"-"+Q[FORM]);
		feature.add("SPsq="+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		feature.add("Fs2q="+S2[FORM]+"-"+Q[FORM]);
		feature.add("SPs2q="+S2[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		feature.add("Fs3q="+S3[FORM]+"-"+Q[FORM]);
		feature.add("SPs3q="+S3[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		feature.add("Fsq2="+S[FORM]+"-"+Q2[FORM]);
		feature.add("SPsq2="+S[SPLIT_POSTAG]+"-"+Q2[SPLIT_POSTAG]);
		feature.add("F.s="+S2[FORM]+"-"+S[FORM]);
		feature.add("SP.s="+S2[SPLIT_POSTAG]+"-"+S[SPLIT_POSTAG]);
		feature.add("Fq.="+Q[FORM]+"-"+Q2[FORM]);
		feature.add("SPq.="+Q[SPLIT_POSTAG]+"-"+Q2[SPLIT_POSTAG]);
		
		
		// The distance bucket is appended to word, lemma and tag values so the same pair can score
		// differently at different spans.
		feature.add("FsD="+S[FORM]+"-"+dist);
		feature.add("LsD="+S[LEMMA]+"-"+dist);
		feature.add("PsD="+S[GPOSTAG]+"-"+S[POSTAG]+"-"+dist);
		feature.add("FqD="+Q[FORM]+"-"+dist);
		feature.add("LqD="+Q[LEMMA]+"-"+dist);
		feature.add("PqD="+Q[GPOSTAG]+"-"+Q[POSTAG]+"-"+dist);
		feature.add("FsqD="+S[FORM]+"-"+Q[FORM]+"-"+dist);
		feature.add("LsqD="+S[LEMMA]+"-"+Q[LEMMA]+"-"+dist);
		

		feature.add("PsqD="+S[GPOSTAG]+"-"+S[POSTAG]+"-"+Q[GPOSTAG]+"-"+Q[POSTAG]+"-"+dist);
		// Trigram templates over the three stack entries, the stack pair plus the buffer front,
		// and the stack top plus the two buffer entries.
		feature.add("L..s="+S3[LEMMA]+"-"+S2[LEMMA]+"-"+S[LEMMA]);
		feature.add("L.sq="+S2[LEMMA]+"-"+S[LEMMA]+"-"+Q[LEMMA]);
		feature.add("Lsq.="+S[LEMMA]+"-"+Q[LEMMA]+"-"+Q2[LEMMA]);
		feature.add("P..s="+S3[GPOSTAG]+"-"+S3[POSTAG]+"-"+S2[GPOSTAG]+"-"+S2[POSTAG]+"-"+S[GPOSTAG]+"-"+S[POSTAG]);
		feature.add("P.sq="+S2[GPOSTAG]+"-"+S2[POSTAG]+"-"+S[GPOSTAG]+"-"+S[POSTAG]+"-"+Q[GPOSTAG]+"-"+Q[POSTAG]);
		feature.add("Psq.="+S[GPOSTAG]+"-"+S[POSTAG]+"-"+Q[GPOSTAG]+"-"+Q[POSTAG]+"-"+Q2[GPOSTAG]+"-"+Q2[POSTAG]);
		feature.add("SP..s="+S3[SPLIT_POSTAG]+"-"+S2[SPLIT_POSTAG]+"-"+S[SPLIT_POSTAG]);
		feature.add("SP.sq="+S2[SPLIT_POSTAG]+"-"+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		feature.add("SPsq.="+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]+"-"+Q2[SPLIT_POSTAG]);
		

		String [] sldinfo = get_ld(arc, S[ID]); //0:label, 1:id
		String s_ld = sldinfo[0];
		String s_ld_id = sldinfo[1];
		String [] srdinfo = get_rd(arc, S[ID]);
		String s_rd = srdinfo[0];
		String s_rd_id = srdinfo[1];
		
		String s2_ld = "";
		String s2_rd = "";
		String s2_hd = "";
		
		String []qldinfo = get_ld(arc, Q[ID]);
		String q_ld = qldinfo[0];
		String q_ld_id = qldinfo[1];
		
		
		boolean isAlwaysFalse = false;
		if( isAlwaysFalse == true ){
		 String s_ld_s_postag = "";
		 String s_rd_s_postag = "";
		 String q_ld_s_postag = "";
		 if( s_ld_id.length()>0 ) s_ld_s_postag = get_split_postag(dep_list, s_ld_id);
		 feature.add("SPsld(s)q="+S[SPLIT_POSTAG]+"-"+s_ld_s_postag+"-"+Q[SPLIT_POSTAG]);
		 feature.add("SPsld(s)Lq="+S[SPLIT_POSTAG]+"-"+s_ld_s_postag+"-"+Q[LEMMA]);
		 if( s_rd_id.length()>0 ) s_rd_s_postag = get_split_postag(dep_list, s_rd_id);
		 feature.add("SPsrd(s)q="+S[SPLIT_POSTAG]+"-"+s_rd_s_postag+"-"+Q[SPLIT_POSTAG]);
		 feature.add("SPsrd(s)Lq="+S[SPLIT_POSTAG]+"-"+s_rd_s_postag+"-"+Q[LEMMA]);
		 if( q_ld_id.length()>0 ) q_ld_s_postag = get_split_postag(dep_list, q_ld_id);
		 feature.add("SPsqld(q)="+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]+"-"+q_ld_s_postag);
		 feature.add("SPsLqSPld(q)="+S[SPLIT_POSTAG]+"-"+Q[LEMMA]+"-"+q_ld_s_postag);
		}

		//dependent feature
		if (isAlwaysFalse) {
		  feature.add("ld(s)="+s_ld);
		  feature.add("rd(s)="+s_rd);
		  feature.add("ld(s2)="+s2_ld);
		  feature.add("rd(s2)="+s2_rd);
		  feature.add("ld(q)="+q_ld);
		  feature.add("ld(.s)="+s2_ld+"-"+s_ld);
		  feature.add("rd(.s)="+s2_rd+"-"+s_rd);
		  feature.add("lrd(sq)="+s_ld+"-"+s_rd+"-"+q_ld);
		  feature.add("lrd(s2q)="+s2_ld+"-"+s2_rd+"-"+q_ld);
		  feature.add("ld(s)SPs="+s_ld+"-"+S[SPLIT_POSTAG]);
		  feature.add("rd(s)SPs="+s_rd+"-"+S[SPLIT_POSTAG]);
		  feature.add("ld(q)SPq="+q_ld+"-"+Q[SPLIT_POSTAG]);
		  
		  feature.add("ld(s)SPsq="+s_ld+"-"+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		  feature.add("rd(s)SPsq="+s_rd+"-"+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		  feature.add("ld(q)SPsq="+q_ld+"-"+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		}

		//label feature
		String s_ld_set = get_ld_set(arc,S[ID]);
		String s2_ld_set = get_ld_set(arc,S2[ID]);
		String s3_ld_set = get_ld_set(arc,S3[ID]);
		int s_lv=0,  s_rv=0,  s2_lv=0, s3_lv=0;
		if( s_ld_set.length()>0) s_lv = s_ld_set.split("_").length;
		if( s2_ld_set.length()>0) s2_lv = s2_ld_set.split("_").length;
		if( s3_ld_set.length()>0) s3_lv = s3_ld_set.split("_").length;
		
		boolean isAlwaysTrue = true;
		if ( isAlwaysTrue == true ){
		
		// Label features combine each stack entry's own arc label with its left-dependent labels,
		// its left-dependent count, its form and the buffer front's form or lemma.
		String s_label = get_label(arc,S[ID]);
		String s2_label = get_label(arc,S2[ID]);
		String s3_label = get_label(arc,S3[ID]);
		
		feature.add("lb(s)="+s_label);
		feature.add("lb(s2)="+s2_label);
		feature.add("lb(s3)="+s3_label);
		feature.add("lb(s)lds(s)="+s_label+"-"+s_ld_set);
		feature.add("lb(s2)lds(s2)="+s2_label+"-"+s2_ld_set);
		feature.add("lb(s3)lds(s3)="+s3_label+"-"+s3_ld_set);
		feature.add("Fslds(s)="+S[FORM]+"-"+s_ld_set);
		feature.add("Fs2lds(s2)="+S2[FORM]+"-"+s2_ld_set);
		feature.add("Fs3lds(s3)="+S3[FORM]+"-"+s3_ld_set);
		feature.add("Fslb(s)lds(s)="+S[FORM]+"-"+s_label+"-"+s_ld_set);
		feature.add("Fs2lb(s2)lds(s2)="+S2[FORM]+"-"+s2_label+"-"+s2_ld_set);
		feature.add("Fs3lb(s3)lds(s3)="+S3[FORM]+"-"+s3_label+"-"+s3_ld_set);
		feature.add("lb(s)lds(s)Fq="+s_label+"-"+s_ld_set+"-"+Q[FORM]);
		feature.add("lb(s2)lds(s2)Fq="+s2_label+"-"+s2_ld_set+"-"+Q[FORM]);
		feature.add("lb(s3)lds(s3)Fq="+s3_label+"-"+s3_ld_set+"-"+Q[FORM]);
		feature.add("lb(s)lds(s)Lq="+s_label+"-"+s_ld_set+"-"+Q[LEMMA]);
		feature.add("lb(s2)lds(s2)Lq="+s2_label+"-"+s2_ld_set+"-"+Q[LEMMA]);
		feature.add("lb(s3)lds(s3)Lq="+s3_label+"-"+s3_ld_set+"-"+Q[LEMMA]);
		
		feature.add("lb(s)lv(s)="+s_label+"-"+Integer.toString(s_lv) );
		feature.add("lb(s2)lv(s3)="+s2_label+"-"+Integer.toString(s2_lv) );
		feature.add("lb(s3)lv(s2)="+s3_label+"-"+Integer.toString(s3_lv) );
		feature.add("Fslv(s)="+S[FORM]+"-"+Integer.toString(s_lv) );
		feature.add("Fs2lv(s2)="+S2[FORM]+"-"+Integer.toString(s2_lv) );
		feature.add("Fs3lv(s3)="+S3[FORM]+"-"+Integer.toString(s3_lv) );
		feature.add("Fslb(s)lv(s)="+S[FORM]+"-"+s_label+"-"+Integer.toString(s_lv));
		feature.add("Fs2lb(s2)lv(s2)="+S2[FORM]+"-"+s2_label+"-"+Integer.toString(s2_lv));
		feature.add("Fs3lb(s3)lv(s3)="+S3[FORM]+"-"+s3_label+"-"+Integer.toString(s3_lv));
		feature.add("lb(s)lv(s)Fq="+s_label+"-"+Integer.toString(s_lv)+"-"+Q[FORM]);
		feature.add("lb(s2)lv(s2)Fq="+s2_label+"-"+Integer.toString(s2_lv)+"-"+Q[FORM]);
		feature.add("lb(s3)lv(s3)Fq="+s3_label+"-"+Integer.toString(s3_lv)+"-"+Q[FORM]);
		feature.add("lb(s)lv(s)Lq="+s_label+"-"+Integer.toString(s_lv)+"-"+Q[LEMMA]);
		feature.add("lb(s2)lv(s2)Lq="+s2_label+"-"+Integer.toString(s2_lv)+"-"+Q[LEMMA]);
		feature.add("lb(s3)lv(s3)Lq="+s3_label+"-"+Integer.toString(s3_lv)+"-"+Q[LEMMA]);
		}

		//word cluster feature
		if(ClusterDic.size()>0){
			String sf_key = sejong2etri_tag(S[FORM]);
			String qf_key = sejong2etri_tag(Q[FORM]);
			String ql_key = sejong2etri_tag(Q[LEMMA]);
			if( ClusterDic.containsKey(sf_key)!=true) sf_key = "<unk>"; 
			if( ClusterDic.containsKey(qf_key)!=true) qf_key = "<unk>";
			if( ClusterDic.containsKey(ql_key)!=true) ql_key = "<unk>";
			
			feature.add("Csf="+ClusterDic.get(sf_key));
			feature.add("Cqf="+ClusterDic.get(qf_key));
			feature.add("Cql="+ClusterDic.get(ql_key));
			// Cluster pairs are joined with '_', e.g. "Csfqf=0101_1100".
			feature.add("Csfqf="+ClusterDic.get(sf_key)+"_"+ClusterDic.get(qf_key));
			feature.add("Csfql="+ClusterDic.get(sf_key)+"_"+ClusterDic.get(ql_key));
			
		}
		
		//n-gram feature
		//q와 s, s2, s3 쌍의 빈도와 mutual information
		if(NgramDic.size()>0){
			// This fallback serves as the corpus total in the MI probability unless the dictionary
			// holds an "@@all@@" count.
			int all = 150000000;//전체 개수
			if(NgramDic.containsKey("@@all@@")==true){
				all = NgramDic.get("@@all@@").intValue();
			}
			String s3f_key = sejong2etri_tag(S3[FORM]);
			String s2f_key = sejong2etri_tag(S2[FORM]);
			String sf_key = sejong2etri_tag(S[FORM]);
			String qf_key = sejong2etri_tag(Q[FORM]);
			String ql_key = sejong2etri_tag(Q[LEMMA]);
			// Pair keys put the buffer front first and the stack entry second: "LF_" uses Q's form
			// and "LL_" uses Q's lemma, e.g. "LF_b/jc_a/nc".
			String lf_qs = "LF_"+qf_key+"_"+sf_key;
			String ll_qs = "LL_"+ql_key+"_"+sf_key;
			String lf_qs2 = "LF_"+qf_key+"_"+s2f_key;
			String ll_qs2 = "LL_"+ql_key+"_"+s2f_key;
			String lf_qs3 = "LF_"+qf_key+"_"+s3f_key;
			String ll_qs3 = "LL_"+ql_key+"_"+s3f_key;
			//q-s ( form strength+mutual information )
			if(NgramDic.containsKey(lf_qs)==true){
				String [] fe = make_count_feature(lf_qs);
				feature.add("Nsq="+"LF_"+fe[0]);
				feature.add("N2sq="+"LF_"+fe[1]);
				// MI features are added only when both single keys are present, because
				// make_mi_feature reads all three counts.
				if(NgramDic.containsKey(qf_key)==true&&NgramDic.containsKey(sf_key)==true){
				   // The score argument scales MI for the second, coarser feature: 0.33333 for the
				   // form pair with the stack top and 0.25 for every other pair.
				   fe = make_mi_feature(lf_qs,qf_key,sf_key,all,0.33333,1);
				   feature.add("Msq="+"LF_"+fe[0]);
				   feature.add("M2sq="+"LF_"+fe[1]);
				}
			}
			//q-s ( lemma strength+mutual information )
			if(NgramDic.containsKey(ll_qs)==true){
				// The lemma pair reuses the "Nsq"/"Msq" names; the "LL_" prefix in the value keeps
				// it apart from the form pair.
				String [] fe = make_count_feature(ll_qs);
				feature.add("Nsq="+"LL_"+fe[0]);
				feature.add("N2sq="+"LL_"+fe[1]);
				if(NgramDic.containsKey(ql_key)==true&&NgramDic.containsKey(sf_key)==true){
				   fe = make_mi_feature(ll_qs,ql_key,sf_key,all,0.25,2);
				   feature.add("Msq="+"LL_"+fe[0]);
				   feature.add("M2sq="+"LL_"+fe[1]);
				}
			}
			//q-s2 ( form strength+mutual information )
			if(NgramDic.containsKey(lf_qs2)==true){
				String [] fe = make_count_feature(lf_qs2);
				feature.add("Ns2q="+"LF_"+fe[0]);
				feature.add("N2s2q="+"LF_"+fe[1]);
				if(NgramDic.containsKey(qf_key)==true&&NgramDic.containsKey(s2f_key)==true){
				   fe = make_mi_feature(lf_qs2,qf_key,s2f_key,all,0.25,3);
				   feature.add("Ms2q="+"LF_"+fe[0]);
				   feature.add("M2s2q="+"LF_"+fe[1]);
				}
			}
			//q-s2 ( lemma strength+mutual information )
			if(NgramDic.containsKey(ll_qs2)==true){
				String [] fe = make_count_feature(ll_qs2);
				feature.add("Ns2q="+"LL_"+fe[0]);
				feature.add("N2s2q="+"LL_"+fe[1]);
				if(NgramDic.containsKey(ql_key)==true&&NgramDic.containsKey(s2f_key)==true){
				   fe = make_mi_feature(ll_qs2,ql_key,s2f_key,all,0.25,4);
				   feature.add("Ms2q="+"LL_"+fe[0]);
				   feature.add("M2s2q="+"LL_"+fe[1]);
				}
			}
			//q-s3 ( form strength+mutual information )
			if(NgramDic.containsKey(lf_qs3)==true){
				String [] fe = make_count_feature(lf_qs3);
				feature.add("Ns3q="+"LF_"+fe[0]);
				feature.add("N2s3q="+"LF_"+fe[1]);
				if(NgramDic.containsKey(qf_key)==true&&NgramDic.containsKey(s3f_key)==true){
				   fe = make_mi_feature(lf_qs3,qf_key,s3f_key,all,0.25,5);
				   feature.add("Ms3q="+"LF_"+fe[0]);
				   feature.add("M2s3q="+"LF_"+fe[1]);
				}
			}
			//q-s3 ( lemma strength+mutual information )
			if(NgramDic.containsKey(ll_qs3)==true){
				String [] fe = make_count_feature(ll_qs3);
				feature.add("Ns3q="+"LL_"+fe[0]);
				feature.add("N2s3q="+"LL_"+fe[1]);
				if(NgramDic.containsKey(ql_key)==true&&NgramDic.containsKey(s3f_key)==true){
				   fe = make_mi_feature(ll_qs3,ql_key,s3f_key,all,0.25,6);
				   feature.add("Ms3q="+"LL_"+fe[0]);
				   feature.add("M2s3q="+"LL_"+fe[1]);
				}
			}
		}

		//Distributed Word Representation data
		if(EmbeddingDic.size()>0){
			// Embedding keys get only digit folding, not the tag mapping; a "ROOT" stack top looks
			// up "PADDING" and then falls to "UNK" like any unseen key, so the dictionary must
			// contain "UNK" or the split below fails on a null value.
			String sf_key = normalize(S[FORM]);
			String qf_key = normalize(Q[FORM]);
			String ql_key = normalize(Q[LEMMA]);
			if( sf_key.equals("ROOT")==true) sf_key = "PADDING";
			if( EmbeddingDic.containsKey(sf_key)!=true) sf_key = "UNK"; 
			if( EmbeddingDic.containsKey(qf_key)!=true) qf_key = "UNK";
			if( EmbeddingDic.containsKey(ql_key)!=true) ql_key = "UNK";
			
			//벡터의 각 차원 값을 10배 하여 정수로 자른다.
			String [] sp = EmbeddingDic.get(sf_key).split(" ");
			for(int k=0 ; k<sp.length ; k++){
			  float f = Float.parseFloat(sp[k]);
			  // The cast truncates toward zero, so 0.37 gives 3, -0.37 gives -3, and both 0.09 and
			  // -0.09 give 0; each dimension k yields a feature such as "WEsf=0_3".
			  int v = (int) (f*10);
			  feature.add("WEsf="+Integer.toString(k)+"_"+Integer.toString(v) );
			}
			sp = EmbeddingDic.get(qf_key).split(" ");
			for(int k=0 ; k<sp.length ; k++){
			  float f = Float.parseFloat(sp[k]);
			  int v = (int) (f*10);
			  feature.add("WEqf="+Integer.toString(k)+"_"+Integer.toString(v) );
			}
			sp = EmbeddingDic.get(ql_key).split(" ");
			for(int k=0 ; k<sp.length ; k++){
			  float f = Float.parseFloat(sp[k]);
			  int v = (int) (f*10);
			  feature.add("WEql="+Integer.toString(k)+"_"+Integer.toString(v) );
			}
		}
		
		// Reserves slot 0 for the label, like the deep-learning builder.
		feature.add(0, "");
		return feature.toArray(new String[ feature.size() ]);
	}
	
	/**
	 * Buckets a count as the truncated natural log of count/10 and a coarser 0.2-scaled copy; e.g.
	 * 1000 gives ln 100 ≈ 4.6, so "4" and "0". Counts under 10 have a negative log that truncates
	 * toward zero, e.g. 5 gives "0". The key must be present, and callers check this first.
	 */
	private String [] make_count_feature(String key){
		String [] result = new String [2];
		int value = NgramDic.get(key).intValue();
		result[0] = Integer.toString( (int) Math.log( value/10.0) );
		result[1] = Integer.toString( (int) (0.2*Math.log( value/10.0)) );
		return result;
	}
	
	/**
	 * MI is ln(p(x|y)/p(x)) with p(x|y) = (pair+1e-10)/(key1+1) and p(x) = (key2+1e-10)/(all+1).
	 * E.g. pair 50, key1 999, key2 1000 and all 999999 give 0.05/0.001 = 50, so MI ≈ 3.91, which
	 * yields "3" and, with score 0.25, "0". All three keys must be present.
	 */
	private String [] make_mi_feature(String mkey, String key1, String key2, int all, double score, int dbug){
		String [] result = new String [2];
		//delta=1e-10
		double p_x_given_y = (NgramDic.get(mkey).intValue()+1e-10)/(NgramDic.get(key1).intValue()+1.0);
		double p_x = (NgramDic.get(key2).intValue()+1e-10)/(all+1.0);
		double mi = Math.log(p_x_given_y/p_x);
		int mi_int = (int)(mi);
		int miscore_int = (int) (score*mi);
		String mi_str = Integer.toString(mi_int);
		String mi_str2 = Integer.toString(miscore_int);
		// Truncation maps both 0.4 and -0.4 to 0, so small negative values are written "-0" to
		// keep their sign as a separate feature.
		if(mi_str.equals("0")==true&&mi<0.0) mi_str = "-0";
		if(mi_str2.equals("0")==true&&mi<0.0) mi_str2 = "-0";
		if(is_debug==true) System.out.println("3x="+key2+" y="+key1+" MI="+mi+" MI_STR="+mi_str+" p(x|y)="+p_x_given_y+" p(x)="+p_x);
		result[0] = mi_str;
		result[1] = mi_str2;
		return result;
	}
	
	/**
	 * A static oracle that picks the gold transition from each row's HEAD field, recurses on
	 * copies of stack, buffer and arcs, then prepends the feature row of the current configuration
	 * labeled with that transition. The result is ordered from the first transition to a final
	 * "### Root" row, or is null when no rule applies; the caller's lists are never modified.
	 */
	private List<String []>  make_train_data(boolean deep_learning_feature,
			List<String []> dep_list, 
			List<String []> gold_arc,
			List<String []> stack, 
			List<String []> buffer,
			List<String []> arc)
	{
		
		// An empty stack stops the whole JVM, not just this sentence.
		if( stack.size()==0 ){
			print_config(stack,buffer,arc);
			System.out.println("## Error: stack is empty");
			System.exit(-1);	
		}
		
		//종료 조건
		if( stack.size()==1 && buffer.size()==1 ){
			// ## Root Point
			String [] ts = {"### Root"};
			List<String []> tl = new ArrayList< String [] >();
			tl.add(ts);
			return tl;
		}
		if( stack.size()==2 && buffer.size()==0 ){
			// ## Root Point
			String [] ts = {"### Root"};
			List<String []> tl = new ArrayList< String [] >();
			tl.add(ts);
			return tl;
		}
		
		//stack top의 head가 buffer top이면 [Left-Arc].
		//buffer top의 head가 stack top이면 [Right-Arc].
		//그 외에는 stack에 둘 이상 있으면 Reduce, 아니면 Shift.
		String [] S = stack.get(stack.size()-1); //stack top
		
		if( buffer.size()>0 ){
		 String [] Q = buffer.get(0); //buffer top
		 //Left-Arc
		 if( S[HEAD].equals(Q[ID]) ){
		   if( is_debug==true ){
		 	print_config(stack,buffer,arc);
		    System.out.println("## Left-Arc "+S[ID]+" "+S[FORM]+"<-"+Q[FORM]+" "+S[HEAD]+" "+S[DEPREL]);
		   }
		   String arc_label = "";
		   if( is_labeled==true ) arc_label = S[DEPREL];
		   else arc_label = "R";
		    
		   List<String []> n_arc = new ArrayList<String []>();
		   n_arc.addAll(arc);
		   // Arc in {head, label, modifier} order: the buffer front becomes the head of the popped
		   // stack top.
		   String [] ts = {Q[ID],arc_label,S[ID]};
		   n_arc.add(ts);
		   
		   List<String []> n_stack = new ArrayList<String []>();//pop
		   n_stack.addAll(stack);
		   n_stack.remove(n_stack.size()-1);
		   
		   List<String []> n_buffer = new ArrayList<String []>();
		   n_buffer.addAll(buffer);
		   
		   // The recursion runs first, and the features below use the untouched stack, buffer and
		   // arcs, which describe the configuration before this transition.
		   List<String []> feature = make_train_data(deep_learning_feature,
				   dep_list, gold_arc,n_stack,n_buffer,n_arc);//재귀호출
		   if( feature!=null && feature.size()>0 ){
		    String tl = "Left-Arc:"+arc_label;
		    String [] featureStr = null;
		    if( deep_learning_feature==true ){
				featureStr = make_feature4deep_learning(dep_list, stack,
						buffer, arc);
			}else{
				 featureStr = make_feature(dep_list, stack,
						 buffer, arc);
			}
		    // Overwrites the reserved slot 0, e.g. "Left-Arc:SBJ"; the row is prepended so rows
		    // come out in the order the transitions are applied.
		    featureStr[0] = tl;
		    feature.add(0,featureStr);
		    List<String []> result = new ArrayList<String []>();
		    result.addAll(feature);
		    return result;
		   }else{
			 // A null from deeper down is passed up, so one stuck configuration discards the whole
			 // sentence.
			 return null;
		   }
		  }
		 //Right-Arc
		 if( Q[HEAD].equals(S[ID]) ){
		  if( is_debug==true ){
			 print_config(stack,buffer,arc);
		 	 System.out.println("## Right-Arc "+S[FORM]+" "+Q[HEAD]+"->"+Q[ID]+" "+Q[FORM]+" "+Q[DEPREL]);
		  }
		  String arc_label = "";
		  if( is_labeled==true ) arc_label = Q[DEPREL];
		  else arc_label = "R";
		  List<String []> n_arc = new ArrayList<String []>();
		  n_arc.addAll(arc);
		  String [] ts = {S[ID],arc_label,Q[ID]};
		  n_arc.add(ts);
		  
		  List<String []> n_buffer = new ArrayList<String []>();
		  n_buffer.addAll(buffer);
		  List<String []> n_stack = new ArrayList<String []>();
		  n_stack.addAll(stack);
		  n_stack.add( n_buffer.remove(0) ); //buffer top을 stack으로 옮긴다.
		  
          List<String []> feature = make_train_data(deep_learning_feature,
        		  dep_list, gold_arc,n_stack,n_buffer,n_arc);
          if( feature!=null && feature.size()>0 ){
           String tl = "Right-Arc:"+arc_label;
           String [] featureStr = null;
           if( deep_learning_feature==true ){
				featureStr = make_feature4deep_learning(dep_list, stack,
						buffer, arc);
			}else{
				 featureStr = make_feature(dep_list, stack,
						 buffer, arc);
			}
		    featureStr[0] = tl;
		    feature.add(0,featureStr);
		    List<String []> result = new ArrayList<String []>();
		    result.addAll(feature);
		    return result;
		   }else{
			return null;
		   }
		  }
		 //Reduce
		 if( stack.size()>1 ){
		  if( is_debug==true ) {
			 print_config(stack,buffer,arc);
		 	 System.out.println("## Reduce "+S[ID]+" "+S[FORM]);
		  }
		  List<String []> n_arc = new ArrayList<String []>();
		  n_arc.addAll(arc);
		  List<String []> n_buffer = new ArrayList<String []>();
		  n_buffer.addAll(buffer);
		  List<String []> n_stack = new ArrayList<String []>();
		  n_stack.addAll(stack);
		  n_stack.remove(n_stack.size()-1);
		  List<String []> feature = make_train_data(deep_learning_feature,
				dep_list, gold_arc,n_stack,n_buffer,n_arc);
		  if( feature!=null && feature.size()>0 ){
			 String tl = "Reduce";
			 String [] featureStr = null;
	           if( deep_learning_feature==true ){
					featureStr = make_feature4deep_learning(dep_list, stack,
							buffer, arc);
				}else{
					 featureStr = make_feature(dep_list, stack,
							 buffer, arc);
				}
			 featureStr[0] = tl;
			 feature.add(0,featureStr);
			 List<String []> result = new ArrayList<String []>();
			 result.addAll(feature);
		     return result;
		  }else{
			return null;		 
	      }
		 }else if( stack.size()==1 && buffer.size()>1 ){
			 //Shift
			 if(is_debug==true) {
				 print_config(stack,buffer,arc);
				 String [] stmp = buffer.get(0);
				 System.out.println("##Shift "+stmp[ID]+" "+stmp[FORM]);
			 }
			 List<String []> n_arc = new ArrayList<String []>();
			 n_arc.addAll(arc);
			 List<String []> n_buffer = new ArrayList<String []>();
			 n_buffer.addAll(buffer);
			 List<String []> n_stack = new ArrayList<String []>();
			 n_stack.addAll(stack);
			 n_stack.add(n_buffer.remove(0)); //buffer top을 stack으로 옮긴다.
			 List<String []> feature = make_train_data(deep_learning_feature,
					 dep_list, gold_arc,n_stack,n_buffer,n_arc);
			 if( feature!=null && feature.size()>0 ){
				 String tl = "Shift";
				 String [] featureStr = null;
		           if( deep_learning_feature==true ){
						featureStr = make_feature4deep_learning(dep_list, stack,
								buffer, arc);
					}else{
						 featureStr = make_feature(dep_list, stack,
								 buffer, arc);
					}
				 featureStr[0] = tl;
				 feature.add(0,featureStr);
				 List<String []> result = new ArrayList<String []>();
				 result.addAll(feature);
				 return result;
			 }else{
				return null;
			 }
		 }
		 return null;
		}
		// An empty buffer with a stack size other than 2 also counts as a terminal configuration.
		String [] ts = {"### Root"};
		List<String []> tl = new ArrayList< String [] >();
		tl.add(ts);
		return tl;
	}
	
	
	/**
	 * Has no body, so the debug paths print only their own messages.
	 */
	private void print_config(List<String []> stack, List<String []> buffer, List<String []> arc){
	}
		
	/**
	 * Greedy parse that mutates stack, buffer and arc in place, one predicted transition per loop;
	 * it ends when the buffer empties, the stack empties or an unknown label appears.
	 */
	private void parse_sentence(List<String []> dep_list, List<String []> stack,
			List<String []> buffer, List<String []> arc){
		while( true ){
		 // Predicted transitions are not checked, so Left-Arc or Reduce can pop ROOT itself; the
		 // empty stack is caught here on the next pass and the sentence is dumped.
		 if( stack.size()==0 ){
	      System.out.println("## Error: stack is empty");
	      print_config(stack,buffer,arc);
		  for(String [] data:dep_list){
			  for(int i =0 ; i<data.length ; i++ ){
				  System.out.print(data[i]+"\t");
			  }
			  System.out.println();
		  }
		  return;
		 }
		 if( buffer.size()==0 ){
		  return;
		 }
		 
		 String [] S = stack.get(stack.size()-1);
		 String [] B = buffer.get( 0 );
		 String [] feature = make_feature( dep_list, stack, buffer, arc );
		 // Sized feature.length-1 because slot 0 is the empty label slot and is skipped.
		 IntArrayList[] IntFeature = new IntArrayList[1];
		 IntFeature[0] = new IntArrayList( feature.length-1 );
		 for(int i=1 ; i<feature.length ; i++){
			int pid = tagger.make_pid(feature[i]);
			IntFeature[0].add(pid);
		 }
		 //모델로 다음 transition을 예측한다.
		 List<String> outcome = new ArrayList<String>();
		 // The first outcome is taken as the predicted transition label.
		 tagger.eval(IntFeature, 1, outcome);
		 String label = outcome.get(0);
		 if( is_debug==true ){
		  print_config(stack,buffer,arc);
		  System.out.println("##"+label+" "+
				  S[ID]+" "+S[FORM]+" "+B[ID]+" "+B[FORM]);
		 }
		 String deprel = "R";
		 // A label such as "Right-Arc:OBJ" yields "OBJ"; unlabeled mode or a label without ':'
		 // keeps "R".
		 if( is_labeled==true && label.indexOf(":")>-1){
			String [] sp = label.split(":");
			deprel = sp[1];
		 }
		 // Arcs are stored as {head, label, modifier}: Left-Arc pops the stack top under the
		 // buffer front, and Right-Arc pushes the buffer front under the stack top.
		 if( label.indexOf("Left-Arc")>-1 ){
		     stack.remove(stack.size()-1);
		     arc.add(new String[]{B[ID],deprel,S[ID]});
		 }else if( label.indexOf("Right-Arc")>-1 ){
			 stack.add( buffer.remove(0) );
			 arc.add(new String[]{S[ID],deprel,B[ID]});
		 }else if( label.indexOf("Shift")>-1 ){
		   // Printed on every Shift, whether or not is_debug is set.
		   System.out.println("## Shift");
		   print_config(stack,buffer,arc);
		   stack.add( buffer.remove(0) );
		 }else if( label.indexOf("Reduce")>-1 ){
		   stack.remove(stack.size()-1);
		 }else {
		  System.out.println("## Error:"+label);
		  return;
		 }
		}
	}
	
	
	/**
	 * Reads blank-line-separated sentences; with the local flags as set it loads the model, parses
	 * each sentence, prints per-token predictions and reports UAS, LAS and speed. The training
	 * branch writes to writer, so it needs a non-null output path.
	 */
	public void makeTrainData(String TrainDataFile, String OutputFeatureDataFile) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(TrainDataFile), encoding));
		BufferedWriter writer = null;
		if(OutputFeatureDataFile!=null)
		  writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(OutputFeatureDataFile), encoding));
		long start_time = System.currentTimeMillis();
		int correct = 0;
		int correct_label = 0;
		int all = 0;

		// Synthetic ROOT row with ID 0 and HEAD "-1"; Root serves as the initial stack and parsing
		// changes it, so it is rebuilt after every sentence.
		String [] ts = {"0","ROOT","ROOT","ROOT","ROOT","ROOT","_","_","-1","ROOT"};
		List<String []> Root = new ArrayList<String []>();
		Root.add(ts);
		boolean is_error = false, OptionTrain=false, OptionParse=true;
		boolean OptionDeep = false;
		
		if( OptionParse==true ){
			ModelManager crfModel = new ModelManager();
			// The model path is relative to the working directory.
			crfModel.load_bin("../data/tempdp/DP_MODEL_linux.bin");
			tagger = new ssvm();
			tagger.loadModel(crfModel);
		}
		
		String line =null;
		List<String []> dep_list = new ArrayList<String []>();// data
		List<String []> gold_arc = new ArrayList<String []>();// data
		int i = 0;
		while( (line=reader.readLine())!=null ){
			// Splits on one space or one tab; consecutive delimiters produce empty fields and
			// change the column count checked below.
			String [] word = line.split(" |\t"); //공백 또는 탭으로 분리
			// A blank line ends a sentence, so the last sentence is processed only if the file
			// ends with a blank line.
			if( line.length()==0 ){
				if( OptionTrain==true ){
					gold_arc.clear();
					// Gold arcs in {head, label, modifier} order, taken straight from each row's
					// columns.
					for(String [] dep:dep_list){
					 String [] tStr = {dep[HEAD],dep[DEPREL],dep[ID]};
					 gold_arc.add(tStr);
					}
					List<String []> buffer = new ArrayList<String []>();
					// The buffer holds the rows in reverse, e.g. ids 1, 2 and 3 give [3, 2, 1], so
					// the parser works right to left.
					for(int j=dep_list.size()-1 ; j>=0 ; j--)
						buffer.add( dep_list.get(j) );
					List<String []> feature =
							make_train_data(OptionDeep,dep_list,gold_arc,Root,
									buffer,  new ArrayList<String []>());
					if( feature!=null && feature.size()!=0){
					 for (String [] fe:feature){
						for(String w:fe) writer.write(w+" ");
						writer.write("\n");
					 }
					 writer.write("\n");
					 i++;
					 if( i%100==0 ) System.out.print(".");
					 if( i%1000==0 ) System.out.print(" ");
					 if( i%5000==0 ) System.out.println(Integer.toString(i));
					}else{
					 System.out.println("#Fail all:");
					 for(String [] dep:dep_list)	 
					  System.out.print(dep[FORM]+" ");
					 System.out.println();
					 System.out.println("# gold arg:");
					 for(String [] goldArc:gold_arc)
					   System.out.print(goldArc[A_HEAD]+"->"+goldArc[A_MOD]+" ");
					 System.out.println();
					}
				}else if( OptionParse==true){
					// A sentence with any malformed row is dropped whole and counted in neither
					// score.
					if( is_error==true){
					 dep_list.clear();
					 is_error = false;
					 System.out.println("skip");
					 continue;
					}
					List<String []> buffer = new ArrayList<String []>();
					for(int j=dep_list.size()-1 ; j>=0 ; j--)
						buffer.add( dep_list.get(j) );
					List<String []> arc = new ArrayList<String []>();
					parse_sentence(dep_list,Root,buffer,arc);
					boolean checkResult =true;
					if(checkResult==true){
					 // Prints each token with its predicted head and label; the last arc matching
					 // its id wins, and a token left unattached prints empty fields.
					 for(String [] dep:dep_list){
						String phead="",pdeprel="";
						for (String[]arcS: arc ){
						  if( dep[ID].equals(arcS[A_MOD])){
							phead = arcS[A_HEAD];
							pdeprel = arcS[A_DEPREL];
						  }
						}
						System.out.println(dep[ID]+" "+dep[FORM]+" "+dep[LEMMA]+" "+phead+" "+pdeprel);
					 }
					 System.out.println();
					}
					// UAS counts tokens whose gold head appears in an arc with that modifier, LAS
					// also requires the label to match; every token, including unattached ones,
					// adds to all.
					for(String [] dep:dep_list){
						for (String[]arcS: arc ){
							if( dep[ID].equals(arcS[A_MOD])==true
								&& dep[HEAD].equals(arcS[A_HEAD])==true ){
								correct++;
								if(dep[DEPREL].equals(arcS[A_DEPREL])==true)
									correct_label++;
							}
						}
						all++;
					}
					i++;
					if( i%100==0 ) System.out.print(".");
					if( i%1000==0 ) System.out.print(" ");
					if( i%5000==0 ) System.out.println(Integer.toString(i));
				}
				// Resets per-sentence state; Root has to be refilled because parse_sentence may
				// have pushed onto it or popped it.
				dep_list.clear();
				Root.clear();
				Root.add(ts);
				is_error = false;
				continue;
			}
			
			// The blank-line check above must stay first: charAt(0) on an empty line would throw.
			// A line starting with a space or tab is no comment.
			if( line.charAt(0)==';' || line.charAt(0)=='#') continue;//주석
		
			// 5-column rows are converted, MAX-column rows are used as they are, and any other
			// count marks the sentence as an error.
			if (word.length==5 ){
		     String [] word2 = sejong2conll2008(word);// 5개 열의 세종 데이터를 Conll 2008 형식으로 변환한다.
		     dep_list.add(word2);
			}else if (word.length==MAX){
			 dep_list.add(word);
			}else{
			 System.out.println("Error(main):"+line);
			 is_error = true;
			}	   
		}
		
		// More than one row still pending means the file did not end with a blank line, and those
		// rows were never parsed.
		if( dep_list.size()>1 ) System.out.println("Warning: ");
		
		if( OptionParse==true){
		 System.out.println();
		 System.out.println("correct_label:"+correct_label);
		 System.out.println("correct:"+correct);
		 System.out.println("all:"+all);
		 // With no scored tokens all is 0 and the float division gives NaN rather than throwing.
		 System.out.println("UAS="+(100.0F*correct/all));
		 System.out.println("LAS="+(100.0F*correct_label/all));
		 long end_time = System.currentTimeMillis();
		 long total_time = end_time - start_time;
		 // Sentences per second from the count and elapsed milliseconds, e.g. 500 sentences in
		 // 2000 ms give 250.
		 System.out.println("Time:"+(total_time/1000)+" sec,"+" "+
		 ((double)i/total_time*1000.0)
		   	   +" sent/sec");
		}
		
		if(writer!=null) writer.close();
		reader.close();
	}
	
	
	/**
	 * Loads the three dictionaries before evaluating the CoNLL test file, because the cluster,
	 * n-gram and embedding features appear only when their maps are non-empty; any exception is
	 * printed and the run ends.
	 */
	public static void main(String [] args){
		
	    depparser_arc_eager_reverse runner = new depparser_arc_eager_reverse();
	    String ClusterDicFile = "../data/tempdp/cluster.korean.txt";
	    String NgramDicFile = "../data/tempdp/bigram.korean.freq.txt";
	    String EmbeddingDicFile = "../data/tempdp/embedding.txt";
	    
	    String ttDataFile    = "../data/tempdp/sejong.ppos.sample.data";
	    String ttFeatureFile = "../data/tempdp/ttDataFeature.txt";
	    String TrainDataFile    = "../data/tempdp/sejong.ppos.train.data";
	    String TrainFeatureFile = "../data/tempdp/trainDataFeature.txt";
	    String TestDataFile    = "../data/tempdp/sejong.ppos.test.data";
	    String TestFeatureFile = "../data/tempdp/testDataFeature.txt";
	    String conllFile = "../data/tempdp/sejong.ppos.test.conll";
	    
	    try {
	    	runner.load_ClusterDic(ClusterDicFile);
	    	runner.load_NgramDic(NgramDicFile);
	    	runner.load_EmbeddingDic(EmbeddingDicFile);
	    	
	    	runner.makeTrainData(conllFile, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Turns a sentence into per-syllable lists of integer feature ids for a POS tagger. MakeFeature
 * first has initStructure split the text on the separators in Split, storing each character with a
 * 'B' or 'I' mark for whether it opens a whitespace-delimited token. make_feature_int then builds
 * each position's features from a window of three characters on either side: character n-grams,
 * character-type patterns and, when the system dictionary is non-empty, dictionary matches inside
 * the current eojeol. Each feature is turned into an id by the runner's make_pid. The syllable,
 * space and feature arrays are reused and only grown across calls, so readers must bound loops by
 * getFeatureSize rather than by array length.
 */
package com.calmetor.lea.impl.pos;

import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class FeatureMaker {
	/**
	 * Equals the longest window lookup made below: seven syllables, from i-3 to i+3.
	 */
	public static final int MAX_DIC_TOKEN_SIZE = 7;
	
	/* features for POS tagger */
	/* Feature ID prefix */
	private static final int H_L_1   = CommonUtil.PreHash("L-1=");
	private static final int H_L0    = CommonUtil.PreHash("L0=");
	private static final int H_L1    = CommonUtil.PreHash("L1=");
	private static final int H_L_10  = CommonUtil.PreHash("L-10=");
	private static final int H_L01   = CommonUtil.PreHash("L01=");
	private static final int H_L_11  = CommonUtil.PreHash("L-11=");
	private static final int H_L_2_1 = CommonUtil.PreHash("L-2-1=");
	private static final int H_L12   = CommonUtil.PreHash("L12=");
	private static final int H_L_20  = CommonUtil.PreHash("L-20=");
	private static final int H_L02   = CommonUtil.PreHash("L02=");
	private static final int H_L_3_1 = CommonUtil.PreHash("L-3-1=");
	private static final int H_L13   = CommonUtil.PreHash("L13=");
	private static final int H_P     = CommonUtil.PreHash("p");
	private static final int H_P2    = CommonUtil.PreHash("p2");
	private static final int H_P3    = CommonUtil.PreHash("p3");
	private static final int H_C     = CommonUtil.PreHash("c");
	private static final int H_N     = CommonUtil.PreHash("n");
	private static final int H_N2    = CommonUtil.PreHash("n2");
	private static final int H_N3    = CommonUtil.PreHash("n3");

	/* features for POS lexicon */
	private static final int H__33    = CommonUtil.PreHash("-33");
	private static final int H__32    = CommonUtil.PreHash("-32");
	private static final int H__31    = CommonUtil.PreHash("-31");
	private static final int H__30    = CommonUtil.PreHash("-30");
	private static final int H__3_1   = CommonUtil.PreHash("-3-1");
	private static final int H__23    = CommonUtil.PreHash("-23");
	private static final int H__22    = CommonUtil.PreHash("-22");
	private static final int H__21    = CommonUtil.PreHash("-21");
	private static final int H__20    = CommonUtil.PreHash("-20");
	private static final int H__2_1   = CommonUtil.PreHash("-2-1");
	private static final int H__13    = CommonUtil.PreHash("-13");
	private static final int H__12    = CommonUtil.PreHash("-12");
	private static final int H__11    = CommonUtil.PreHash("-11");
	private static final int H__10    = CommonUtil.PreHash("-10");
	
	private static final int H_03     = CommonUtil.PreHash("03");
	private static final int H_02     = CommonUtil.PreHash("02");
	private static final int H_01     = CommonUtil.PreHash("01");
	
	private static final int H_13     = CommonUtil.PreHash("13");
	private static final int H_12     = CommonUtil.PreHash("12");

	private final ssvm runner;
	/**
	 * Size given to each new per-position list. One position gets at most 36 ids: 12 n-grams, 18
	 * type patterns, 1 eojeol match and at most one per dictionary block, of which there are five.
	 */
	private final int ArraySize;
	private final PosResourceManager res;
	
	public FeatureMaker(ssvm r, PosResourceManager resource) {
		runner = r;
		res = resource;
		
		ArraySize = 5 * 8;
	}

	/**
	 * Separators are the ASCII space, U+3000 ideographic space and U+00A0 no-break space.
	 */
	public static final String Split = " \u3000\u00a0";
	
	/**
	 * Holds the same characters as Split, for per-character membership tests.
	 */
	public static final Set<Character> SplitSet = Collections.unmodifiableSet(
			new HashSet<Character>() { { for (int i = 0; i < Split.length(); i++) add(Split.charAt(i)); } }
	);

	/**
	 * Current length of the three reusable arrays; they are only reallocated when a longer input
	 * arrives.
	 */
	private int prvSize = 0;
	private int featureSize = 0;

	/**
	 * syllable and space run in parallel: space[k] is 'B' when syllable[k] opens a token and 'I'
	 * otherwise.
	 */
	private char[] syllable=null;
	/**
	 * feature[k] holds the ids for syllable k. Lists past featureSize may be left over from an
	 * earlier, longer sentence.
	 */
	private IntArrayList[] feature=null;
	private char[] space=null;
	
	public char[] getSyllable() {
		return syllable;
	}

	public IntArrayList[] getFeature() {
		return feature;
	}

	public char[] getSpace() {
		return space;
	}

	public int getFeatureSize() {
		return featureSize;
	}

	/**
	 * Fills syllable and space with the input's non-separator characters and returns how many were
	 * stored. On empty or all-separator input it returns 0 and leaves the arrays untouched.
	 */
	public int initStructure(String SourceString){

		int sindex = 0;
		StringTokenizer tokenlist = new StringTokenizer(SourceString, FeatureMaker.Split);
		// The first pass only counts characters so the arrays can be sized before anything is
		// stored.
		for(featureSize=0; tokenlist.hasMoreTokens(); ) featureSize += tokenlist.nextToken().toCharArray().length;

		if(featureSize == 0)
			return 0;

		// Old contents are copied so the existing IntArrayList objects survive and can be cleared
		// and reused, rather than reallocated.
		if(featureSize > prvSize){			
			char[] t= new char[featureSize];			
			if(syllable != null) System.arraycopy(syllable, 0, t, 0, syllable.length);
			syllable=t;			
			char[] s= new char[featureSize];
			if(space != null) System.arraycopy(space, 0, s, 0, space.length);
			space=s;			
			IntArrayList[] w = new IntArrayList[featureSize];
			if(feature != null) System.arraycopy(feature, 0, w, 0, feature.length);
			feature=w;			
			prvSize=featureSize;
		}	    

		// A fresh tokenizer is needed because the counting pass consumed the first one.
		tokenlist = new StringTokenizer(SourceString, FeatureMaker.Split);
		
		while(tokenlist.hasMoreTokens()){
			String token = tokenlist.nextToken();
			for(int j=0; j < token.length(); j++) {
				syllable[sindex]=token.charAt(j);
				// For "ab c", syllable becomes a,b,c and space becomes B,I,B.
				if(j == 0)
					space[sindex]='B';
				else
					space[sindex]='I';
				sindex++;	
			}
		}

		// Equal to featureSize here, since both passes see the same tokens.
		return sindex;
	}
	
	/**
	 * Returns the number of syllables, or 0 without touching feature when the input holds no
	 * characters.
	 */
	public int MakeFeature(String SourceString) {
		int sindex = initStructure(SourceString);

		if(featureSize == 0 || sindex == 0)
			return featureSize;
		
		make_feature_int(syllable, space, feature, sindex);
		return featureSize;
	}

	/**
	 * For each position, collects the neighbours at offsets -3..+3 and emits n-gram, type and
	 * dictionary ids into that position's reused list.
	 */
	private void make_feature_int(char[] syllables, char[] space, IntArrayList[] feature, int length) {
		Map<String, String> dic = res.getSystemDic();
		
		char P3Char = 0, CurrChar, P2Char = 0, P1Char = 0, N1Char = 0, N2Char = 0, N3Char = 0;
		char P3Type = 0, CurrType, P2Type = 0, P1Type = 0, N1Type = 0, N2Type = 0, N3Type = 0;
		char P3Sp = 0, CurrSp=0, P2Sp = 0, P1Sp = 0, N1Sp = 0, N2Sp = 0, N3Sp = 0;
		
		for(int i = 0; i < length; i++){
			IntArrayList AddedFeatures = feature[i];
			if(AddedFeatures == null) AddedFeatures=new IntArrayList(ArraySize);
			else AddedFeatures.clear();
			
			// Neighbours are reset on every iteration, so positions past either end read as char
			// 0, type 0 and mark 0.
			N1Sp = N1Type = N1Char = 0;
			P1Sp = P1Type = P1Char = 0;
			N2Sp = N2Type = N2Char = 0;
			P2Sp = P2Type = P2Char = 0;       
			N3Sp = N3Type = N3Char = 0;
			P3Sp = P3Type = P3Char = 0;
			CurrChar = syllables[i];
			CurrType = CommonUtil.get_str_type(CurrChar);
			// '_' marks a token start and 0 marks a continuation. The mark is fed into the ids
			// between characters, so the same letters with a different token boundary produce a
			// different id.
			CurrSp = (space[i]=='B') ? '_' : 0; 
			
			if(i - 3 >= 0){
				P3Char = syllables[i - 3];
				P3Type = CommonUtil.get_str_type(P3Char);
				P3Sp = (space[i - 3]=='B') ? '_' : 0;		  
			}
			
			if(i - 2 >= 0){
				P2Char = syllables[i - 2];
				P2Type = CommonUtil.get_str_type(P2Char);
				P2Sp = (space[i - 2]=='B') ? '_' : 0;
			}
			
			if(i - 1 >= 0){
				P1Char = syllables[i - 1];
				P1Type = CommonUtil.get_str_type(P1Char);
				P1Sp = (space[i - 1]=='B') ? '_' : 0;
			}
			
			if(i + 1 < length){
				N1Char = syllables[i + 1];
				N1Type = CommonUtil.get_str_type(N1Char);
				N1Sp = (space[i + 1]=='B') ? '_' : 0;
			}
			
			if(i + 2 < length){
				N2Char = syllables[i + 2];
				N2Type = CommonUtil.get_str_type(N2Char);
				N2Sp = (space[i + 2]=='B') ? '_' : 0;
			}
			
			if(i + 3 < length){
				N3Char = syllables[i + 3];
				N3Type = CommonUtil.get_str_type(N3Char);
				N3Sp = (space[i + 3]=='B') ? '_' : 0;
			}			
			
			// These twelve n-grams are always added, even at sentence edges, where the missing
			// neighbours contribute 0 characters.
			AddedFeatures.add(getPid(H_L0,    CurrChar));
			AddedFeatures.add(getPid(H_L_1,   P1Char, CurrSp));
			AddedFeatures.add(getPid(H_L1,    N1Sp, N1Char));
			AddedFeatures.add(getPid(H_L_2_1, P2Char, P1Sp, P1Char, CurrSp));
			AddedFeatures.add(getPid(H_L_10,  P1Char, CurrSp, CurrChar));
			AddedFeatures.add(getPid(H_L01,   CurrChar, N1Sp, N1Char));
			AddedFeatures.add(getPid(H_L12,   N1Sp, N1Char, N2Sp, N2Char));
			AddedFeatures.add(getPid(H_L_3_1, P3Char, P2Sp, P2Char, P1Sp, P1Char, CurrSp));
			AddedFeatures.add(getPid(H_L_20,  P2Char, P1Sp, P1Char, CurrSp, CurrChar));
			
			AddedFeatures.add(getPid(H_L_11,  P1Char, CurrSp, CurrChar, N1Sp, N1Char));
			AddedFeatures.add(getPid(H_L02,   CurrChar, N1Sp, N1Char, N2Sp, N2Char));
			AddedFeatures.add(getPid(H_L13,   N1Sp, N1Char, N2Sp, N2Char, N3Sp, N3Char));
			
			// Each guard tests the anchor's character, not its type, so patterns anchored off the
			// edge are skipped.
			if(P3Char != 0){
				AddedFeatures.add(getPid(H_P3, P3Sp, P3Type));
				AddedFeatures.add(getPid(H_P3, P3Sp, P3Type, P2Sp, P2Type));
				AddedFeatures.add(getPid(H_P3, P3Sp, P3Type, P2Sp, P2Type, P1Sp, P1Type));
			}
			
			if(P2Char != 0){
				AddedFeatures.add(getPid(H_P2, P2Sp, P2Type));
				AddedFeatures.add(getPid(H_P2, P2Sp, P2Type, P1Sp, P1Type));
				AddedFeatures.add(getPid(H_P2, P2Sp, P2Type, P1Sp, P1Type, CurrSp, CurrType));
			}
			
			if(P1Char != 0){
				AddedFeatures.add(getPid(H_P, P1Sp, P1Type));
				AddedFeatures.add(getPid(H_P, P1Sp, P1Type, CurrSp, CurrType));
				AddedFeatures.add(getPid(H_P, P1Sp, P1Type, CurrSp, CurrType, N1Sp, N1Type));
			}
			
			if(CurrChar != 0){
				AddedFeatures.add(getPid(H_C, CurrSp, CurrType));
				AddedFeatures.add(getPid(H_C, CurrSp, CurrType, N1Sp, N1Type));
				AddedFeatures.add(getPid(H_C, CurrSp, CurrType, N1Sp, N1Type, N2Sp, N2Type));
			}
			
			if(N1Char != 0){
				AddedFeatures.add(getPid(H_N, N1Sp, N1Type));
				AddedFeatures.add(getPid(H_N, N1Sp, N1Type, N2Sp, N2Type));
				AddedFeatures.add(getPid(H_N, N1Sp, N1Type, N2Sp, N2Type, N3Sp, N3Type));
			}
			
			if(N2Char != 0){
				AddedFeatures.add(getPid(H_N2, N2Sp, N2Type));
				AddedFeatures.add(getPid(H_N2, N2Sp, N2Type, N3Sp, N3Type));
			}
			
			if(N3Char != 0)
				AddedFeatures.add(getPid(H_N3, N3Sp, N3Type));			
			
			/* dictionary features, limited to the eojeol containing the current syllable */
			if (res.getSystemDic().size() > 0) {
				String eojeol = "";
				int e_begin, e_end;
				e_end = e_begin = i;
				// Scans back, prepending characters, until a 'B' is found. With marks B,I,I,B and
				// i=1, this gives e_begin 0, and the next loop gives e_end 2.
				for (int e_i = i; e_i >= 0; e_i--) {
					eojeol = syllables[e_i] + eojeol;
					e_begin = e_i;
					if (space[e_i] == 'B') {
						break;
					}
				}
				// Extends forward over 'I' syllables only, stopping at the next token start.
				for (int e_i = i+1; e_i < length; e_i++) {
					if (space[e_i] == 'I') {
						eojeol = eojeol + syllables[e_i];
						e_end = e_i;
					} else {
						break;
					}
				}
				String tStr = null;
				
				if ((tStr = getDic(dic, eojeol)) != null) {
					// The key is 'e', the eojeol length, the 'B'/'I' mark of syllable i and the
					// dictionary value, as training writes it: 3 syllables at a 'B' give "e3B" + tStr.
					String e_feat = "e" + eojeol.length() + space[i] + tStr;
					AddedFeatures.add(getPid(e_feat));
				}
				
				// next_pos is one past the last offset the latest match covered, or the failed
				// block's start plus one. Each later block runs only if next_pos does not exceed
				// its start. Within a block, the longest span is tried first. Example: if the i-3
				// block matches i-3..i via H__30, next_pos becomes 1, so the blocks starting at
				// -2, -1 and 0 are skipped, but the block starting at i+1 still runs.
				int next_pos = -3;
				// Both bounds must stay inside the eojeol, so no key spans a token boundary. Every
				// key is at least two syllables long.
				if (i - 3 >= 0 && i - 3 >= e_begin) {					
					if (i + 3 < length && i + 3 <= e_end && (tStr = getDic(dic, P3Char, P2Char, P1Char, CurrChar, N1Char, N2Char, N3Char)) != null) {
						AddedFeatures.add(getPid(H__33, tStr));
						next_pos = 4;
					} else if (i + 2 < length && i + 2 <= e_end && (tStr = getDic(dic, P3Char, P2Char, P1Char, CurrChar, N1Char, N2Char)) != null) {
						AddedFeatures.add(getPid(H__32, tStr));
						next_pos = 3;
					} else if (i + 1 < length && i + 1 <= e_end && (tStr = getDic(dic, P3Char, P2Char, P1Char, CurrChar, N1Char)) != null) {
						AddedFeatures.add(getPid(H__31, tStr));
						next_pos = 2;
					} else if ((tStr = getDic(dic, P3Char, P2Char, P1Char, CurrChar)) != null) {
						AddedFeatures.add(getPid(H__30, tStr));
						next_pos = 1;
					} else if ((tStr = getDic(dic, P3Char, P2Char, P1Char)) != null) {
						AddedFeatures.add(getPid(H__3_1, tStr));
						next_pos = 0;
					} else {
						next_pos = -2;
					}
				}
				// Runs when the i-3 block was skipped, leaving next_pos at -3, or when it found
				// nothing, leaving next_pos at -2.
				if (i - 2 >= 0 && i - 2 >= e_begin && next_pos <= -2) {
					if (i + 3 < length && i + 3 <= e_end && (tStr = getDic(dic, P2Char, P1Char, CurrChar, N1Char, N2Char, N3Char)) != null) {
						AddedFeatures.add(getPid(H__23, tStr));
						next_pos = 4;
					} else if (i + 2 < length && i + 2 <= e_end && (tStr = getDic(dic, P2Char, P1Char, CurrChar, N1Char, N2Char)) != null) {
						AddedFeatures.add(getPid(H__22, tStr));
						next_pos = 3;
					} else if (i + 1 < length && i + 1 <= e_end && (tStr = getDic(dic, P2Char, P1Char, CurrChar, N1Char)) != null) {
						AddedFeatures.add(getPid(H__21, tStr));
						next_pos = 2;
					} else if ((tStr = getDic(dic, P2Char, P1Char, CurrChar)) != null) {
						AddedFeatures.add(getPid(H__20, tStr));
						next_pos = 1;
					} else if ((tStr = getDic(dic, P2Char, P1Char)) != null) {
						AddedFeatures.add(getPid(H__2_1, tStr));
						next_pos = 0;
					} else {
						next_pos = -1;
					}
				}
				// Unlike the blocks before it, this one has no shorter fallback ending at i-1. A
				// miss sets next_pos to 0.
				if (i - 1 >= 0 && i - 1 >= e_begin && next_pos <= -1) {
					if (i + 3 < length && i + 3 <= e_end && (tStr = getDic(dic, P1Char, CurrChar, N1Char, N2Char, N3Char)) != null) {
						AddedFeatures.add(getPid(H__13, tStr));
						next_pos = 4;
					} else if (i + 2 < length && i + 2 <= e_end && (tStr = getDic(dic, P1Char, CurrChar, N1Char, N2Char)) != null) {
						AddedFeatures.add(getPid(H__12, tStr));
						next_pos = 3;
					} else if (i + 1 < length && i + 1 <= e_end && (tStr = getDic(dic, P1Char, CurrChar, N1Char)) != null) {
						AddedFeatures.add(getPid(H__11, tStr));
						next_pos = 2;
					} else if ((tStr = getDic(dic, P1Char, CurrChar)) != null) {
						AddedFeatures.add(getPid(H__10, tStr));
						next_pos = 1;
					} else {
						next_pos = 0;
					}
				}
				// Keys starting at i need no left-bound check.
				if (next_pos <= 0) {
					if (i + 3 < length && i + 3 <= e_end && (tStr = getDic(dic, CurrChar, N1Char, N2Char, N3Char)) != null) {
						AddedFeatures.add(getPid(H_03, tStr));
						next_pos = 4;
					} else if (i + 2 < length && i + 2 <= e_end && (tStr = getDic(dic, CurrChar, N1Char, N2Char)) != null) {
						AddedFeatures.add(getPid(H_02, tStr));
						next_pos = 3;
					} else if (i + 1 < length && i + 1 <= e_end && (tStr = getDic(dic, CurrChar, N1Char)) != null) {
						AddedFeatures.add(getPid(H_01, tStr));
						next_pos = 2;
					} else {
						next_pos = 1;
					}
				}
				// Runs when nothing matched past i, covering the following syllables as two- or
				// three-syllable keys.
				if (next_pos <= 1) {
					if (i + 3 < length && i + 3 <= e_end && (tStr = getDic(dic, N1Char, N2Char, N3Char)) != null) {
						AddedFeatures.add(getPid(H_13, tStr));
						next_pos = 4;
					} else if (i + 2 < length && i + 2 <= e_end && (tStr = getDic(dic, N1Char, N2Char)) != null) {
						AddedFeatures.add(getPid(H_12, tStr));
						next_pos = 3;
					} else {
						next_pos = 2;
					}					
				}
			}
			
			// Needed when the list was newly created above; for reused lists this stores the same
			// object again.
			feature[i]=AddedFeatures;
		}
	}
	
	/**
	 * Returns null when there is no entry; callers use the null result to try the next, shorter
	 * span.
	 */
	private String getDic(Map<String, String> dic, String str) {
		return dic.get(str);
	}
	
	/**
	 * The characters are joined in argument order to form the lookup key.
	 */
	private String getDic(Map<String, String> dic, char... ch) {
		return dic.get(new String(ch));
	}
	
	/**
	 * Used for the eojeol feature, whose whole key string is built by the caller.
	 */
	private int getPid(String input) {
		return runner.make_pid(input);
	}
	
	/**
	 * Used for the n-gram and type features. The prefix is one of the precomputed hashes above,
	 * and the input is the window characters and marks.
	 */
	private int getPid(int prefix, char... input) {
		return runner.make_pid(prefix, input);
	}
	
	/**
	 * Wraps the dictionary value in a one-element array to pass to make_pid together with the span
	 * prefix.
	 */
	private int getPid(int prefix, String input) {
		return runner.make_pid(prefix, new String[]{input});
	}
}

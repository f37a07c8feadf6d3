/*
 * Turns a transition-parser state into string features for a classifier, and turns
 * morpheme-analysed words into 11-column token rows. It accepts two encodings of the state. One
 * uses word_t tokens, an integer stack, a 1-based buffer position and head/label lists indexed by
 * token id; make_feature merges four helper generators for it. The other uses String[] rows for
 * the stack, the buffer and the arcs, and one make_feature overload handles it in a single pass.
 * Each call fills either a StringFeature or a model-backed IntegerFeature with template strings
 * such as "Fs=" plus a field value. Optional cluster, n-gram, embedding and semantic dictionaries
 * from the constructor add more features only when they are non-empty.
 */
package com.calmetor.lea.impl.dp;

import com.calmetor.lea.core.ssvm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the model, four lookup dictionaries and one scratch buffer that every addFeature call
 * reuses, so one instance must not build features on two threads at once.
 */
public class FeatureMaker {

	/**
	 * Row for the artificial root token in the MAX-column layout: id "0", "ROOT" in the form
	 * through split-form columns, "_" for split lemma and split tags, head "-1" and label "ROOT".
	 * The word_t root objects built in the generators carry the same values.
	 */
	public final static String[] ROOT = {"0","ROOT","ROOT","ROOT","ROOT","ROOT","ROOT","_","_","-1","ROOT"};
	// column indices of a token row
	public final static int ID = 0;
	public final static int FORM = 1;
	public final static int FORM2 = 2;
	public final static int LEMMA = 3;
	public final static int GPOSTAG = 4;
	public final static int POSTAG = 5;
	public final static int SPLIT_FORM = 6;
	public final static int SPLIT_LEMMA = 7;
	public final static int SPLIT_POSTAG = 8;
	public final static int HEAD = 9;
	public final static int DEPREL = 10;
	/**
	 * MAX equals the column count, 11, and sizes both the blank rows made in the row-based
	 * make_feature and the rows built by sejong2conll2008.
	 */
	public final static int MAX = 11;//size

	/**
	 * Positions inside an arc row read by get_label and the get_ld_set helpers: head id,
	 * dependency label, then dependent id, with both ids stored as decimal strings.
	 */
	public final static int A_HEAD = 0;
	public final static int A_DEPREL = 1;
	public final static int A_MOD = 2;
	
	public final static int S_ID = 0;
	public final static int S_HEAD = 1;
	public final static int S_DEPREL = 2;
	public final static int S_GPOS = 3;
	public final static int S_PPOS = 4;	
	
	private Map<String, Integer> NgramDic = new HashMap<String, Integer>();
	/**
	 * Maps a normalized word to a cluster string; "<unk>" is the key used when a word and its
	 * fallback both miss.
	 */
	private Map<String, String> ClusterDic = new HashMap<String, String>();
	/**
	 * Maps a normalized word to a weight list, which the row-based make_feature quantizes into one
	 * feature per dimension.
	 */
	private Map<String, List<Float>> EmbeddingDic = new HashMap<String, List<Float>>();
	/**
	 * Maps a word stem to a string of class characters, with "UNK" as the key for every miss.
	 */
	private Map<String, String> SemDic = new HashMap<String, String>();

	/**
	 * Handed to every IntegerFeature created here; StringFeature is built without it.
	 */
	private ssvm model = null;

	/**
	 * Stores the caller's map references as they are, so later changes to those maps show up in
	 * later calls. A null map fails with a NullPointerException at its first size() or isEmpty()
	 * check.
	 */
	public FeatureMaker(ssvm model,Map<String, String> ClusterDic, Map<String, Integer> NgramDic, Map<String, List<Float>> EmbeddingDic, Map<String, String> SemDic) {
		this.model = model;
		this.ClusterDic = ClusterDic;
		this.NgramDic = NgramDic;
		this.EmbeddingDic = EmbeddingDic;
		this.SemDic = SemDic;

	}

	/**
	 * Builds a lookup key one character at a time: '|' becomes '_', digits 1 to 9 become '0' while
	 * '0' stays, ASCII capitals gain 32 and become lower case, and everything else is copied. For
	 * example "Ab|19" gives "ab_00". A null argument throws.
	 */
	private String normalize(String word_pos)
	{
		StringBuilder buf = new StringBuilder();
		for ( int  i=0; i<word_pos.length(); i++ )
		{
			char ch = word_pos.charAt(i);

			if ( ch == '|' ) buf.append('_');
			else if (( ch >= '1' ) && (ch <= '9') ) buf.append('0');
			else if (( ch >= 'A' ) && (ch <= 'Z') ) buf.append( (char)(ch + 32) );
			else buf.append(ch);
		}
		return buf.toString();
	}

	/**
	 * Compares the head column with id as text, but first parses the head and dependent of every
	 * arc, so every arc must hold decimal ids or a NumberFormatException is thrown. Labels come
	 * out in arc-list order, and an empty string means the token has no left dependent yet.
	 */
	private String get_ld_set(List<String[]> arc, String id)
	// return by concatenating all dependency labels in a left modifier set using '_'
	// e.g., ADV_AMOD_aux_nn
	{	
		StringBuilder ld_set= new StringBuilder();

		for (String[] arcStr : arc) {
			int mod = Integer.parseInt(arcStr[A_MOD]);
			int head = Integer.parseInt(arcStr[A_HEAD]);
			if( id.equals(arcStr[A_HEAD]) && mod < head){				
				if(ld_set.length() != 0){
					ld_set.append("_");
				}
				ld_set.append(arcStr[A_DEPREL]);
			}
		}
		return ld_set.toString();
	}


	/**
	 * Index-based variant: head and label are indexed by token id, with position 0 for the root.
	 * It scans from id down to 0 and collects the label of each position whose head is id, so the
	 * nearest left dependent comes first. For head [-1,3,3,0], labels [R,A,B,C] and id 3 it
	 * returns "B_A". head must be longer than id.
	 */
	private String get_ld_set(List<Integer> head, List<String> label, int id)
	{
		StringBuilder ld_set = new StringBuilder();
		for (int i=id; i>=0; i--)
		{
			if (id == head.get(i))
			{
				if (ld_set.length() > 0) ld_set.append("_");
				ld_set.append(label.get(i));
			}
		}
		return ld_set.toString();
	}

	/**
	 * Same scan as the index-based get_ld_set, but each left dependent contributes only "SBJ",
	 * "OBJ" or "CMP": the first of these, in that order, found inside its label. Any other label
	 * adds nothing. Labels X_SBJ, NMOD and OBJ met in that order give "SBJ_OBJ".
	 */
	private String get_ld_set2(List<Integer> head, List<String> label, int id)
	{
		StringBuilder ld_set = new StringBuilder();
		for (int i=id; i>=0; i--)
		{
			if (id == head.get(i))
			{
				if (label.get(i).indexOf("SBJ") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("SBJ");
				}
				else if (label.get(i).indexOf("OBJ") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("OBJ");
				}
				else if (label.get(i).indexOf("CMP") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("CMP");
				}				
			}
		}
		return ld_set.toString();
	}
	
	/**
	 * Arc-list version of the restricted set. Like get_ld_set it parses the head and dependent of
	 * every arc, and it keeps SBJ, OBJ or CMP only for arcs headed by id whose dependent lies to
	 * the left of that head.
	 */
	private String get_ld_set2(List<String[]> arc, String id)
	{
		StringBuilder ld_set= new StringBuilder();

		for (String[] arcStr : arc) {
			int mod = Integer.parseInt(arcStr[A_MOD]);
			int head = Integer.parseInt(arcStr[A_HEAD]);
			if( id.equals(arcStr[A_HEAD]) && mod < head){
				if (arcStr[A_DEPREL].indexOf("SBJ") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("SBJ");
				}
				else if (arcStr[A_DEPREL].indexOf("OBJ") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("OBJ");
				}
				else if (arcStr[A_DEPREL].indexOf("CMP") > -1){
					if(ld_set.length() != 0){
						ld_set.append("_");
					}
					ld_set.append("CMP");
				}				
			}
		}
		return ld_set.toString();
	}	

	/**
	 * Returns the label of the first arc whose dependent column equals id as text, or "" when no
	 * arc matches, for example before the token has received a head.
	 */
	private String get_label(List<String[]> arc, String id){
		String label = "";
		for (String[] arcStr : arc) {
			if( id.equals(arcStr[A_MOD]) ){
				label = arcStr[A_DEPREL] ;
				break;
			}
		}
		return label;		
	}


	/**
	 * Builds the full word_t feature set by merging the stack-top, buffer, stack-buffer and
	 * structure templates in that order. Each helper fills its own container, and addAll copies
	 * its entries into the result. b_id is the 1-based id of the front buffer token.
	 */
	public Feature make_feature(boolean useStr, List<word_t> input, List<Integer> stack, int b_id,  List<Integer> head, List<String> label)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);
		com.calmetor.lea.impl.dp.Feature tf = null;

		tf = make_feature_standard_s(useStr,input,stack,b_id,head,label);
		feature.addAll(tf);

		tf = make_feature_standard_q(useStr,input,stack,b_id,head,label);
		feature.addAll(tf);

		tf = make_feature_standard_sq(useStr,input,stack,b_id,head,label);
		feature.addAll(tf);

		tf = make_feature_struct(useStr,input,stack,b_id,head,label);
		feature.addAll(tf);
		
		return feature;
	}

	/**
	 * Emits the word, lemma, tag and split-field templates for the front buffer token q and for
	 * q2, plus the pair of their forms and the pair of their split tags.
	 */
	public Feature make_feature_standard_q(boolean useStr, List<word_t> input, List<Integer> stack, int b_id,  List<Integer> head, List<String> label)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);

		// Empty token that replaces q or q2 when b_id points outside the sentence; its id 0 also
		// feeds the distance in make_feature_standard_sq.
		word_t end = new word_t();
		end.id = 0; end.form = ""; end.form2 = ""; end.lemma = ""; end.gpostag = "";
		end.ppostag = ""; end.split_form = ""; end.split_lemma = ""; end.split_postag = "";

		word_t  q = new word_t(), q2 = new word_t();
		int q_id = 0, q2_id = 0;

		q.id = 0; q2.id = 0;
		// q is the token with 1-based id b_id, read at index b_id-1, but only when 1 <= b_id <=
		// input.size(). q2 is the token just before it in the sentence, used only when b_id-1 >=
		// 1. With b_id = 3, q is input[2] and q2 is input[1]; with b_id = 1, q is input[0] and q2
		// is end.
		if ( (b_id <= input.size()) &&  (b_id-1>=0) )
		{
			q_id = b_id;
			q = input.get(q_id-1);
		}
		else q = end;

		if ( (b_id-1) >= 1 )
		{
			q2_id = b_id-1;
			q2 = input.get(q2_id-1);
		}
		else q2 = end;

		//Q(w), Q2(w2) Q(t1), Q2(t2)
		feature.add("Fq="+q.form);
		feature.add("F2q="+q.form2);
		feature.add("Lq="+q.lemma);
		feature.add("Pq="+q.gpostag+"-"+q.ppostag);		
		feature.add("SFq="+q.split_form);
		feature.add("SLq="+q.split_lemma);
		feature.add("SPq="+q.split_postag);		

		feature.add("Fq2="+q2.form);
		feature.add("F2q2="+q2.form2);
		feature.add("Lq2="+q2.lemma);
		feature.add("Pq2="+q2.gpostag+"-"+q2.ppostag);		
		feature.add("SFq2="+q2.split_form);
		feature.add("SLq2="+q2.split_lemma);
		feature.add("SPq2="+q2.split_postag);
		//w(i)w(i+1), t(i)t(i+1)
		feature.add("Fq.="+q.form+"-"+q2.form);
		feature.add("SPq.="+q.split_postag+"-"+q2.split_postag);
		
		return feature;
	}


	/**
	 * Pairs the stack top s with q and q2, adds distance-bucketed variants of the s and q
	 * templates, and adds cluster features for s and q when ClusterDic is non-empty.
	 */
	public Feature make_feature_standard_sq(boolean useStr, List<word_t> input, List<Integer> stack, int b_id, List<Integer> head, List<String> label)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);

		//ROOT = {"0","ROOT","ROOT","ROOT","ROOT","ROOT","ROOT","_","_","-1","ROOT"};
		word_t root = new word_t();
		// Gives the root token the ROOT row's values, so stack id 0 reads as ROOT in the word_t
		// templates.
		root.id = 0; root.form = "ROOT"; root.form2 = "ROOT"; root.lemma = "ROOT"; root.gpostag = "ROOT";
		root.ppostag = "ROOT"; root.split_form = "ROOT"; root.split_lemma = "_"; root.split_postag = "_";

		word_t end = new word_t();
		end.id = 0; end.form = ""; end.form2 = ""; end.lemma = ""; end.gpostag = "";
		end.ppostag = ""; end.split_form = ""; end.split_lemma = ""; end.split_postag = "";

		word_t s = new word_t(), s2 = new word_t(), s3 = new word_t();
		word_t  q = new word_t(), q2 = new word_t();
		int s_id = 0, s2_id =0, s3_id=0, q_id = 0, q2_id = 0;

		s.id = 0; s2.id = 0; s3.id = 0;
		// Stack ids are 1-based sentence positions, with 0 for the root, so id n is read from
		// input[n-1]. Slots deeper than the stack keep a fresh word_t with id 0.
		if (stack.size() >= 1)
		{
			s_id = stack.get(stack.size()-1);
			if (s_id == 0) s = root;
			else s = input.get(s_id-1);
		}
		if (stack.size() >= 2)
		{
			s2_id = stack.get(stack.size()-2);
			if (s2_id == 0) s2 = root;
			else s2 = input.get(s2_id-1);
		}
		if (stack.size() >= 3)
		{
			s3_id = stack.get(stack.size()-3);
			if (s3_id == 0) s3 = root;
			else s3 = input.get(s3_id-1);
		}

		q.id = 0; q2.id = 0;
		if ( (b_id <= input.size()) &&  (b_id-1>=0) )
		{
			q_id = b_id;
			q = input.get(q_id-1);
		}
		else q = end;

		if ( (b_id-1) >= 1 )
		{
			q2_id = b_id-1;
			q2 = input.get(q2_id-1);
		}
		else q2 = end;

		// Distance buckets: 0 to 3 keep the exact value, 4 to 6 become "d<7", 7 to 14 "d<15", and
		// 15 and up "d>=15". With s.id 2 and q.id 9 the distance 7 gives "d<15". When q is end,
		// its id 0 makes the distance equal s.id.
		int distance = Math.abs(q.id - s.id);
		String dist = null;
		if (distance < 4)
			dist = "d="+Integer.toString(distance);
		else if (distance < 7)
			dist = "d<7";
		else if (distance < 15)
			dist = "d<15";
		else
			dist = "d>=15";
		feature.add("Fsq="+s.form+"-"+q.form);
		feature.add("SPsq="+s.split_postag+"-"+q.split_postag);
		feature.add("Fsq2="+s.form+"-"+q2.form);
		feature.add("SPsq2="+s.split_postag+"-"+q2.split_postag);
		//S with distance
		feature.add("FsD="+s.form+"-"+dist);
		feature.add("F2sD="+s.form2+"-"+dist);
		feature.add("LsD="+s.lemma+"-"+dist);
		feature.add("PsD="+s.gpostag+"-"+s.ppostag+"-"+dist);
		//Q with distance
		feature.add("FqD="+q.form+"-"+dist);
		feature.add("F2qD="+q.form2+"-"+dist);
		feature.add("LqD="+q.lemma+"-"+dist);
		feature.add("PqD="+q.gpostag+"-"+q.ppostag+"-"+dist);
		//S, Q with distance
		feature.add("FsqD="+s.form+"-"+q.form+"-"+dist);
		feature.add("LsqD="+s.lemma+"-"+q.lemma+"-"+dist);
		feature.add("PsqD="+s.gpostag+"-"+s.ppostag+"-"+q.gpostag+"-"+q.ppostag+"-"+dist);
		//S, Q, Q2
		feature.add("Lsq.="+s.lemma+"-"+q.lemma+"-"+q2.lemma);
		feature.add("Psq.="+s.gpostag+"-"+s.ppostag+"-"+q.gpostag+"-"+q.ppostag+"-"+q2.gpostag+"-"+q2.ppostag);
		feature.add("SPsq.="+s.split_postag+"-"+q.split_postag+"-"+q2.split_postag);

		// Each key tries the normalized second form first, then the normalized form, then "<unk>";
		// for ql the order is split form, then lemma, then "<unk>". If "<unk>" has no entry, get
		// returns null and StringBuilder writes the text "null" into the feature.
		if (ClusterDic.size() > 0) {
			
			String sf_key = normalize(s.form2);
			String qf_key = normalize(q.form2);
			String ql_key = normalize(q.split_form);
			if (!ClusterDic.containsKey(sf_key)) {
				sf_key = normalize(s.form);
				if (!ClusterDic.containsKey(sf_key))
					sf_key = "<unk>";
			}
			if (!ClusterDic.containsKey(qf_key)) {
				qf_key = normalize(q.form);
				if (!ClusterDic.containsKey(qf_key))
					qf_key = "<unk>";
			}
			if (!ClusterDic.containsKey(ql_key)) {
				ql_key = normalize(q.lemma);
				if (!ClusterDic.containsKey(ql_key))
					ql_key = "<unk>";
			}

			addFeature(feature, "Csf=", ClusterDic.get(sf_key));
			addFeature(feature, "Cqf=", ClusterDic.get(qf_key));
			addFeature(feature, "Cql=", ClusterDic.get(ql_key));
			addFeature(feature, "Csfqf=", ClusterDic.get(sf_key),"_", ClusterDic.get(qf_key));
			addFeature(feature, "Csfql=", ClusterDic.get(sf_key),"_", ClusterDic.get(ql_key));
		}

		return feature;
	}

	/**
	 * Adds templates over the second and third stack items and tag and lemma trigrams. It then
	 * adds syntactic features built from the partial tree in head and label: each stack item's own
	 * label, its left-dependent labels, the SBJ/OBJ/CMP-only version of those labels, and a
	 * bucketed count of left dependents. N-gram statistics follow when NgramDic is non-empty.
	 */
	public Feature make_feature_struct(boolean useStr, List<word_t> input, List<Integer> stack, int b_id, List<Integer> head, List<String> label)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);

		word_t root = new word_t();
		root.id = 0; root.form = "ROOT"; root.form2 = "ROOT"; root.lemma = "ROOT"; root.gpostag = "ROOT";
		root.ppostag = "ROOT"; root.split_form = "ROOT"; root.split_lemma = "_"; root.split_postag = "_";

		word_t end = new word_t();
		end.id = 0; end.form = ""; end.form2 = ""; end.lemma = ""; end.gpostag = "";
		end.ppostag = ""; end.split_form = ""; end.split_lemma = ""; end.split_postag = "";

		word_t s = new word_t(), s2 = new word_t(), s3 = new word_t();
		word_t  q = new word_t(), q2 = new word_t();
		int s_id = 0, s2_id =0, s3_id=0, q_id = 0, q2_id = 0;

		s.id = 0; s2.id = 0; s3.id = 0;
		if (stack.size() >= 1)
		{
			s_id = stack.get(stack.size()-1);
			if (s_id == 0) s = root;
			else s = input.get(s_id-1);
		}
		if (stack.size() >= 2)
		{
			s2_id = stack.get(stack.size()-2);
			if (s2_id == 0) s2 = root;
			else s2 = input.get(s2_id-1);
		}
		if (stack.size() >= 3)
		{
			s3_id = stack.get(stack.size()-3);
			if (s3_id == 0) s3 = root;
			else s3 = input.get(s3_id-1);
		}

		q.id = 0; q2.id = 0;
		if ( (b_id <= input.size()) &&  (b_id-1>=0) )
		{
			q_id = b_id;
			q = input.get(q_id-1);
		}
		else q = end;

		if ( (b_id-1) >= 1 )
		{
			q2_id = b_id-1;
			q2 = input.get(q2_id-1);
		}
		else q2 = end;

		//w(i-2), w(i-2)w(i-1), t(i-2)t(i-1)
		feature.add("Fs2="+s2.form);
		feature.add("F2s2="+s2.form2);
		feature.add("SPs2="+s2.split_postag);
		
		//w(i-3), w(i-3)w(i-2), t(i-3)t(i-2)
		feature.add("Fs3="+s3.form);
		feature.add("F2s3="+s3.form2);
		feature.add("SPs3="+s3.split_postag);

		//w(i-2)w(i), t(i-2)t(i)
		feature.add("Fs2q="+s2.form+"-"+q.form);
		feature.add("SPs2q="+s2.split_postag+"-"+q.split_postag);
		//w(i-3)w(i), t(i-3)t(i)
		feature.add("Fs3q="+s3.form+"-"+q.form);
		feature.add("SPs3q="+s3.split_postag+"-"+q.split_postag);

		//w(i-2)w(i-1), t(i-2)t(i-1)
		feature.add("F.s="+s2.form+"-"+s.form);
		feature.add("SP.s="+s2.split_postag+"-"+s.split_postag);

		//L(i-3)L(i-2)L(i-1)
		//L(i-2)L(i-1)L(i)
		feature.add("L..s="+s3.lemma+"-"+s2.lemma+"-"+s.lemma);
		feature.add("L.sq="+s2.lemma+"-"+s.lemma+"-"+q.lemma);

		//P(i-3)P(i-2)P(i-1)
		//P(i-2)P(i-1)P(i)
		feature.add("P..s="+s3.gpostag+"-"+s3.ppostag+"-"+s2.gpostag+"-"+s2.ppostag+"-"+s.gpostag+"-"+s.ppostag);
		feature.add("P.sq="+s2.gpostag+"-"+s2.ppostag+"-"+s.gpostag+"-"+s.ppostag+"-"+q.gpostag+"-"+q.ppostag);
		
		//t(i-3)t(i-2)t(i-1)
		//t(i-2)t(i-1)t(i)
		feature.add("SP..s="+s3.split_postag+"-"+s2.split_postag+"-"+s.split_postag);
		feature.add("SP.sq="+s2.split_postag+"-"+s.split_postag+"-"+q.split_postag);

		// These empty defaults remain for s2 and s3 whenever the stack is too shallow to compute
		// their sets.
		String   s_label = ""; String  s_ld_set = "";
		String  s2_label = ""; String s2_ld_set = "";
		String  s3_label = ""; String s3_ld_set = "";

		//syntactic structure related features
		s_ld_set = get_ld_set(head, label, s.id);
		// s2 and s3 get left-dependent sets only when the stack is that deep; otherwise their sets
		// stay empty instead of being computed for the id-0 default.
		if ( stack.size() > 1 )
			s2_ld_set = get_ld_set(head, label, s2.id);
		if ( stack.size() > 2 )
			s3_ld_set = get_ld_set(head, label, s3.id);

		// s_id, s2_id and s3_id start at 0, so a stack item that is missing reads label.get(0),
		// the root's slot.
		if (s_id >= 0) s_label = label.get(s_id);
		if (s2_id >= 0) s2_label = label.get(s2_id);
		if (s3_id >= 0) s3_label = label.get(s3_id);

		//lb(s), lb(s2), lb(s3)
		feature.add("lb(s)="+s_label);
		feature.add("lb(s2)="+s2_label);
		feature.add("lb(s3)="+s3_label);

		//lb(s)lds(s), lb(s2)lds(s2), lb(s3)lds(s3)
		feature.add("lb(s)lds(s)="+s_label+"-"+s_ld_set);
		feature.add("lb(s2)lds(s2)="+s2_label+"-"+s2_ld_set);
		feature.add("lb(s3)lds(s3)="+s3_label+"-"+s3_ld_set);

		//Fslds(s),F2slds(s)
		//Fs2lds(s2),F2s2lds(s2)
		//Fs3lds(s3),F2s3lds(s3)
		feature.add("Fslds(s)="+s.form+"-"+s_ld_set);
		feature.add("Fs2lds(s2)="+s2.form+"-"+s2_ld_set);
		feature.add("Fs3lds(s3)="+s3.form+"-"+s3_ld_set);

		// This group skips a second form that is empty or starts with '_'. The SBJ/OBJ/CMP group
		// below skips only an empty one or exactly "_".
		if (s.form2.length() > 0 && s.form2.charAt(0) != '_')
			feature.add("F2slds(s)="+s.form2+"-"+s_ld_set);
		if (s2.form2.length() > 0 && s2.form2.charAt(0) != '_')
			feature.add("F2s2lds(s2)="+s2.form2+"-"+s2_ld_set);
		if (s3.form2.length() > 0 && s3.form2.charAt(0) != '_')
			feature.add("F2s3lds(s3)="+s3.form2+"-"+s3_ld_set);

		//Fslb(s)lds(s),F2slb(s)lds(s)
		//Fs2lb(s2)lds(s2),F2s2lb(s2)lds(s2)
		//Fs3lb(s3)lds(s3),F2s3lb(s3)lds(s3)
		feature.add("Fslb(s)lds(s)="+s.form+"-"+s_label+"-"+s_ld_set);
		feature.add("Fs2lb(s2)lds(s2)="+s2.form+"-"+s2_label+"-"+s2_ld_set);
		feature.add("Fs3lb(s3)lds(s3)="+s3.form+"-"+s3_label+"-"+s3_ld_set);

		if (s.form2.length() > 0 && s.form2.charAt(0) != '_')
			feature.add("F2slb(s)lds(s)="+s.form2+"-"+s_label+"-"+s_ld_set);
		if (s2.form2.length() > 0 && s2.form2.charAt(0) != '_')
			feature.add("F2s2lb(s2)lds(s2)="+s2.form2+"-"+s2_label+"-"+s2_ld_set);
		if (s3.form2.length() > 0 && s3.form2.charAt(0) != '_')
			feature.add("F2s3lb(s3)lds(s3)="+s3.form2+"-"+s3_label+"-"+s3_ld_set);

		//lb(s)lds(s)Fq,F2q,Lq
		//lb(s2)lds(s2)Fq, F2q, Lq
		//lb(s3)lds(s3)Fq, F2q, Lq
		feature.add("lb(s)lds(s)Fq="+s_label+"-"+s_ld_set+"-"+q.form);
		feature.add("lb(s2)lds(s2)Fq="+s2_label+"-"+s2_ld_set+"-"+q.form);
		feature.add("lb(s3)lds(s3)Fq="+s3_label+"-"+s3_ld_set+"-"+q.form);
		if (q.form2.length() > 0 && q.form2.charAt(0) != '_')
		{
			feature.add("lb(s)lds(s)F2q="+s_label+"-"+s_ld_set+"-"+q.form2);
			feature.add("lb(s2)lds(s2)F2q="+s2_label+"-"+s2_ld_set+"-"+q.form2);
			feature.add("lb(s3)lds(s3)F2q="+s3_label+"-"+s3_ld_set+"-"+q.form2);
		}
		feature.add("lb(s)lds(s)Lq="+s_label+"-"+s_ld_set+"-"+q.lemma);
		feature.add("lb(s2)lds(s2)Lq="+s2_label+"-"+s2_ld_set+"-"+q.lemma);
		feature.add("lb(s3)lds(s3)Lq="+s3_label+"-"+s3_ld_set+"-"+q.lemma);

		//left dependents restricted to SBJ/OBJ/CMP
		s_ld_set = get_ld_set2(head, label, s.id);
		if ( stack.size() > 1 )
			s2_ld_set = get_ld_set2(head, label, s2.id);
		if ( stack.size() > 2 )
			s3_ld_set = get_ld_set2(head, label, s3.id);

		feature.add("lb(s)lds2(s)="+s_label+"-"+s_ld_set);
		feature.add("lb(s2)lds2(s2)="+s2_label+"-"+s2_ld_set);
		feature.add("lb(s3)lds2(s3)="+s3_label+"-"+s3_ld_set);

		//Fslds2(s),F2slds2(s)
		//Fs2lds2(s2),F2s2lds2(s2)
		//Fs3lds2(s3),F2s3lds2(s3)
		feature.add("Fslds2(s)="+s.form+"-"+s_ld_set);
		feature.add("Fs2lds2(s2)="+s2.form+"-"+s2_ld_set);
		feature.add("Fs3lds2(s3)="+s3.form+"-"+s3_ld_set);

		if (s.form2.length() > 0 && !s.form2.equals("_"))
			feature.add("F2slds2(s)="+s.form2+"-"+s_ld_set);
		if (s2.form2.length() > 0 && !s2.form2.equals("_"))
			feature.add("F2s2lds2(s2)="+s2.form2+"-"+s2_ld_set);
		if (s3.form2.length() > 0 && !s3.form2.equals("_"))
			feature.add("F2s3lds2(s3)="+s3.form2+"-"+s3_ld_set);

		//Fslb(s)lds2(s),F2slb(s)lds2(s)
		//Fs2lb(s2)lds2(s2),F2s2lb(s2)lds2(s2)
		//Fs3lb(s3)lds2(s3),F2s3lb(s3)lds2(s3)
		feature.add("Fslb(s)lds2(s)="+s.form+"-"+s_label+"-"+s_ld_set);
		feature.add("Fs2lb(s2)lds2(s2)="+s2.form+"-"+s2_label+"-"+s2_ld_set);
		feature.add("Fs3lb(s3)lds2(s3)="+s3.form+"-"+s3_label+"-"+s3_ld_set);

		if (s.form2.length() > 0 && !s.form2.equals("_"))
			feature.add("F2slb(s)lds2(s)="+s.form2+"-"+s_label+"-"+s_ld_set);
		if (s2.form2.length() > 0 && !s2.form2.equals("_"))
			feature.add("F2s2lb(s2)lds2(s2)="+s2.form2+"-"+s2_label+"-"+s2_ld_set);
		if (s3.form2.length() > 0 && !s3.form2.equals("_"))
			feature.add("F2s3lb(s3)lds2(s3)="+s3.form2+"-"+s3_label+"-"+s3_ld_set);

		//lb(s)lds2(s)Fq,F2q,Lq
		//lb(s2)lds2(s2)Fq, F2q, Lq
		//lb(s3)lds2(s3)Fq, F2q, Lq
		feature.add("lb(s)lds2(s)Fq="+s_label+"-"+s_ld_set+"-"+q.form);
		feature.add("lb(s2)lds2(s2)Fq="+s2_label+"-"+s2_ld_set+"-"+q.form);
		feature.add("lb(s3)lds2(s3)Fq="+s3_label+"-"+s3_ld_set+"-"+q.form);
		// Unlike the checks above, this one excludes only exactly "_", so an empty second form
		// still produces these three features.
		if (!"_".equals(q.form2))
		{
			feature.add("lb(s)lds2(s)F2q="+s_label+"-"+s_ld_set+"-"+q.form2);
			feature.add("lb(s2)lds2(s2)F2q="+s2_label+"-"+s2_ld_set+"-"+q.form2);
			feature.add("lb(s3)lds2(s3)F2q="+s3_label+"-"+s3_ld_set+"-"+q.form2);
		}
		feature.add("lb(s)lds2(s)Lq="+s_label+"-"+s_ld_set+"-"+q.lemma);
		feature.add("lb(s2)lds2(s2)Lq="+s2_label+"-"+s2_ld_set+"-"+q.lemma);
		feature.add("lb(s3)lds2(s3)Lq="+s3_label+"-"+s3_ld_set+"-"+q.lemma);

		//lb(s)lv(s), lb(s2)lv(s2), lb(s3)lv(s3)
		s_ld_set = get_ld_set(head, label, s.id);
		if ( stack.size() > 1 )
			s2_ld_set = get_ld_set(head, label, s2.id);
		if ( stack.size() > 2 )
			s3_ld_set = get_ld_set(head, label, s3.id);

		int s_lvi = 0;
		int s2_lvi = 0;
		int s3_lvi = 0;

		// The count is the number of '_'-separated pieces. The length guard keeps an empty set at
		// 0, because "".split("_") returns one element.
		if (s_ld_set.length() > 0 )
		{
			s_lvi = s_ld_set.split("_").length;
		}

		if (s2_ld_set.length() > 0 )
		{
			s2_lvi = s2_ld_set.split("_").length;
		}
		if (s3_ld_set.length() > 0 ) 
		{
			s3_lvi = s3_ld_set.split("_").length;
		}
		
		String s_lv ="";
		String s2_lv ="";
		String s3_lv ="";
		
		// Counts 0 to 5 stay exact, 6 to 9 become "v<10", and 10 or more "v>=10"; seven left
		// dependents give "v<10".
		if (s_lvi <= 5) s_lv = Integer.toString(s_lvi);
		else if (s_lvi < 10) s_lv = "v<10";
		else s_lv = "v>=10";
		
		if (s2_lvi <= 5) s2_lv = Integer.toString(s2_lvi);
		else if (s2_lvi < 10) s2_lv = "v<10";
		else s2_lv = "v>=10";
		
		if (s3_lvi <= 5) s3_lv = Integer.toString(s3_lvi);
		else if (s3_lvi < 10) s3_lv = "v<10";
		else s3_lv = "v>=10";	
		
		//lb(s)lv(s), lb(s2)lv(s2), lb(s3)lv(s3)

		feature.add("lb(s)lv(s)="+s_label+"-"+s_lv);
		feature.add("lb(s2)lv(s2)="+s2_label+"-"+s2_lv);
		feature.add("lb(s3)lv(s3)="+s3_label+"-"+s3_lv);

		//Fslv(s),F2slv(s)
		//Fs2lv(s2)
		//Fs3lv(s3)
		feature.add("Fslv(s)="+s.form+"-"+s_lv);
		feature.add("Fs2lv(s2)="+s2.form+"-"+s2_lv);
		feature.add("Fs3lv(s3)="+s3.form+"-"+s3_lv);

		feature.add("F2slv(s)="+s.form2+"-"+s_lv);
		feature.add("F2s2lv(s2)="+s2.form2+"-"+s2_lv);
		feature.add("F2s3lv(s3)="+s3.form2+"-"+s3_lv);

		//Fslb(s)lv(s),F2slb(s)lv(s)
		//Fs2lb(s2)lv(s2)
		//Fs3lb(s3)lv(s3)
		feature.add("Fslb(s)lv(s)="+s.form+"-"+s_label+"-"+s_lv);
		feature.add("Fs2lb(s2)lv(s2)="+s2.form+"-"+s2_label+"-"+s2_lv);
		feature.add("Fs3lb(s3)lv(s3)="+s3.form+"-"+s3_label+"-"+s3_lv);
		feature.add("F2slb(s)lv(s)="+s.form2+"-"+s_label+"-"+s_lv);
		feature.add("F2s2lb(s2)lv(s2)="+s2.form2+"-"+s2_label+"-"+s2_lv);
		feature.add("F2s3lb(s3)lv(s3)="+s3.form2+"-"+s3_label+"-"+s3_lv);
		//lb(s)lv(s)Fq,F2q,Lq
		//lb(s2)lv(s2)Fq, F2q, Lq
		//lb(s3)lv(s3)Fq, F2q, Lq
		feature.add("lb(s)lv(s)Fq="+s_label+"-"+s_lv+"-"+q.form);
		feature.add("lb(s2)lv(s2)Fq="+s2_label+"-"+s2_lv+"-"+q.form);
		feature.add("lb(s3)lv(s3)Fq="+s3_label+"-"+s3_lv+"-"+q.form);

		feature.add("lb(s)lv(s)F2q="+s_label+"-"+s_lv+"-"+q.form2);
		feature.add("lb(s2)lv(s2)F2q="+s2_label+"-"+s2_lv+"-"+q.form2);
		feature.add("lb(s3)lv(s3)F2q="+s3_label+"-"+s3_lv+"-"+q.form2);

		feature.add("lb(s)lv(s)Lq="+s_label+"-"+s_lv+"-"+q.lemma);
		feature.add("lb(s2)lv(s2)Lq="+s2_label+"-"+s2_lv+"-"+q.lemma);
		feature.add("lb(s3)lv(s3)Lq="+s3_label+"-"+s3_lv+"-"+q.lemma);

		//ngram features
		//frequency of a word in large scale data. (1-gram)
		//mutual information of two words in large scale data. (2-gram)
		if (NgramDic.isEmpty() == false) {
			// Without an "@@all@@" entry this fixed total is passed as all to NgramDicFeature,
			// where it divides the stack-side count.
			int all = 1369640000;
			if (NgramDic.get("@@all@@")!= null)
				all = NgramDic.get("@@all@@");
			String  s3f_key = normalize(s3.form);
			String  s2f_key = normalize(s2.form);
			String	sf_key = normalize(s.form);
			String  qf_key = normalize(q.form);
			String  ql_key = normalize(q.lemma);

			//조합문법 FFL FL FF
			String fl_q = qf_key + "_" + ql_key;
			String ffl_sq = "FFL_"+sf_key + '_' + qf_key + '_' + ql_key;
			String ff_sq =  "FF_"+sf_key + '_' + qf_key;
			String fl_sq = "FL_"+sf_key + '_' + ql_key;

			//ns는 x고정, nq는 y고정하고 x -> y에 대한 자질 추출
			NgramDicFeature(feature,ffl_sq, fl_q, sf_key,all,"sq=FFL_");
			NgramDicFeature(feature,ff_sq, qf_key, sf_key,all,"sq=FF_");
			NgramDicFeature(feature,fl_sq, ql_key, sf_key,all,"sq=FL_");

			String ffl_s2q = "FFL_"+ s2f_key + '_' + qf_key + '_' + ql_key;
			String  ff_s2q = "FF_"+s2f_key + '_' + qf_key;
			String  fl_s2q = "FL_"+s2f_key + '_' + ql_key;

			NgramDicFeature(feature,ffl_s2q, fl_q, s2f_key,all,"s2q=FFL_");
			NgramDicFeature(feature,ff_s2q, qf_key, s2f_key,all,"s2q=FF_");
			NgramDicFeature(feature,fl_s2q, ql_key, s2f_key,all,"s2q=FL_");

			String ffl_s3q = "FFL_"+ s3f_key + '_' + qf_key + '_' + ql_key;
			String  ff_s3q = "FF_"+s3f_key + '_' + qf_key;
			String  fl_s3q = "FL_"+s3f_key + '_' + ql_key;

			NgramDicFeature(feature,ffl_s3q, fl_q, s3f_key,all,"s3q=FFL_");
			NgramDicFeature(feature,ff_s3q, qf_key, s3f_key,all,"s3q=FF_");
			NgramDicFeature(feature,fl_s3q, ql_key, s3f_key,all,"s3q=FL_");
			
		}
		return feature;

	}

	/**
	 * Emits the single-token templates for the stack top only. With an empty stack s is a fresh
	 * word_t, and a top id of 0 selects the root values.
	 */
	public Feature make_feature_standard_s(boolean useStr, List<word_t> input, List<Integer> stack, int b_id, List<Integer> head, List<String> label)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);

		//ROOT = {"0","ROOT","ROOT","ROOT","ROOT","ROOT","ROOT","_","_","-1","ROOT"};
		word_t root = new word_t();
		root.id = 0; root.form = "ROOT"; root.form2 = "ROOT"; root.lemma = "ROOT"; root.gpostag = "ROOT";
		root.ppostag = "ROOT"; root.split_form = "ROOT"; root.split_lemma = "_"; root.split_postag = "_";

		word_t s = new word_t();
		int s_id = 0; 
		s.id = 0;
		if (stack.size() >= 1)
		{
			s_id = stack.get(stack.size()-1);
			if (s_id == 0) s = root;
			else s = input.get(s_id-1);
		}
		//s	L(s) P(s) t(s)
		feature.add("Fs="+s.form);
		feature.add("F2s="+s.form2);
		feature.add("Ls="+s.lemma);
		feature.add("Ps="+s.gpostag+"-"+s.ppostag);
		feature.add("SFs="+s.split_form);
		feature.add("SLs="+s.split_lemma);
		feature.add("SPs="+s.split_postag);
		
		return feature;
	}

	public Feature make_feature4deep_learning(boolean useStr, List<String[]> dep_list, List<String[]> stack, List<String[]> buffer, List<String[]> arc)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);
		
		return feature;
	}
	
	/**
	 * Scratch buffer for addFeature. Each call clears it first and passes a new String to the
	 * feature, so reusing it leaves earlier features intact.
	 */
	private StringBuilder buf = new StringBuilder(256);
	/**
	 * Concatenates the pieces without separators, so callers pass the "-" or "_" pieces
	 * themselves. StringBuilder writes a null piece as "null".
	 */
	private void addFeature(Feature feature, String ... str) {
		buf.setLength(0);
		for(String s : str) buf.append(s);
		feature.add(buf.toString());
	}
	
	/**
	 * Row-based entry point that never restarts; it behaves the same as passing reStart false.
	 */
	public Feature make_feature(boolean useStr, List<String[]> dep_list, List<String[]> stack, List<String[]> buffer, List<String[]> arc)
	{
		return make_feature(useStr, dep_list, stack, buffer, arc, false);
	}
	
	/**
	 * Row-based generator that does in one pass what the word_t helpers do separately, and also
	 * adds embedding and semantic-class features. Rows follow the ID..DEPREL layout. The stack is
	 * read from its end, the buffer from index 0, and arcs as head, label, dependent triples.
	 * Setting reStart empties Q2 even when a second buffer row exists.
	 */
	public Feature make_feature(boolean useStr, List<String[]> dep_list, List<String[]> stack, List<String[]> buffer, List<String[]> arc, boolean reStart)
	{
		Feature feature;
		if (useStr) feature = new com.calmetor.lea.impl.dp.StringFeature();
		else feature = new com.calmetor.lea.impl.dp.IntegerFeature(this.model);

		String S[] = new String[FeatureMaker.MAX];
		String S2[] = new String[FeatureMaker.MAX];
		String S3[] = new String[FeatureMaker.MAX];
		String Q[]  = new String[FeatureMaker.MAX];
		String Q2[] = new String[FeatureMaker.MAX];

		int StackSize = stack.size();
		int BufferSize = buffer.size();

		// A stack or buffer slot that is missing becomes a row of MAX empty strings, so every
		// column read below gets "" rather than failing. Rows taken from the lists are used
		// directly, not copied.
		if (StackSize <= 0)
		{
			for ( int i=0; i< S.length; i++ )
				S[i] = "";
		}
		else
			S = stack.get(StackSize-1);

		if (StackSize <= 1)
		{
			for ( int i=0; i< S2.length; i++ )
				S2[i] = "";
		}
		else
			S2 = stack.get(StackSize-2);

		if (StackSize <= 2)
		{
			for ( int i=0; i< S3.length; i++ )
				S3[i] = "";
		}
		else
			S3 = stack.get(StackSize-3);

		if (BufferSize <= 0)
		{
			for ( int i=0; i< Q.length; i++ )
				Q[i] = "";
		}
		else
			Q = buffer.get(0);

		// Q2 here is the second buffer row, the token after Q, whereas make_feature_standard_q
		// uses the token before q.
		if ((BufferSize <= 1) || (reStart == true))
		{
			for ( int i=0; i< Q2.length; i++ )
				Q2[i] = "";
		}
		else
			Q2 = buffer.get(1);

		int i=0, j=0;
		// The distance needs both a stack row and a buffer row. Otherwise i and j stay 0 and the
		// bucket is "d=0". Both ID columns must parse as integers; the ROOT row's "0" does.
		if ( (StackSize > 0) && (BufferSize > 0) )
		{
			i = Integer.parseInt(S[FeatureMaker.ID]);
			j = Integer.parseInt(Q[FeatureMaker.ID]);
		}

		int distance = Math.abs(i - j);
		String dist = null;
		if (distance < 4) 
			dist = "d="+Integer.toString(distance);
		else if (distance < 7)
			dist = "d<7";
		else if (distance < 15)
			dist = "d<15";
		else
			dist = "d>=15";

		addFeature(feature, "Fs=", S[FORM]);
		addFeature(feature, "F2s=", S[FORM2]);
		addFeature(feature, "Ls=", S[LEMMA]);
		addFeature(feature, "Ps=", S[GPOSTAG],"-",S[POSTAG]);
		addFeature(feature, "SFs=", S[SPLIT_FORM]);
		addFeature(feature, "SLs=", S[SPLIT_LEMMA]);
		addFeature(feature, "SPs=", S[SPLIT_POSTAG]);
		
		addFeature(feature, "Fq=", Q[FORM]);
		addFeature(feature, "F2q=", Q[FORM2]);
		addFeature(feature, "Lq=", Q[LEMMA]);
		addFeature(feature, "Pq=", Q[GPOSTAG],"-",Q[POSTAG]);
		addFeature(feature, "SFq=", Q[SPLIT_FORM]);
		addFeature(feature, "SLq=", Q[SPLIT_LEMMA]);
		addFeature(feature, "SPq=", Q[SPLIT_POSTAG]);
		
		addFeature(feature, "Fq2=", Q2[FORM]);
		addFeature(feature, "F2q2=", Q2[FORM2]);
		addFeature(feature, "Lq2=", Q2[LEMMA]);
		addFeature(feature, "Pq2=", Q2[GPOSTAG],"-",Q2[POSTAG]);
		addFeature(feature, "SFq2=", Q2[SPLIT_FORM]);
		addFeature(feature, "SLq2=", Q2[SPLIT_LEMMA]);
		addFeature(feature, "SPq2=", Q2[SPLIT_POSTAG]);
		
		addFeature(feature, "Fq.=", Q[FORM],"-",Q2[FORM]);
		feature.add("SPq.="+Q[SPLIT_POSTAG]+"-"+Q2[SPLIT_POSTAG]);
		
		feature.add("Fsq="+S[FORM]+"-"+Q[FORM]);
		feature.add("SPsq="+S[SPLIT_POSTAG]+"-"+Q[SPLIT_POSTAG]);
		
		feature.add("Fsq2="+S[FORM]+"-"+Q2[FORM]);
		feature.add("SPsq2="+S[SPLIT_POSTAG]+"-"+Q2[SPLIT_POSTAG]);		

		feature.add("FsD="+S[FORM]+"-"+dist);
		feature.add("F2sD="+S[FORM2]+"-"+dist);
		feature.add("LsD="+S[LEMMA]+"-"+dist);
		feature.add("PsD="+S[GPOSTAG]+"-"+S[POSTAG]+"-"+dist);

		addFeature(feature, "FqD=", Q[FORM],"-", dist);
		addFeature(feature, "F2qD=", Q[FORM2],"-", dist);
		addFeature(feature, "LqD=", Q[LEMMA],"-", dist);
		addFeature(feature, "PqD=", Q[GPOSTAG],"-",Q[POSTAG],"-",dist);

		addFeature(feature, "FsqD=", S[FORM],"-",Q[FORM],"-",dist);
		addFeature(feature, "LsqD=", S[LEMMA],"-",Q[LEMMA],"-",dist);

		addFeature(feature, "PsqD=",S[GPOSTAG],"-",S[POSTAG],"-",Q[GPOSTAG],"-",Q[POSTAG],"-",dist);
		addFeature(feature, "Lsq.=",S[LEMMA],"-",Q[LEMMA],"-",Q2[LEMMA]);
		addFeature(feature, "Psq.=",S[GPOSTAG],"-",S[POSTAG],"-",Q[GPOSTAG],"-",Q[POSTAG],"-",Q2[GPOSTAG],"-",Q2[POSTAG]);
		addFeature(feature, "SPsq.=",S[SPLIT_POSTAG],"-",Q[SPLIT_POSTAG],"-",Q2[SPLIT_POSTAG]);

		// Same fallback chain as in make_feature_standard_sq, here reading the FORM2, FORM,
		// SPLIT_FORM and LEMMA columns.
		if ( (ClusterDic.size() > 0) ) {
			String sf_key = normalize( S[FORM2] );
			String qf_key = normalize(( Q[FORM2] ));
			String ql_key = normalize(( Q[SPLIT_FORM] ));

			if (!ClusterDic.containsKey(sf_key)) {
				sf_key = normalize(S[FORM]);
				if (!ClusterDic.containsKey(sf_key))
					sf_key = "<unk>";
			}
			if (!ClusterDic.containsKey(qf_key)) {
				qf_key = normalize(Q[FORM]);
				if (!ClusterDic.containsKey(qf_key))
					qf_key = "<unk>";
			}
			if (!ClusterDic.containsKey(ql_key)) {
				ql_key = normalize(Q[LEMMA]);
				if (!ClusterDic.containsKey(ql_key))
					ql_key = "<unk>";
			}

			addFeature(feature, "Csf=", ClusterDic.get(sf_key));
			addFeature(feature, "Cqf=", ClusterDic.get(qf_key));
			addFeature(feature, "Cql=", ClusterDic.get(ql_key));
			
			addFeature(feature, "Csfqf=", ClusterDic.get(sf_key),"_", ClusterDic.get(qf_key));
			addFeature(feature, "Csfql=", ClusterDic.get(sf_key),"_", ClusterDic.get(ql_key));
		}
	
		// Embedding keys use the same fallback chain to "<unk>"; features are then emitted from
		// the s-form and q-form vectors.
		if (EmbeddingDic.size() > 0) {

			String sf_key = normalize( S[FORM2] );
			String qf_key = normalize( Q[FORM2] );
			String ql_key = normalize( Q[SPLIT_FORM] );

			if (!EmbeddingDic.containsKey(sf_key)) {
				sf_key = normalize(S[FORM]);
				if (!EmbeddingDic.containsKey(sf_key))
					sf_key = "<unk>";
			}
			if (!EmbeddingDic.containsKey(qf_key)) {
				qf_key = normalize(Q[FORM]);
				if (!EmbeddingDic.containsKey(qf_key))
					qf_key = "<unk>";
			}

			if (!EmbeddingDic.containsKey(ql_key)) {
				ql_key = normalize(Q[LEMMA]);
				if (!EmbeddingDic.containsKey(ql_key))
					ql_key = "<unk>";
			}
			// Each weight is truncated to an int and then divided by 5, truncating toward zero for
			// both signs. For example, 12.7 gives 12 and then 2, and -12.7 gives -12 and then -2.
			// Any weight strictly between -5 and 5 lands in bucket 0. The feature text is the
			// dimension index, "_" and the bucket, such as "WEsf=3_2".
			float denom = 5;
			
			// quantize each embedding weight by truncating toward zero
			List<Float> weightlist = EmbeddingDic.get(sf_key);
			int wei;
			for (int k=0;k<weightlist.size();k++){
				float f = weightlist.get(k);
				wei =(int)f; 
				if(wei>=0){
					wei = (int)(wei/denom);
				}
				else{
					wei = -(int)(-wei/denom);
				}
				addFeature(feature, "WEsf=", Integer.toString(k),"_",Integer.toString(wei));
			}
			
			weightlist = EmbeddingDic.get(qf_key);
			for (int k=0;k<weightlist.size();k++){
				float f = weightlist.get(k);
				wei =(int)f; 
				if(wei>=0){
					wei = (int)(wei/denom);
				}
				else{
					wei = -(int)(-wei/denom);
				}
				addFeature(feature, "WEqf=", Integer.toString(k),"_",Integer.toString(wei));
			}
		}

		// Second and third stack rows come next; a blank row gives features whose value part is
		// empty.
		addFeature(feature, "Fs2=", S2[FORM]);
		addFeature(feature, "F2s2=", S2[FORM2]);
		addFeature(feature, "SPs2=", S2[SPLIT_POSTAG]);
		addFeature(feature, "Fs3=", S3[FORM]);
		addFeature(feature, "F2s3=", S3[FORM2]);
		addFeature(feature, "SPs3=", S3[SPLIT_POSTAG]);

		addFeature(feature, "Fs2q=", S2[FORM],"-",Q[FORM]);
		addFeature(feature, "SPs2q=", S2[SPLIT_POSTAG],"-",Q[SPLIT_POSTAG]);
		addFeature(feature, "Fs3q=", S3[FORM],"-",Q[FORM]);
		addFeature(feature, "SPs3q=", S3[SPLIT_POSTAG],"-",Q[SPLIT_POSTAG]);

		addFeature(feature, "F.s=", S2[FORM],"-",S[FORM]);
		addFeature(feature, "SP.s=", S2[SPLIT_POSTAG],"-",S[SPLIT_POSTAG]);

		addFeature(feature, "L..s=", S3[LEMMA],"-",S2[LEMMA],"-",S[LEMMA]);
		addFeature(feature, "L.sq=", S2[LEMMA],"-",S[LEMMA],"-",Q[LEMMA]);

		addFeature(feature, "P..s=", S3[GPOSTAG],"-",S3[POSTAG],"-",S2[GPOSTAG],"-",S2[POSTAG],"-",S[GPOSTAG],"-",S[POSTAG]);
		addFeature(feature, "P.sq=", S2[GPOSTAG],"-",S2[POSTAG],"-",S[GPOSTAG],"-",S[POSTAG],"-",Q[GPOSTAG],"-",Q[POSTAG]);

		addFeature(feature, "SP..s=", S3[SPLIT_POSTAG],"-",S2[SPLIT_POSTAG],"-",S[SPLIT_POSTAG]);
		addFeature(feature, "SP.sq=", S2[SPLIT_POSTAG],"-",S[SPLIT_POSTAG],"-",Q[SPLIT_POSTAG]);

		//syntactic structure related features
		String s_label = get_label(arc, S[ID]);
		String s2_label = get_label(arc, S2[ID]);
		String s3_label = get_label(arc, S3[ID]);

		String s_ld_set = get_ld_set(arc, S[ID]);
		String s2_ld_set = get_ld_set(arc, S2[ID]);
		String s3_ld_set = get_ld_set(arc, S3[ID]);

		String s_ld_set2 = get_ld_set2(arc, S[ID]);
		String s2_ld_set2 = get_ld_set2(arc, S2[ID]);
		String s3_ld_set2 = get_ld_set2(arc, S3[ID]);

		addFeature(feature, "lb(s)=", s_label);
		addFeature(feature, "lb(s2)=", s2_label);
		addFeature(feature, "lb(s3)=", s3_label);

		addFeature(feature, "lb(s)lds(s)=", s_label,"-",s_ld_set);
		addFeature(feature, "lb(s2)lds(s2)=", s2_label,"-",s2_ld_set);
		addFeature(feature, "lb(s3)lds(s3)=", s3_label,"-",s3_ld_set);

		addFeature(feature, "Fslds(s)=", S[FORM],"-",s_ld_set);
		addFeature(feature, "Fs2lds(s2)=", S2[FORM],"-",s2_ld_set);
		addFeature(feature, "Fs3lds(s3)=", S3[FORM],"-",s3_ld_set);

		// FORM2 comes from the row, so only an exact "_" is skipped; the "" of a blank row still
		// produces the feature.
		if (!S[FORM2].equals("_"))
			addFeature(feature, "F2slds(s)=", S[FORM2],"-",s_ld_set);
		if (!S2[FORM2].equals("_"))
			addFeature(feature, "F2s2lds(s2)=", S2[FORM2],"-",s2_ld_set);
		if (!S3[FORM2].equals("_"))
			addFeature(feature, "F2s3lds(s3)=", S3[FORM2],"-",s3_ld_set);

		addFeature(feature, "Fslb(s)lds(s)=", S[FORM],"-",s_label,"-",s_ld_set);
		addFeature(feature, "Fs2lb(s2)lds(s2)=", S2[FORM],"-",s2_label,"-",s2_ld_set);
		addFeature(feature, "Fs3lb(s3)lds(s3)=", S3[FORM],"-",s3_label,"-",s3_ld_set);

		if (!S[FORM2].equals("_"))
			addFeature(feature, "F2slb(s)lds(s)=", S[FORM2],"-",s_label,"-",s_ld_set);
		if (!S2[FORM2].equals("_"))
			addFeature(feature, "F2s2lb(s2)lds(s2)=", S2[FORM2],"-",s2_label,"-",s2_ld_set);
		if (!S3[FORM2].equals("_"))
			addFeature(feature, "F2s3lb(s3)lds(s3)=", S3[FORM2],"-",s3_label,"-",s3_ld_set);

		addFeature(feature, "lb(s)lds(s)Fq=", s_label,"-",s_ld_set,"-",Q[FORM]);
		addFeature(feature, "lb(s2)lds(s2)Fq=", s2_label,"-",s2_ld_set,"-",Q[FORM]);
		addFeature(feature, "lb(s3)lds(s3)Fq=", s3_label,"-",s3_ld_set,"-",Q[FORM]);
		// The three q second-form features are skipped only when Q's FORM2 is exactly "_".
		if (!Q[FORM2].equals("_"))
		{
			addFeature(feature, "lb(s)lds(s)F2q=", s_label,"-",s_ld_set,"-",Q[FORM2]);
			addFeature(feature, "lb(s2)lds(s2)F2q=", s2_label,"-",s2_ld_set,"-",Q[FORM2]);
			addFeature(feature, "lb(s3)lds(s3)F2q=", s3_label,"-",s3_ld_set,"-",Q[FORM2]);
		}
		addFeature(feature, "lb(s)lds(s)Lq=", s_label,"-",s_ld_set,"-",Q[LEMMA]);
		addFeature(feature, "lb(s2)lds(s2)Lq=", s2_label,"-",s2_ld_set,"-",Q[LEMMA]);
		addFeature(feature, "lb(s3)lds(s3)Lq=", s3_label,"-",s3_ld_set,"-",Q[LEMMA]);

		addFeature(feature, "lb(s)lds2(s)=", s_label,"-",s_ld_set2);
		addFeature(feature, "lb(s2)lds2(s2)=", s2_label,"-",s2_ld_set2);
		addFeature(feature, "lb(s3)lds2(s3)=", s3_label,"-",s3_ld_set2);

		addFeature(feature, "Fslds2(s)=", S[FORM],"-",s_ld_set2);
		addFeature(feature, "Fs2lds2(s2)=", S2[FORM],"-",s2_ld_set2);
		addFeature(feature, "Fs3lds2(s3)=", S3[FORM],"-",s3_ld_set2);

		if (!S[FORM2].equals("_"))
			addFeature(feature, "F2slds2(s)=", S[FORM2],"-",s_ld_set2);
		if (!S2[FORM2].equals("_"))
			addFeature(feature, "F2s2lds2(s2)=", S2[FORM2],"-",s2_ld_set2);
		if (!S3[FORM2].equals("_"))
			addFeature(feature, "F2s3lds2(s3)=", S3[FORM2],"-",s3_ld_set2);

		addFeature(feature, "Fslb(s)lds2(s)=", S[FORM],"-",s_label,"-",s_ld_set2);
		addFeature(feature, "Fs2lb(s2)lds2(s2)=", S2[FORM],"-",s2_label,"-",s2_ld_set2);
		addFeature(feature, "Fs3lb(s3)lds2(s3)=", S3[FORM],"-",s3_label,"-",s3_ld_set2);

		if (!S[FORM2].equals("_"))
			addFeature(feature, "F2slb(s)lds2(s)=", S[FORM2],"-",s_label,"-",s_ld_set2);
		if (!S2[FORM2].equals("_"))
			addFeature(feature, "F2s2lb(s2)lds2(s2)=", S2[FORM2],"-",s2_label,"-",s2_ld_set2);
		if (!S3[FORM2].equals("_"))
			addFeature(feature, "F2s3lb(s3)lds2(s3)=", S3[FORM2],"-",s3_label,"-",s3_ld_set2);

		addFeature(feature, "lb(s)lds2(s)Fq=", s_label,"-",s_ld_set2,"-",Q[FORM]);
		addFeature(feature, "lb(s2)lds2(s2)Fq=", s2_label,"-",s2_ld_set2,"-",Q[FORM]);
		addFeature(feature, "lb(s3)lds2(s3)Fq=", s3_label,"-",s3_ld_set2,"-",Q[FORM]);
		if (!Q[FORM2].equals("_"))
		{
			addFeature(feature, "lb(s)lds2(s)F2q=", s_label,"-",s_ld_set2,"-",Q[FORM2]);
			addFeature(feature, "lb(s2)lds2(s2)F2q=", s2_label,"-",s2_ld_set2,"-",Q[FORM2]);
			addFeature(feature, "lb(s3)lds2(s3)F2q=", s3_label,"-",s3_ld_set2,"-",Q[FORM2]);
		}
		addFeature(feature, "lb(s)lds2(s)Lq=", s_label,"-",s_ld_set2,"-",Q[LEMMA]);
		addFeature(feature, "lb(s2)lds2(s2)Lq=", s2_label,"-",s2_ld_set2,"-",Q[LEMMA]);
		addFeature(feature, "lb(s3)lds2(s3)Lq=", s3_label,"-",s3_ld_set2,"-",Q[LEMMA]);

		//number of left dependents
		int s_lv = 0, s_rv = 0;
		int s2_lv = 0;
		int s3_lv = 0;

		// Left-dependent counts come from the full sets, and the guard keeps an empty set at 0.
		// Buckets match make_feature_struct: 0 to 5 exact, 6 to 9 "v<10", 10 and up "v>=10".
		if (s_ld_set.length() > 0)
			s_lv = s_ld_set.split("_").length;
		if (s2_ld_set.length() > 0)
			s2_lv = s2_ld_set.split("_").length;
		if (s3_ld_set.length() > 0)
			s3_lv = s3_ld_set.split("_").length;

		String s_lv_str = "";
		String s2_lv_str = "";
		String s3_lv_str = "";

		if (s_lv <= 5) s_lv_str = Integer.toString(s_lv);
		else if (s_lv < 10) s_lv_str = "v<10";
		else s_lv_str = "v>=10";

		if (s2_lv <= 5) s2_lv_str = Integer.toString(s2_lv);
		else if (s2_lv < 10) s2_lv_str = "v<10";
		else s2_lv_str = "v>=10";

		if (s3_lv <= 5) s3_lv_str = Integer.toString(s3_lv);
		else if (s3_lv < 10) s3_lv_str = "v<10";
		else s3_lv_str = "v>=10";

		addFeature(feature, "lb(s)lv(s)=", s_label,"-",s_lv_str);
		addFeature(feature, "lb(s2)lv(s2)=", s2_label,"-",s2_lv_str);
		addFeature(feature, "lb(s3)lv(s3)=", s3_label,"-",s3_lv_str);

		addFeature(feature, "Fslv(s)=", S[FORM],"-",s_lv_str);
		addFeature(feature, "Fs2lv(s2)=", S2[FORM],"-",s2_lv_str);
		addFeature(feature, "Fs3lv(s3)=", S3[FORM],"-",s3_lv_str);

		addFeature(feature, "F2slv(s)=", S[FORM2],"-",s_lv_str);
		addFeature(feature, "F2s2lv(s2)=", S2[FORM2],"-",s2_lv_str);
		addFeature(feature, "F2s3lv(s3)=", S3[FORM2],"-",s3_lv_str);

		addFeature(feature, "Fslb(s)lv(s)=", S[FORM],"-",s_label,"-",s_lv_str);
		addFeature(feature, "Fs2lb(s2)lv(s2)=", S2[FORM],"-",s2_label,"-",s2_lv_str);
		addFeature(feature, "Fs3lb(s3)lv(s3)=", S3[FORM],"-",s3_label,"-",s3_lv_str);
		addFeature(feature, "F2slb(s)lv(s)=", S[FORM2],"-",s_label,"-",s_lv_str);
		addFeature(feature, "F2s2lb(s2)lv(s2)=", S2[FORM2],"-",s2_label,"-",s2_lv_str);
		addFeature(feature, "F2s3lb(s3)lv(s3)=", S3[FORM2],"-",s3_label,"-",s3_lv_str);

		addFeature(feature, "lb(s)lv(s)Fq=", s_label,"-",s_lv_str,"-",Q[FORM]);
		addFeature(feature, "lb(s2)lv(s2)Fq=", s2_label,"-",s2_lv_str,"-",Q[FORM]);
		addFeature(feature, "lb(s3)lv(s3)Fq=", s3_label,"-",s3_lv_str,"-",Q[FORM]);

		addFeature(feature, "lb(s)lv(s)F2q=", s_label,"-",s_lv_str,"-",Q[FORM2]);
		addFeature(feature, "lb(s2)lv(s2)F2q=", s2_label,"-",s2_lv_str,"-",Q[FORM2]);
		addFeature(feature, "lb(s3)lv(s3)F2q=", s3_label,"-",s3_lv_str,"-",Q[FORM2]);

		addFeature(feature, "lb(s)lv(s)Lq=", s_label,"-",s_lv_str,"-",Q[LEMMA]);
		addFeature(feature, "lb(s2)lv(s2)Lq=", s2_label,"-",s2_lv_str,"-",Q[LEMMA]);
		addFeature(feature, "lb(s3)lv(s3)Lq=", s3_label,"-",s3_lv_str,"-",Q[LEMMA]);

		//ngram features
		if (NgramDic.size() > 0) {
			// Same n-gram key scheme and default total as in make_feature_struct, here built from
			// the row forms and Q's lemma.
			int all = 1369640000;
			if (NgramDic.containsKey("@@all@@"))
				all = NgramDic.get("@@all@@");
			String  s3f_key = normalize(S3[FORM]);
			String  s2f_key = normalize(S2[FORM]);
			String	sf_key = normalize(S[FORM]);
			String  qf_key = normalize(Q[FORM]);
			String  ql_key = normalize(Q[LEMMA]);

			String fl_q = qf_key + '_' + ql_key;
			String ffl_sq = "FFL_"+sf_key + '_' + qf_key + '_' + ql_key;
			String ff_sq =  "FF_"+sf_key + '_' + qf_key;
			String fl_sq = "FL_"+sf_key + '_' + ql_key;

			NgramDicFeature(feature,ffl_sq, fl_q, sf_key,all,"sq=FFL_");
			NgramDicFeature(feature,ff_sq, qf_key, sf_key,all,"sq=FF_");
			NgramDicFeature(feature,fl_sq, ql_key, sf_key,all,"sq=FL_");

			String ffl_s2q = "FFL_"+ s2f_key + '_' + qf_key + '_' + ql_key;
			String  ff_s2q = "FF_"+s2f_key + '_' + qf_key;
			String  fl_s2q = "FL_"+s2f_key + '_' + ql_key;

			NgramDicFeature(feature,ffl_s2q, fl_q, s2f_key,all,"s2q=FFL_");
			NgramDicFeature(feature,ff_s2q, qf_key, s2f_key,all,"s2q=FF_");
			NgramDicFeature(feature,fl_s2q, ql_key, s2f_key,all,"s2q=FL_");

			String ffl_s3q = "FFL_"+ s3f_key + '_' + qf_key + '_' + ql_key;
			String  ff_s3q = "FF_"+s3f_key + '_' + qf_key;
			String  fl_s3q = "FL_"+s3f_key + '_' + ql_key;

			NgramDicFeature(feature,ffl_s3q, fl_q, s3f_key,all,"s3q=FFL_");
			NgramDicFeature(feature,ff_s3q, qf_key, s3f_key,all,"s3q=FF_");
			NgramDicFeature(feature,fl_s3q, ql_key, s3f_key,all,"s3q=FL_");
		}

		//semantic class features of nouns, verbs and roots
		if (SemDic.size() > 0) {
			// Only a FORM containing "/NN", "/V" or "/XR" is looked up, by the text before its
			// first '/'. Every other form, and every key that misses, falls back to "UNK". So a
			// non-empty SemDic needs an "UNK" entry, or tStr is null.
			String qf_key = "UNK";
			String sf_key = "UNK";
			if (S[FORM].indexOf("/NN") > -1 || S[FORM].indexOf("/V") > -1 || S[FORM].indexOf("/XR") > -1)
				sf_key = S[FORM].split("/")[0];
			if (Q[FORM].indexOf("/NN") > -1 || Q[FORM].indexOf("/V") > -1 || Q[FORM].indexOf("/XR") > -1)
				qf_key = Q[FORM].split("/")[0];

			if (!SemDic.containsKey(sf_key))
				sf_key = "UNK";
			if (!SemDic.containsKey(qf_key))
				qf_key = "UNK";

			String tStr = SemDic.get(sf_key);
			// A one-character value gives one feature carrying that character, and an empty value
			// gives none; longer values collapse to POLYSEMOUS. So "A" yields "Ssf=A" and "AB"
			// yields "Ssf=POLYSEMOUS".
			if (tStr.length() <= 1) {
				for (int m = 0; m < tStr.length(); m++)
					addFeature(feature, "Ssf=" + tStr.charAt(m));
			}
			else
				addFeature(feature, "Ssf=", "POLYSEMOUS");

			tStr = SemDic.get(qf_key);
			if (tStr.length() <= 1) {
				for (int m = 0; m < tStr.length(); m++)
					addFeature(feature, "Sqf=" + tStr.charAt(m));
			}
			else
				addFeature(feature, "Sqf=POLYSEMOUS");
		}

		return feature;
	}

	/**
	 * Adds frequency and mutual-information buckets for one key triple, and adds nothing when
	 * mainkey has no count. From the joint count score1, N is (int) ln(score1/10) and N2 is
	 * (int)(0.2 ln(score1/10)). Score1 1000 gives ln 100 ≈ 4.61, so "4" and "0"; score1 1 gives ln
	 * 0.1 ≈ -2.30, so "-2" and "0". The MI pair is added only when both subkeys have counts.
	 */
	private void NgramDicFeature(Feature feature, String mainkey, String subkey1, String subkey2, int all, String featureName)
	{
			Integer score1 = null;
			Integer score2 = null;
			Integer score3 = null;
			if( (score1 = NgramDic.get(mainkey)) != null)
			{
				String freq_str = Integer.toString((int) (Math.log((float)score1/10.0)));
				String freq_str2 = Integer.toString((int) (0.2*Math.log((float)score1/10.0)));
				addFeature(feature, "N", featureName, freq_str);
				addFeature(feature, "N2", featureName, freq_str2);
				if (((score2 = NgramDic.get(subkey1)) != null )&& ((score3=NgramDic.get(subkey2)) != null)) {

					// pointwise mutual information
					double p_x_given_y = (((double)score1+1e-10)/((double)score2+1));
					double p_x = (((double)score3+1e-10)/((double)all+1));
					double mi=Math.log(p_x_given_y/p_x);
					String mi_str, mi_str2;
					// Both strings truncate toward zero; the negative branch gives the same value
					// as a plain (int) cast.
					if(mi >=0) {
						mi_str = Integer.toString((int)mi);
						mi_str2 = Integer.toString((int)(0.2*mi));
					}
					else {
						mi_str= Integer.toString(-((int)-mi));
						mi_str2 = Integer.toString(-(int)(-0.2*mi));
					}
					// A negative mi between -1 and 0 would print "0" just like a small positive
					// value, so it is written "-0" to keep the sign. The scaled string gets the
					// same mark for any mi between -5 and 0.
					if((mi_str.equals("0")) && (mi < 0))
						mi_str = "-0";
					if(mi_str2.equals("0") && (mi < 0))
						mi_str2 = "-0";

					addFeature(feature, "M", featureName, mi_str);
					addFeature(feature, "M2", featureName, mi_str2);
				}
			}
	}	
	
	/**
	 * True when the morpheme text contains "/SP", "/SF", "/s" or "/SY". The test is by substring,
	 * so any longer tag that begins with one of these also matches.
	 */
	private static boolean isSymbol(String src)
	{
		if( (src.indexOf("/SP") > -1) 
			|| (src.indexOf("/SF") > -1) 
			|| (src.indexOf("/s") > -1) 
			|| (src.indexOf("/SY") > -1) 
		  )
			return true;
		else 
			return false;
	}
	
	/**
	 * Copies one row into a word_t. The ID column must parse as an int, head is set to -1 whatever
	 * the HEAD column holds, and DEPREL is kept.
	 */
	public static word_t
	ConvertArrayToWord(String[] wordStr){
		
		//Return value
		word_t result = new word_t();

		result.id = Integer.parseInt(wordStr[ID]);
		result.form = wordStr[FORM];
		result.form2 = wordStr[FORM2];
		result.lemma = wordStr[LEMMA];

		result.gpostag = wordStr[GPOSTAG];
		result.ppostag = wordStr[POSTAG];

		result.split_form = wordStr[SPLIT_FORM];
		result.split_lemma = wordStr[SPLIT_LEMMA];
		result.split_postag = wordStr[SPLIT_POSTAG];

		result.head = -1;//not known yet
		result.dep_label = wordStr[DEPREL];

		return result;
	}
	
	/**
	 * Builds an 11-column row from the word's morpheme list ppos, each element written "text/TAG";
	 * ppos needs at least one element. For ppos {"x/AA","y/BB","z/CC"} the row gets form "x/AA",
	 * form2 "x/AA|y/BB", lemma "z/CC", gpostag "AA", ppostag "CC", split form "y/BB|z/CC", split
	 * lemma "BB|CC" and split tags "AA|BB|CC". Id, head and label are copied from the word.
	 */
	public static String[] 
	sejong2conll2008(wordInfo word)
	{

		String[] result	= new String[MAX];
		// wordInfo format  (1	(0/SN+08/SN+08/SN+0/SN)   2	SBJ)
		//"1","0/SN+08/SN+08/SN+0/SN","2","SBJ"

		String form = word.ppos[0];

		String lemma="_", split_form="_", split_lemma="_";

		// default value is "_"	 
		String form2 = "_"; 
		// form2 joins the first two morphemes only when there are three or more; words of one or
		// two morphemes keep "_".
		if ( word.ppos.length > 2 )
			form2 = word.ppos[0] + "|" + word.ppos[1];
		// lemma is the last morpheme, or the one before it when the last is a symbol and there are
		// at least three morphemes; a one-morpheme word keeps "_".
		if ( word.ppos.length > 1 )
		{
			lemma = word.ppos[word.ppos.length-1];
			// symbol 일때, 하나 앞 어절을 쓴다. 
			if ( isSymbol(lemma) && (word.ppos.length>2) )	
				lemma = word.ppos[word.ppos.length-2];			
		}

		String temp;
		String gpostag;
		temp = word.ppos[0];
		// Text containing "//" gets the tag "SP" directly instead of the part after the last '/'.
		if (temp.indexOf("//") > -1) gpostag ="SP";
		else gpostag = temp.substring( temp.lastIndexOf('/')+1 );

		//ppostag : 마지막 단어 혹은 마지막 전에서 두 번째 단어. 
		// word.ppos.length = 1, word.ppos = {n/POS}
		// word.ppos.length = 2, word.ppos = {a/POS b/POS} 
		// default value is "_" 
		String ppostag = "_"; // word.ppos length가 1보다 작을 때 
		if ( word.ppos.length > 1 ) 
		{
			// word.ppos.length : 어절의 (형태소) 단어 수
			temp = word.ppos[word.ppos.length-1]; // 마지막 단어. 
			
			// When the last morpheme is a symbol and the word has only two morphemes, temp becomes
			// empty and ppostag stays "_".
			if ( isSymbol(temp) )	
			{	// symbol 일때, 하나 앞 어절을 쓴다. 
				if( word.ppos.length > 2 )
					temp = word.ppos[word.ppos.length-2];
				else
					temp = "";
			}
			if (!temp.equals("") )
			{
				if (temp.indexOf("//") > -1) ppostag ="SP";
				else ppostag = temp.substring( temp.lastIndexOf('/')+1 );
			}
		}

		// Both split columns use the last two morphemes and stay "_" for words of one or two
		// morphemes.
		if ( word.ppos.length > 2 )
			split_form = word.ppos[word.ppos.length-2] + "|" + word.ppos[word.ppos.length-1];

		if ( word.ppos.length > 2 ) 
		{
			temp = word.ppos[word.ppos.length-2];
			if (temp.indexOf("//") > -1) split_lemma ="SP";
			else split_lemma = temp.substring( temp.lastIndexOf('/')+1 );

			split_lemma += "|";

			temp = word.ppos[word.ppos.length-1]; 
			if (temp.indexOf("//") > -1) split_lemma += "SP";
			else split_lemma += temp.substring( temp.lastIndexOf('/')+1 );
		}

		String split_pos = "";		
		String tag;
		// A morpheme that splits on '/' into anything other than two pieces, such as "a/b/CC",
		// gets "SP"; with two pieces, the tag after the last '/' is used.
		for( String ws : word.ppos )
		{
			tag = "SP"; // symbol 일때
			String[] sp = ws.split("/");			
			if ( sp.length == 2 ) 
				tag = ws.substring(ws.lastIndexOf('/')+1);

			if (split_pos.length() != 0) split_pos += "|";
			split_pos += tag;
		}

		result[ID] = word.id;
		result[FORM] = form;
		result[FORM2] = form2;
		result[LEMMA] = lemma;

		result[GPOSTAG] = gpostag;
		result[POSTAG] = ppostag;

		result[SPLIT_FORM] = split_form; // default value is "_"
		result[SPLIT_LEMMA] = split_lemma;
		result[SPLIT_POSTAG] = split_pos;

		result[HEAD] = word.head;
		result[DEPREL] = word.deprel;
	
		return result;
		
	}
	
}

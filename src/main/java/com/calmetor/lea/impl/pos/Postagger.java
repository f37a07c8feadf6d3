/*
 * Runs a sequence-labelling model over a sentence's syllables, giving each syllable a B (begins a
 * morpheme) or I (inside one) label plus a part-of-speech tag, then turns those labels into words
 * and morphemes and refines them. call() drives the whole path: FeatureMaker builds features,
 * ssvm.eval yields one label per syllable, Tagging groups syllables into eojeol TermInfo objects,
 * and the dictionary and rule passes (jjRuleCheck, PostProcessing, PreAnalysis2) rewrite each
 * eojeol in place. A deep copy then goes through restore_morpheme, and reOrderTermInfo numbers
 * morphemes and words into the result Sentence, adding the restored form only when some rule
 * changed it. Each pass rewrites both taglist and wd.tagged_text ("lemma/TAG" tokens joined by
 * spaces), since later passes read one or the other.
 */
package com.calmetor.lea.impl.pos;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.TermInfo;
import com.calmetor.lea.api.util.Tag.Word;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.util.TagMap;
import com.calmetor.lea.util.TrieSearcher;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Postagger extends SingleCallable {
	private PosResourceManager res;
	private final ssvm runner;
	/**
	 * When false, restore_morpheme returns false at once, so only morp and word are filled, never
	 * morp_r or word_r.
	 */
	private boolean useRestoreMorpheme = true;
	private boolean usePostProcess = false;
	private boolean useMergeXpXs = false;
	
	/**
	 * When set, call skips the whole-sentence user-dictionary shortcut, the XPN/XSN merge and
	 * PostProcessing; jjRuleCheck, PreAnalysis2 and restore_morpheme still run.
	 */
	private boolean justRun = false;
	
	private final FeatureMaker featureGen;
	/**
	 * Null when the resources use 44 tags, otherwise a map from 44-tag names to the smaller set;
	 * it is only used to translate "NNP" for dictionary-forced tags.
	 */
	private final Map<String, String> TagModel;
	
	/**
	 * Label list from the latest call that reached ssvm.eval, replaced on each such call; null
	 * before one.
	 */
	private List<String> outcome;
	
	/**
	 * 초기화 함수
	 * @param PosParams 태거 설정값
	 * @param res 각종 사전 및 리소스들
	 * @throws Exception IOException및 기타 exception 반환
	 */
	public Postagger(EnvPos PosParams, PosResourceManager res) throws Exception
	{	
		// Any tag size other than 44 or 25 falls through to the 16-tag mapping.
		int TagSize = res.getTagSize();
		
		if(res.getTagSize() == 44)
			TagModel = null;
		else
			TagModel =  (TagSize == 25) ? TagMap.M44TO25 : TagMap.M44TO16;
				
		runner = new ssvm();
		// The model is loaded before the beam is set and before FeatureMaker receives the runner.
		runner.loadModel(res.getModel());
		runner.set_beam(PosParams.BeamSize);
		
		featureGen = new FeatureMaker(runner, res);
		
		this.res = res;
		this.usePostProcess = PosParams.usePostProcess;
		this.useMergeXpXs = PosParams.useMergeXpXs;
	}
	
	public void setRestoreMorpheme(boolean useRestoreMorpheme)
	{
		this.useRestoreMorpheme = useRestoreMorpheme; 
	}

	public void setJustRun(boolean justRun)
	{
		this.justRun = justRun;
	}
	
	public Map<String, String> getSystemNeDic()
	{
		return res.getSystemDic();
	}
	
	public FeatureMaker getFeatureMaker()
	{
		return featureGen;
	}
	
	public List<String> getOutCome()
	{
		return this.outcome;
	}
	
	@Override
	public synchronized ResultInfo call() throws Exception 
	{
		ResultInfo result;
		
		// A preset sentence is wrapped and returned as is, with no tagging.
		if(sent != null)
		{
			result = new ResultInfo(ThreadNum, sent);
			return result;
		}
		else
		{
			result = new ResultInfo(ThreadNum, new Sentence());
			Sentence sent = result.getResult();
			sent.text = SourceString;
			sent.id = id;
			
			// Short inputs of at most 20 chars are looked up whole in the user dictionary; an
			// entry of type "n" or "PS" tags every whitespace-separated token as NNP with score
			// 1.0 and bypasses the model.
			if(!justRun && usePostProcess && SourceString.length() <= 20)
			{
				String type = res.getUserDic().get(SourceString);
				
				if(type != null && (type.equals("n") || type.equals("PS")))
				{
					String TagName = (TagModel == null) ? "NNP" : TagModel.get("NNP");
					// Splits on ASCII space, ideographic space (U+3000) and no-break space
					// (U+00A0).
					StringTokenizer tokenizer = new StringTokenizer(SourceString, " \u3000\u00a0");
					
					while(tokenizer.hasMoreElements())
					{
						String lemma = tokenizer.nextToken();
						sent.morp.add(new Morph(lemma, TagName));
						sent.word.add(new Word(lemma,lemma+"/"+TagName));
					}
					
					result.setScore(1.0);
				
					return result;
				}
			}
			
			int featureSize;
			
			featureSize = featureGen.MakeFeature(SourceString);
			
			// No features means nothing to tag: the result keeps only text and id, with no words
			// or morphemes.
			if(featureSize == 0)
				return result;
			
			char[] syllable = featureGen.getSyllable();
			IntArrayList[] feature = featureGen.getFeature();
			char[] space = featureGen.getSpace();
				
			outcome = new ArrayList<String>();
			// eval fills outcome with one "B-TAG" or "I-TAG" label per syllable and returns the
			// score stored on the result.
			prob = runner.eval(feature, featureSize, outcome);
			
			result.setScore(prob);
			
			if(!justRun && useMergeXpXs)
				mergeXpXs(outcome);
				
			List<TermInfo> tiList = Tagging(outcome, space, syllable);
			
			jjRuleCheck(tiList);
			
			if(!justRun && usePostProcess)
				PostProcessing(tiList);

			// PreAnalysis2 edits each TermInfo in place, so the list it returns holds the same
			// objects as tiList.
			PreAnalysis2(tiList);
			
			// The deep copy keeps restore_morpheme's edits and the ids set by the second
			// reOrderTermInfo off the morphemes of tiList.
			List<TermInfo> timorphme = TermInfo.deepCopy(tiList);
			
			boolean flag = restore_morpheme(timorphme);
			
			reOrderTermInfo(sent, sent.morp, tiList, false);
			
			if(flag == true) 
				reOrderTermInfo(sent, sent.morp_r, timorphme, true);
		}
		
		return result;
	}
	
	/**
	 * Looks each eojeol's tagged_text up in the jj rule trie and, when the first hit reaches the
	 * end of the string, hands its span to remakeTag.
	 */
	private void jjRuleCheck(List<TermInfo> tiList) {
		
		TrieSearcher jjRule = res.getjjRule();
		
		if(jjRule.size() == 0)
			return;
		
		for(TermInfo tinfo : tiList)
		{
			List<TrieSearcher.Result> result = jjRule.search(tinfo.wd.tagged_text); 
			
			if(!result.isEmpty())
			{
				TrieSearcher.Result res = result.get(0);
				 
				// ep is an inclusive char index, so ep+1 equal to the length means the match is a
				// suffix of tagged_text.
				if(res.ep+1 == tinfo.wd.tagged_text.length())
				{
					remakeTag(tinfo, res.sp, res.ep);
				}
			}
		}
		
	}
	
	private void mergeXpXs(List<String> outcome) {
		
		mergeXpn(outcome);
		mergeXsn(outcome);
		
		return;
	}
	
	/**
	 * Forward scan: the first B-XPN opens a span that the next B-NNG closes, and the span is
	 * relabelled as one noun, e.g. [B-XPN, B-NNG, I-NNG] becomes [B-NNG, I-NNG, I-NNG]; any other
	 * labels between them are overwritten too.
	 */
	private void mergeXpn(List<String> outcome) {
		int sp = -1;
		int ep = -1;
		
		for(int i=0;i<outcome.size();i++)
		{
			String tag = outcome.get(i);
			
			if(tag.equals("B-XPN") && sp == -1)
			{
				sp = i;
			}
			else if(sp != -1 && tag.equals("B-NNG"))
			{
				ep = i;
				
				outcome.set(sp, "B-NNG");
				
				for(int j=sp+1;j<=ep;j++)
					outcome.set(j, "I-NNG");
				
				ep = -1;
				sp = -1;
			}
		}
	}
	
	/**
	 * Backward scan: the last XSN syllable is the end, the nearest earlier NNG syllable the start,
	 * and everything after the start becomes I-NNG, e.g. [B-NNG, B-XSN] becomes [B-NNG, I-NNG];
	 * the start label itself is kept.
	 */
	private void mergeXsn(List<String> outcome) {
		int sp = -1;
		int ep = -1;
		
		for(int i=outcome.size()-1;i>=0;i--)
		{
			String tag = outcome.get(i);
			
			if((tag.equals("I-XSN") || tag.equals("B-XSN")) && ep == -1)
			{
				ep = i;
			}
			else if(ep != -1 && (tag.equals("I-NNG") || tag.equals("B-NNG")))
			{
				sp = i;
				
				for(int j=sp+1;j<=ep;j++)
					outcome.set(j, "I-NNG");
				
				ep = -1;
				sp = -1;
			}
		}
	}	
	
	/**
	 * Splits at the last '/', so a lemma may itself contain '/'; appends the token to taggedText
	 * with a single separating space.
	 */
	private Morph createMorphInfo(int id, String candiStr, StringBuilder taggedText)
	{
		int l = candiStr.lastIndexOf('/');
		String lemma = candiStr.substring(0, l);
		String tag = candiStr.substring(l+1);
		
		if(taggedText.length() > 0)
			taggedText.append(' ');
		
		taggedText.append(lemma).append('/').append(tag);
		
		return new Morph(id, lemma, tag);
	}
	
	/**
	 * Joins both lemmas under the first token's tag only; the second tag is dropped.
	 */
	private Morph merghMorphInfo(int id, String first, String second, StringBuilder taggedText)
	{
		int l = first.lastIndexOf('/');
		String flemma = first.substring(0, l);
		String ftag = first.substring(l+1);
		
		l = second.lastIndexOf('/');
		String slemma = second.substring(0, l);
	
		if(taggedText.length() > 0)
			taggedText.append(' ');
		
		taggedText.append(flemma+slemma).append('/').append(ftag);
			
		return new Morph(id, flemma+slemma, ftag);
	}

	
	/**
	 * For "A/NNG B/XSN C/JKS" with a match on "B/XSN C/JKS", the prefix ends in NNG, so A and B
	 * merge: taglist becomes A B/NNG and C/JKS, tagged_text "AB/NNG C/JKS", ids renumbered from 0.
	 * Prefixes not ending in NNG or NNP leave the term untouched.
	 */
	private void remakeTag(TermInfo tinfo, int sp, int ep) {
		
		String preStr = tinfo.wd.tagged_text.substring(0, sp).trim(); 
		
		if(preStr.endsWith("NNG") || preStr.endsWith("NNP"))
		{
			String extStr = tinfo.wd.tagged_text.substring(sp, ep+1).trim();
			
			tinfo.taglist.clear();
			
			String pres[] = preStr.split(" ");
			String exts[] = extStr.split(" ");
			
			int idx = 0;
			Morph morph;
			StringBuilder taggedText = new StringBuilder();
			
			for(int i=0;i<pres.length-1;i++)
			{
				morph = createMorphInfo(idx, pres[i], taggedText);
				tinfo.taglist.add(morph);
				
				idx++;
			}
			
			morph = merghMorphInfo(idx, pres[pres.length-1], exts[0], taggedText);
			tinfo.taglist.add(morph);
			
			
			idx++;
			
			for(int i=1;i<exts.length;i++)
			{
				morph = createMorphInfo(idx, exts[i], taggedText);
				tinfo.taglist.add(morph);
				idx++;
			}
			
			tinfo.wd.tagged_text = taggedText.toString();
		}
		
		return;
		
	}


	/**
	 * A whole word found in the user dictionary as "n" or "PS" becomes one NNP morpheme; otherwise
	 * a one-char final particle (tag SP or starting with 'J') is stripped and the rest looked up,
	 * and on a hit the word becomes NNP plus that final morpheme.
	 */
	private void PostProcessing(List<TermInfo> ti)
	{
		for(TermInfo terms : ti)
		{
			String type = res.getUserDic().get(terms.wd.text);
			
			if(type != null && (type.equals("n") || type.equals("PS")))
			{
				terms.taglist.clear();
				final String TagName = (TagModel == null) ? "NNP" : TagModel.get("NNP");
				
				terms.taglist.add(new Morph(terms.wd.text, TagName));
				terms.wd.tagged_text = terms.wd.text+"/"+TagName;
				
			}
			else
			{
				// Reads the last morpheme, so the term's taglist must not be empty.
				Morph morph = terms.taglist.get(terms.taglist.size()-1);
				boolean iseSp = false;
				String text = terms.wd.text;
				
				if((morph.type.equals("SP") || morph.type.charAt(0) == 'J') && morph.lemma.length() == 1)
				{
					text = terms.wd.text.substring(0, terms.wd.text.length()-1);
					iseSp = true;
				}
					
				type = res.getUserDic().get(text);
				
				StringBuilder buf = new StringBuilder();
		
				if(type != null && (type.equals("n") || type.equals("PS")))
				{
					if(iseSp)
					{
						String lemma = morph.lemma;
						String tag = morph.type;
						
						terms.taglist.clear();
						final String TagName = (TagModel == null) ? "NNP" : TagModel.get("NNP"); 
						
						terms.taglist.add(new Morph(text, TagName));
						
						buf.append(text).append('/').append(TagName).append(' ');
						
						terms.taglist.add(new Morph(lemma, tag));
						buf.append(lemma).append('/').append(tag);
					}
					else
					{
						terms.taglist.clear();
						final String TagName = (TagModel == null) ? "NNP" : TagModel.get("NNP"); 
						
						terms.taglist.add(new Morph(text, TagName));
					
						buf.append(text).append('/').append(TagName);
					}
					
					terms.wd.tagged_text = buf.toString();
				}
			}
		}
		
		return;
	}
	
	/**
	 * Replaces a word's whole morpheme list with the dictionary entry keyed by its surface text,
	 * copying each Morph and rebuilding tagged_text.
	 */
	private void PreAnalysis(List<TermInfo> sentence)
	{
		
		if(res.getPreAnalysisDic().size() == 0)
			return ;
				
		for(TermInfo tm : sentence)
		{
			List<Morph> preInfo;
					
			if((preInfo = res.getPreAnalysisDic().get(tm.wd.text)) != null)
			{
				tm.taglist.clear();
				
				StringBuilder buf = new StringBuilder();
				
				for(Morph t : preInfo)
				{
					tm.taglist.add(new Morph(t.lemma, t.type));
				
					if(buf.length() > 0) 
						buf.append(' ');
					buf.append(t.lemma); 
					buf.append('/');
					buf.append(t.type);	
				}
				
				tm.wd.tagged_text = buf.toString();
			}
		}
				
		return;
	}
	

	
	
	/**
	 * A dictionary hit over morpheme indices sp..ep (both inclusive) of one eojeol, with the
	 * morphemes that replace that span.
	 */
	protected class CandiMorphInfo
	{
		protected int sp;
		protected int ep;
		protected List<Morph> morph;
		
		protected CandiMorphInfo(int sp, int ep, List<Morph> morph)
		{
			this.sp = sp;
			this.ep = ep;
			this.morph = morph;
		}
	}
	
	/**
	 * Tests every contiguous span of lemmas by concatenation; for lemmas [a,b,c] the keys tried
	 * are abc, bc, c, ab, b, a, and each hit becomes a candidate (j, mx-1).
	 */
	private void createCandidate(List<CandiMorphInfo> candi, List<Morph> eojul, Map<String, List<Morph>> PreAnalysis)
	{
		int size = eojul.size();
		int mx = size;
		
		for(int i=0;i<size;i++,mx--)
		{
			for(int j=0;j<mx;j++)
			{
				StringBuilder buf = new StringBuilder();
				
				for(int k=j;k<mx;k++)
					buf.append(eojul.get(k).lemma);
			
				List<Morph> preInfo;
			
				if((preInfo = PreAnalysis.get(buf.toString())) != null)
				{
					candi.add(new CandiMorphInfo(j,mx-1,preInfo));
				}
			}
		}
		
	}
	
	/**
	 * Picks non-overlapping candidates with optimizeMorphInfo and keys them by start index; an
	 * empty eojeul gives range 0..-1 and an empty map.
	 */
	private Map<Integer, CandiMorphInfo> findMatchTag(List<Morph> eojul, Map<String, List<Morph>> PreAnalysis)
	{
		List<CandiMorphInfo> candilist = new ArrayList<CandiMorphInfo>();
		
		createCandidate(candilist, eojul, PreAnalysis);
		
		List<CandiMorphInfo> olist = new ArrayList<CandiMorphInfo>();
		optimizeMorphInfo(0, eojul.size()-1, candilist, olist);
	
		Map<Integer, CandiMorphInfo> result = new HashMap<Integer, CandiMorphInfo>();
		
		for(CandiMorphInfo info : olist)
			result.put(info.sp, info);
		
		return result;
	}
	
	/**
	 * Greedy cover: inside sp..ep it takes the longest candidate lying wholly within the range,
	 * then recurses on the parts left and right of it, so chosen spans never overlap.
	 */
	private void optimizeMorphInfo(int sp, int ep, List<CandiMorphInfo> candi, List<CandiMorphInfo> olist) {
		
		if(sp > ep)
			return ;
		
		int mlen = -1;
		int start = Integer.MAX_VALUE;
		int offset = -1;
		int idx = 0;
		
		for(CandiMorphInfo info : candi)
		{
			if(sp <= info.sp && ep >= info.ep)
			{
				int clen = info.ep - info.sp + 1;
				
				// On equal length the candidate with the smaller start wins.
				if(mlen == clen)
				{
					if(start == Integer.MAX_VALUE || start > info.sp)
					{
						mlen = clen;
						start = info.sp;
						offset =idx;
					}
				}
				else if(mlen < clen)
				{
					mlen = clen;
					start = info.sp;
					offset = idx;
				}
			}
			
			idx++;
		}
		
		if(offset > -1)
		{
			// Removing the chosen candidate keeps later recursion from selecting it again.
			CandiMorphInfo info = candi.remove(offset);
					
			olist.add(info);
			optimizeMorphInfo(sp, info.sp-1, candi, olist);
			optimizeMorphInfo(info.ep+1, ep, candi, olist);
		}
	}

	
	/**
	 * Splices dictionary replacements into each eojeol's morph list and rebuilds tagged_text from
	 * it.
	 */
	private List<TermInfo> PreAnalysis2(List<TermInfo> sentence)
	{
		
		if(res.getPreAnalysisDic().size() == 0)
			return sentence;
				
		List<TermInfo> rebuildTermInfo = new ArrayList<TermInfo>();
		boolean ismodify = false;
		
		for(TermInfo eojul : sentence)
		{
			Map<Integer, CandiMorphInfo> flist = findMatchTag(eojul.taglist, res.getPreAnalysisDic());
			
			if(flist.isEmpty())
			{
				rebuildTermInfo.add(eojul);
			}
			else
			{
				List<Morph> mtaglist = new ArrayList<Morph>();
		
				for(int i=0;i<eojul.taglist.size();i++)
				{
					CandiMorphInfo info = flist.get(i);
					
				
					if(info == null)
				    {
						mtaglist.add(eojul.taglist.get(i));
					}
					else
					{
						mtaglist.addAll(info.morph);
						// Jumps to the span's end; the loop's i++ then resumes at the morpheme
						// after it.
						i = info.ep;
					}
				}
				
				StringBuilder buf = new StringBuilder();
				
				for(Morph t : mtaglist)
				{	
					if(buf.length() > 0)
						buf.append(' ');
					buf.append(t.lemma); 
					buf.append('/');
					buf.append(t.type);	
				}
		
				eojul.wd.tagged_text = buf.toString(); 
				eojul.taglist = mtaglist; 	
				
				rebuildTermInfo.add(eojul);
				ismodify = true;
			}
		}
				
		return (ismodify) ? rebuildTermInfo : sentence;
	}

	
	/**
	 * Rewrites each eojeol's tagged_text with string rules keyed on "lemma/TAG" sequences, then
	 * rebuilds taglist when the text changed; returns true if any eojeol changed.
	 */
	private boolean restore_morpheme(List<TermInfo> Sent) { 

		if(!useRestoreMorpheme) 
			return false;
		
		Map<String, String> morph_rule_lp = res.getMorphRuleLp();
		Map<String, String> morph_rule = res.getMorphRule();	
	
		boolean isModify = false;
		
		String dStr = null;
		
		List<String> morph = new ArrayList<String>();
		List<String> tag = new ArrayList<String>(); 
	
		for(int i=0;i<Sent.size();i++) 
		{	
			TermInfo tm = Sent.get(i);
			
			String eojeol_i = tm.wd.tagged_text; 
	      
			morph.clear();
			tag.clear();
			
			String[] morph_tag = eojeol_i.split(" ");
			
		for(int j=0; j<morph_tag.length; j++)
		{	
			int l=morph_tag[j].lastIndexOf('/');
			// Tokens without a lemma or tag still get an "XXX" entry so morph and tag stay aligned
			// with morph_tag by index.
			if(l>0 && l!=morph_tag[j].length()-1) {
				morph.add(morph_tag[j].substring(0, l));
				tag.add(morph_tag[j].substring(l+1));
			} else {
				System.out.println("Error in "+(morph_tag[j])+" "+eojeol_i);
				morph.add("XXX");
				tag.add("XXX");
			}
			
		}
		
			
			// A one-morpheme eojeol matching a last-position rule is replaced whole.
			if(morph_tag.length==1 && (dStr=morph_rule_lp.get(morph_tag[0]))!=null) {
				eojeol_i=dStr;
			} else {
				
			for(int j=0; j<morph.size(); j++) 
			{      
				String key="",pkey="",pkey2="",pkey3="",pkey4="",rule_key="",rule_result="";
				String rule_key2="",rule_result2="",rule_key3="",rule_result3="",rule_key4="",rule_result4="";
				int j_pos=0;
 				// Tries windows of 1 to 5 morphemes starting at j; keys are always built from the
 				// original split, never from the rewritten eojeol_i.
 				for(int k=0; k<=4 && j+k<morph_tag.length; k++)
				{	
 					if(k==0) {
 						key=morph_tag[j+k];
 						pkey=tag.get(j+k);
 						// For a first tag starting with 'V', pkey2..pkey4 key the last 3, 2 or 1
 						// chars of that lemma plus its tag, followed by the later tokens.
 						if(tag.get(j).charAt(0)=='V') {
 							int size=morph.get(j+k).length();
 							if(size>3) {
 								pkey2=morph.get(j+k).substring(size-3)+"/"+tag.get(j+k);
 							}
 							if(size>2) {
 								pkey3=morph.get(j+k).substring(size-2)+"/"+tag.get(j+k);
 							}
 							if(size>1) {
 								pkey4=morph.get(j+k).substring(size-1)+"/"+tag.get(j+k);
 							}
 						}
				} else {
					key += " "+morph_tag[j+k]; 
					pkey += " "+morph_tag[j+k];
						if(pkey2.length()>0) pkey2 += " "+morph_tag[j+k];
						if(pkey3.length()>0) pkey3 += " "+morph_tag[j+k];
						if(pkey4.length()>0) pkey4 += " "+morph_tag[j+k];
 				}
					// At each window size an exact key beats the tag-only pkey; a match at a
					// longer window overwrites a shorter one and sets j_pos to the window end.
					if((dStr=morph_rule.get(key))!=null) {
					    rule_key=key;
					    rule_result=dStr;
					    j_pos=j+k;
					} else if(k>0 && (dStr=morph_rule.get(pkey))!=null) {
					    rule_key=pkey;
					    rule_result=dStr;
					    j_pos=j+k;
					} else if((k>0||j+k==morph_tag.length-1)&&(dStr=morph_rule.get(pkey2))!=null) {
					    rule_key2=pkey2;
					    rule_result2=dStr;
					} else if((k>0||j+k==morph_tag.length-1)&&(dStr=morph_rule.get(pkey3))!=null) {
					    rule_key3=pkey3;
					    rule_result3=dStr;
					} else if((k>0||j+k==morph_tag.length-1)&&(dStr=morph_rule.get(pkey4))!=null) {
					    rule_key4=pkey4;
					    rule_result4=dStr;
 					}

 				}

				// String.replace rewrites every occurrence of the key in the eojeol, not only at
				// position j; j then skips past the window.
				if(rule_key.length()>0&&!rule_key.equals(rule_result)) {
					eojeol_i=eojeol_i.replace(rule_key, rule_result);
				    j=j_pos;
			    } else if(j==morph_tag.length-1) {
					if((dStr=morph_rule_lp.get(morph_tag[j]))!=null) {
					    eojeol_i=eojeol_i.replace(morph_tag[j], dStr);
					    j_pos=j;
				    } else if((dStr=morph_rule_lp.get(pkey2))!=null) {
			    		eojeol_i=eojeol_i.replace(pkey2, dStr);
				    	j_pos=j;
			    	} else if((dStr=morph_rule_lp.get(pkey3))!=null) {
				    	eojeol_i=eojeol_i.replace(pkey3, dStr);
				    	j_pos=j;
			    	} else if((dStr=morph_rule_lp.get(pkey4))!=null) {
				    	eojeol_i=eojeol_i.replace(pkey4, dStr);
				    	j_pos=j;
 			    	}
 				}

				// Suffix rules apply only without a full match, preferring the 3-char one, then 2,
				// then 1.
				if(rule_key.length()==0) {
 					if(rule_key2.length()>0&&!rule_key2.equals(rule_result2)) {
 						eojeol_i=eojeol_i.replace(rule_key2, rule_result2);
 					} else if(rule_key3.length()>0&&!rule_key3.equals(rule_result3)) {
 						eojeol_i=eojeol_i.replace(rule_key3, rule_result3);
 					} else if(rule_key4.length()>0&&!rule_key4.equals(rule_result4)) {
 						eojeol_i=eojeol_i.replace(rule_key4, rule_result4);
 					}
 				}
			
			}
			}
			
			if(!eojeol_i.equals(tm.wd.tagged_text))
			{
				isModify = true;
				
				tm.wd.tagged_text = eojeol_i;
				List<Morph> ml = tm.taglist;
				
				ml.clear();
			

				String[] sp = eojeol_i.split(" ");

				for(int j=0;j<sp.length;j++) 
				{	
				
					int l = sp[j].lastIndexOf('/');
					
					// Malformed tokens are printed and left out of the rebuilt taglist.
					if(l>0 && l!=sp[j].length()-1) {
						ml.add(new Morph(sp[j].substring(0, l), sp[j].substring(l+1)));
					} else {
						System.out.println("Error in "+sp[j]+" "+eojeol_i);
					}
							
				}
			}
		}
		
		return isModify;
	}
	

	/**
	 * Numbers morphemes across the sentence and sets each word's begin/end as inclusive morpheme
	 * indices; two words with 2 and 3 morphemes get (0,1) and (2,4), ids 0 and 1.
	 */
	private void reOrderTermInfo(Sentence result, List<Morph> morp,
			List<TermInfo> Sent, boolean isMorphme) {
		
		int wid = 0;
		
		for(int i=0;i<Sent.size();i++)
		{
			Word wd = Sent.get(i).wd;
			List<Morph>taglist = Sent.get(i).taglist;
			
			int s=wid;
			
			for(int j=0;j<taglist.size();j++)
			{
				Morph mp = taglist.get(j);
				mp.id = wid++;
			}
			
			int e=wid-1;
			
			morp.addAll(taglist);
			
			wd.begin = s;
			wd.end= e;			
			wd.id = i;
			
			if(isMorphme == false)
			result.word.add(wd);
			else
			result.word_r.add(wd);
		
		}
	}
	
	/**
	 * Groups syllables into eojeols and morphemes: space[i]=='B' starts a new eojeol, a 'B' label
	 * a new morpheme; syllables a,b,c with labels [B-NNG, I-NNG, B-JKS] and spaces [B,I,I] give
	 * one eojeol "abc" tagged "ab/NNG c/JKS".
	 */
	private List<TermInfo> Tagging(List<String> outcome, char[] space, char[] syllable)
	{
		List<TermInfo> Sentence = new ArrayList<TermInfo>(); 
		StringBuilder TagBuf = new StringBuilder();
		String prev_tag=""; 
		TermInfo tm = new TermInfo();
		
		for(int i=0;i<outcome.size();i++)
		{	
			
	     	String tStr = outcome.get(i);
			char BI = tStr.charAt(0);

			if(BI=='B')
			{
				if(i==0)
				{
					TagBuf.append(syllable[i]);
				}
				else if(space[i]=='B')
				{
					// A morpheme is only closed when the next one starts, so its tag is prev_tag,
					// the label of its last syllable.
					tm.taglist.add(new Morph(TagBuf.toString(), prev_tag)); 
					Sentence.add(tm);
					tm = new TermInfo();	
					TagBuf.setLength(0);
					TagBuf.append(syllable[i]);

				}
				else
				{
					tm.taglist.add(new Morph(TagBuf.toString(), prev_tag)); 
					TagBuf.setLength(0);
					TagBuf.append(syllable[i]);
				}
			}
			else
			{
				// An eojeol boundary inside a morpheme closes the current word and carries the
				// same tag into the new one.
				if(BI=='I' && space[i]=='B')
				{
					if(TagBuf.length() > 0)
					{
						tm.taglist.add(new Morph(TagBuf.toString(), prev_tag));
						Sentence.add(tm);
					}
					
					tm=new TermInfo();
					TagBuf.setLength(0);
					TagBuf.append(syllable[i]);
				}
				else
					TagBuf.append(syllable[i]);
			}
			
			// Strips the "B-" or "I-" prefix.
			prev_tag = tStr.substring(2);
		}
			
		// Flushes the final morpheme and eojeol, which no later boundary would close.
		tm.taglist.add(new Morph(TagBuf.toString(), prev_tag));
		Sentence.add(tm);	
		
		StringBuilder text = new StringBuilder();
		StringBuilder tagged_text = new StringBuilder();
		
		for(TermInfo ti : Sentence)
		{
			text.setLength(0);
			tagged_text.setLength(0);
			
			for(int i=0;i<ti.taglist.size();i++)
			{
				Morph mp = ti.taglist.get(i);
				text.append(mp.lemma);
				if(i != 0) tagged_text.append(' ');
				tagged_text.append(mp.lemma).append("/").append(mp.type);
			}
			
			ti.wd = new Word(text.toString(), tagged_text.toString());
		}
	
		return Sentence;
	}
}

/*
 * Turns a parsed sentence (morphemes, words and dependency arcs) into feature strings for a
 * sentiment classifier, in one of two modes chosen by setMethod. In the default mode, it indexes
 * the dependency list by id and links each head to its dependents. It then builds one SaFeature
 * per selected head word, holding a '#head'/'#mod' comment trail, predicate features, argument
 * features for chosen dependents and the sentence-wide lexical features. In the other mode it
 * returns a single SaFeature with only the lexical features, and fills the caller's PosList and
 * NegList with dictionary matches.
 */
package com.calmetor.lea.impl.sa;

import com.calmetor.lea.api.util.Tag.Dependency;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.SentiWord;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.util.TrieSearcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureMaker {
	
	/**
	 * Source of the sentiment dictionary and the trie matcher that the feature builders read.
	 */
	private final SaResourceManager saResource;
	
	/**
	 * setMethod always leaves exactly one of these flags true; the per-head mode is the default.
	 */
	private boolean bssvm = false; 
	private boolean blssvm = true; 
	
	public FeatureMaker(SaResourceManager saResource) {
		this.saResource = saResource;
	}
	
	public void setMethod (boolean use_ssvm){
		if(use_ssvm){
			bssvm = true; blssvm = false;
		}else{
			bssvm = false; blssvm = true;
		}
	}
	
	/**
	 * Returns one SaFeature in lexical mode, or zero or more (one per selected head) in per-head
	 * mode. PosList and NegList are filled only in lexical mode, because the per-head path passes
	 * null for both.
	 */
	public List<SaFeature> FeatureMake(Sentence Sent, Set<String> PosList, Set<String> NegList){
		
		List<SaFeature> Feature;
		
		if(bssvm) {
			SaFeature sFeature = new SaFeature();
			make_lex_feature(sFeature.Feature, Sent, PosList, NegList);
			Feature = new ArrayList<SaFeature>();
			Feature.add(sFeature);
		} else if (blssvm){
			Feature = make_lssvm_feature(Sent, blssvm);
		}else {
			Feature = null;
		}
		
		return Feature;
	}

	/**
	 * The output order follows the key iteration order of depObjectMap, which need not be sentence
	 * order.
	 */
	private List<SaFeature> make_lssvm_feature(Sentence Sent, boolean lssvm) {
		
		// Works on a shallow copy that uses morp_r and word_r when they are non-empty, so every
		// index below refers to the lists chosen here.
		Sentence s = new Sentence();
		
		s.id = Sent.id;
		s.dependency = Sent.dependency;
		s.morp = Sent.morp_r.size() > 0 ? Sent.morp_r : Sent.morp;
		s.text = Sent.text;
		s.word = Sent.word_r.size() > 0 ? Sent.word_r : Sent.word;
		
		List<SaFeature> Feature = new ArrayList<SaFeature>();
		List<Dependency> deplist = s.dependency;
		// Indexes dependencies by id and fills each head's mod list with the ids of its
		// dependents.
		Map<Integer, Dependency> depObjectMap = makeModInfoFromDependency(deplist);
		
		// Counts the features emitted so far. It is the number shown in each '#head' comment, and
		// once it is above zero a root verb without a subject or object is skipped.
		int latent_var = 0;
		for(Integer id : depObjectMap.keySet()) {
			
			Dependency dep = depObjectMap.get(id);
			
			boolean is_mod_np = false;
			boolean is_sbj_va = false, is_sbj_vp = false, is_obj_vp = false, is_ajt_vp = false;
			boolean exist_subject = false;
			// Candidates are words whose label contains V or NP and that have at least one
			// dependent, plus the root (head -1) whatever its label.
			if( (dep.mod.size() > 0 && dep.label.indexOf("V") > -1) || 
				(dep.mod.size() > 0 && dep.label.indexOf("NP") > -1) || 
				dep.head == -1 ) {
				
				int hd_id = dep.id;
				
				// An NP head is kept only if some dependent's label contains NP_MOD, or if it is
				// the root.
				if(dep.label.startsWith("NP")) {
					for(int id2: dep.mod) {
						if(depObjectMap.get(id2).label.indexOf("NP_MOD") > -1) is_mod_np = true;
					}
					
					if(is_mod_np == false && dep.head >= 0) continue;
				} else if (dep.label.indexOf("V") > -1){
					
					// An OBJ dependent marks an object. A SBJ dependent whose head morpheme tag is
					// not NNB marks a subject, and the head word's morphemes are then scanned for
					// a VA or XSA tag.
					for(int id2:dep.mod) {
						
						String md_tag = get_head_morp_tag(s, id2);
						
						if(depObjectMap.get(id2).label.indexOf("OBJ") > -1) {
							is_obj_vp = true;
						} else if (depObjectMap.get(id2).label.indexOf("MOD") > -1) {
							is_mod_np = true;
						} else if(depObjectMap.get(id2).label.indexOf("SBJ") > -1 && !md_tag.equals("NNB")) {
							
							exist_subject = true;
							is_sbj_vp = true;
							
							// The head word's morpheme range, inclusive at both ends.
							int mid = s.word.get(hd_id).begin;
							int end_mid = s.word.get(hd_id).end;
							while(mid <= end_mid) {
								String tag = s.morp.get(mid).type;
								if(tag.indexOf("VA") > -1 || tag.indexOf("XSA") > -1) {
									is_sbj_va = true;
									break;
								}
								mid++;
							}
						}
					}
					
					// A verb head needs an object or a qualifying subject, unless it is the root
					// and nothing has been emitted yet. For example, a root verb with only an
					// adverbial dependent is kept when it comes first, and skipped when another
					// feature precedes it.
					if(is_obj_vp == false && is_sbj_vp == false && (latent_var > 0 || dep.head >= 0) ) continue;
				}
				
				// From here on the word is emitted, and everything below appends to fe.
				SaFeature fe = new SaFeature();
				fe.Comment.add("#head "+latent_var+" "+dep.label+" "+hd_id+" "+dep.text);
				latent_var++;
				
				// mod_count lets the last dependent serve as a fallback when no earlier dependent
				// matched a wanted label.
				int mod_count = 0;
				if(dep.label.startsWith("NP")) {
					
					for(int i=0; i<dep.mod.size(); i++) {
						
						int id2 = dep.mod.get(i);
						String text = s.word.get(id2).text;
						String label = depObjectMap.get(id2).label;
						
						if(label.indexOf("NP_MOD") > -1) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if(label.indexOf("NP") > -1) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if(mod_count == 0 && i == dep.mod.size()-1) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
						}
					}
					
				} else if(dep.label.indexOf("V") > -1){
					
					for(int i=0; i<dep.mod.size(); i++) {
						
						int id2 = dep.mod.get(i);
						String md_tag = get_head_morp_tag(s, id2);
						String text = s.word.get(id2).text;
						String label = depObjectMap.get(id2).label;
						
						// Labels are matched by substring in this order, so a label that contains
						// several keys takes the first matching branch.
						if( label.indexOf("OBJ") > -1) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if( label.indexOf("SBJ") > -1 && !md_tag.equals("NNB")) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if( label.indexOf("AP") > -1 ) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if( label.indexOf("AJT") > -1 ) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if( label.indexOf("MOD") > -1 ) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
							mod_count++;
						} else if(mod_count == 0 && i == dep.mod.size()-1) {
							fe.Comment.add("#mod "+label+" "+id2+" "+text);
						}
					}
				} else {
					
					// Heads whose label neither starts with NP nor contains V record only their
					// last dependent.
					for(int i=0; i<dep.mod.size(); i++) {
						
						int id2 = dep.mod.get(i);
						if(i == dep.mod.size()-1) {
							String text = s.word.get(id2).text;
							fe.Comment.add("#mod "+depObjectMap.get(id2).label+" "+id2+" "+text);
						}
					}
				}
				
				// Predicate features come first. The argument selection below repeats the comment
				// selection above, so the '#mod' lines and the arg features describe the same
				// dependents.
				make_pred_feature(fe.Feature, s, hd_id);
				
				// Reset so that the fallback in the second pass behaves exactly as in the first.
				mod_count = 0;
				if(dep.label.startsWith("NP")) {
					
					for(int i=0; i<dep.mod.size(); i++) {
						
						int id2 = dep.mod.get(i);
						String label = depObjectMap.get(id2).label;
						
						if(label.indexOf("NP_MOD") > -1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if(label.indexOf("NP") > -1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if(mod_count == 0 && i == dep.mod.size()-1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
						}
					}
				} else if(dep.label.indexOf("V") > -1){
					
					for(int i=0; i<dep.mod.size(); i++) {
					
						int id2 = dep.mod.get(i);
						String md_tag = get_head_morp_tag(s, id2);
						String label = depObjectMap.get(id2).label;
					
						if( label.indexOf("OBJ") > -1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if( label.indexOf("SBJ") > -1 && !md_tag.equals("NNB")) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if( label.indexOf("AP") > -1 ) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if( label.indexOf("AJT") > -1 ) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if( label.indexOf("MOD") > -1 ) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
							mod_count++;
						} else if(mod_count == 0 && i == dep.mod.size()-1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
						}
					}
				} else {
					
					for(int i=0; i<dep.mod.size(); i++) {
						
						int id2 = dep.mod.get(i);
						if(i == dep.mod.size()-1) {
							make_arg_feature(fe.Feature, s, hd_id, id2);
						}
					}
				}
				
				// This is always true when called from FeatureMake, so each per-head feature ends
				// with the lexical features, and no matched spans are collected.
				if(lssvm)
					make_lex_feature(fe.Feature, s, null, null);
				
				Feature.add(fe);
			}
		}
		
		return Feature;
	}
	
	/**
	 * Returns the tag of the morpheme found by get_head_morp_id, or an empty string when that walk
	 * runs past index 0.
	 */
	private String get_head_morp_tag(Sentence tObj, int id){
		int mid = get_head_morp_id(tObj, id);
		
		if(mid == -1) return "";
		else return tObj.morp.get(mid).type;
	}
	
	// Walks back from the word's last morpheme past particles (J), endings (E) and symbols (S).
	private int get_head_morp_id(Sentence tObj, int id){
		int mid = tObj.word.get(id).end;
		
		String tag = tObj.morp.get(mid).type;
		// The walk is bounded only by the sentence start, not by the word's begin, so it can land
		// in an earlier word. A result of -1 means no such morpheme was found.
		while( tag.charAt(0) == 'J' || tag.charAt(0) == 'E' || tag.charAt(0) == 'S' ){
			mid--;
			if(mid < 0) break;
			tag = tObj.morp.get(mid).type;
		}
		
		return mid;
	}
	
	/**
	 * Appends the first morpheme's lemma (lex), the surface text, the label, lex joined with the
	 * label, a dictionary polarity, and the lemmas of the head and grand-head. It returns the
	 * builder's contents.
	 */
	private String make_pred_feature(StringBuilder feature, Sentence Sent, int id){
		Map<String, SentiWord> SentiDic = saResource.getSentiDic();

		String label = Sent.dependency.get(id).label;
		
		int mid = Sent.word.get(id).begin;
		int mid_end = Sent.word.get(id).end;

		StringBuilder lex = new StringBuilder(Sent.morp.get(mid).lemma);
		String tag = Sent.morp.get(mid).type;

		String wlex = Sent.word.get(id).text;
		
		// When the previous word depends on this word and is exactly 안, it is prefixed: lemma X
		// becomes 안_X.
		if(id-1>=0 && Sent.dependency.get(id-1).head == id) {
			String md_wlex = Sent.word.get(id-1).text;
			if( md_wlex.equals("안") ) {
				lex.insert(0,'_');
				lex.insert(0, md_wlex);
			}
		}
		
		// An MAG first morpheme that contains 안 or 못 is joined to the next morpheme's lemma, if
		// that morpheme is still inside the word.
		if(tag.equals("MAG") && (lex.indexOf("안") > -1 || lex.indexOf("못") > -1) ) {
			if(mid+1 <= Sent.word.get(id).end) {
				lex.append('_');
				lex.append(Sent.morp.get(mid+1).lemma);
			}
		}
		
		feature.append("pred="); feature.append(lex);
		feature.append(" pred="); feature.append(wlex);
		feature.append(" pred="); feature.append(label);
		feature.append(" pred="); feature.append(lex); feature.append("_"); feature.append(label);
		
		SentiWord tObj;
		
		// The surface text is looked up before the lemma; either hit emits a bare pred_dic marker
		// plus the polarity value.
		if( (tObj=SentiDic.get(wlex))!=null ) {
			
			feature.append(" pred_dic");
			feature.append(" pred_dic="); feature.append(Integer.toString(tObj.polarity));
		}else if( (tObj=SentiDic.get(lex.toString()))!=null ) {
			
			feature.append(" pred_dic");
			feature.append(" pred_dic="); feature.append(Integer.toString(tObj.polarity));
		}
		
		int hd_id = Sent.dependency.get(id).head;
		
		// A head of -1 marks the root, so no head features are added for it.
		if(hd_id >= 0) {
			String hd_label = Sent.dependency.get(hd_id).label;
			int hd_mid = Sent.word.get(hd_id).begin;
			String hd_lex = Sent.morp.get(hd_mid).lemma;
			
			feature.append(" hd_pred="); feature.append(hd_lex);
			feature.append(" hd_pred="); feature.append(lex); feature.append("_"); feature.append(hd_lex);
			
			int hd2_id = Sent.dependency.get(hd_id).head;
			
			if(hd2_id >= 0) {
				String hd2_label = Sent.dependency.get(hd2_id).label;
				int hd2_mid = Sent.word.get(hd2_id).begin;
				String hd2_lex = Sent.morp.get(hd2_mid).lemma;
				
				feature.append(" hd2_pred="); feature.append(hd2_lex);
				feature.append(" hd2_pred="); feature.append(hd_lex); feature.append("_"); feature.append(hd2_lex);
				feature.append(" hd2_pred="); feature.append(lex); feature.append("_"); feature.append(hd_lex); feature.append("_"); feature.append(hd2_lex);
				
			}
		}
		
		return feature.toString();
	}
	
	/**
	 * Appends features pairing head hd_id with dependent md_id. These are the dependent's
	 * head-morpheme lemma, that lemma and a short prefix of the dependent's text each joined to
	 * the head lemma, and for an NP dependent a triple with the word before it.
	 */
	private void make_arg_feature(StringBuilder feature, Sentence Sent, int hd_id, int md_id){
		
		String hd_label = Sent.dependency.get(hd_id).label;
		String md_label = Sent.dependency.get(md_id).label;
		
		int hd_mid = Sent.word.get(hd_id).begin;
		int md_mid = get_head_morp_id(Sent, md_id);
		
		String hd_tag = Sent.morp.get(hd_mid).type;
		StringBuilder hd_lex = new StringBuilder(Sent.morp.get(hd_mid).lemma);
		// When md_mid is -1 the tag and lemma are empty, so arg= and pred_arg= then end with an
		// empty value.
		String md_tag = md_mid==-1? "": Sent.morp.get(md_mid).type;
		String md_lex = md_mid==-1? "": Sent.morp.get(md_mid).lemma;
		String md_wlex = Sent.word.get(md_id).text;
		
		if(hd_id-1>=0 && Sent.dependency.get(hd_id-1).head == hd_id) {
			String prev_hd_wlex = Sent.word.get(hd_id-1).text;
			if( prev_hd_wlex.equals("안") ) {
				hd_lex.insert(0, "_").insert(0, prev_hd_wlex);
			}
		}
		
		if(hd_tag.equals("MAG") && (hd_lex.indexOf("안") > -1 || hd_lex.indexOf("못") > -1) ) {
			if(hd_mid+1 <= Sent.word.get(hd_id).end) {
				hd_lex.append("_").append(Sent.morp.get(hd_mid+1).lemma);
			}
		}
		
		feature.append(" arg="); feature.append(md_lex);
		feature.append(" pred_arg="); feature.append(hd_lex).append("_"); feature.append(md_lex);
		
		// Keeps the first two characters: a four-character word yields its first two, and a
		// one-character word stays whole.
		if(md_wlex.length() >= 2)
			md_wlex = md_wlex.substring(0,2);
		
		feature.append(" pred_arg="); feature.append(hd_lex).append("_"); feature.append(md_wlex);

		// Added only when the word just before an NP dependent attaches to that dependent.
		if(md_id-1>=0 && md_label.startsWith("NP") && Sent.dependency.get(md_id-1).head == md_id){
			
			int md2_mid = get_head_morp_id(Sent, md_id-1);
			String md2_lex = md2_mid==-1? "": Sent.morp.get(md2_mid).lemma;
			
			feature.append(" pred_arg2=").append(hd_lex).append('_').append(md2_lex).append('_').append(md_lex);
		}
	}

	/**
	 * mod lists are appended to and not cleared first. A head id that is not a key makes get
	 * return null and throws NullPointerException.
	 */
	private Map<Integer, Dependency> makeModInfoFromDependency(List<Dependency> deplist) {
		
		Map<Integer, Dependency> depObjectMap = new HashMap<Integer, Dependency>();
		
		for(int j=0; j < deplist.size() ; j++){
			Dependency dep = deplist.get(j);
			depObjectMap.put(dep.id, dep);
		}
		
		
		Iterator<Integer> it = depObjectMap.keySet().iterator();
		
		while(it.hasNext()) {
			Integer id = it.next();
			Dependency depObj = depObjectMap.get(id);
			
			int head = depObj.head;
			
			if(head >= 0) {
				
				depObjectMap.get(head).mod.add(id);
			}
		}
		
		return depObjectMap;
	}
	
	/**
	 * Appends one ' lemma/tag' token per kept morpheme, with NNP and NNG merged to NN. It then
	 * adds a senti_dic flag for each polarity the trie finds, and noun=1 when at least 80% of the
	 * kept tokens are NN, SL, SH or SW.
	 */
	private void make_lex_feature(StringBuilder feature, Sentence tObj, Set<String> PosList, Set<String> NegList){
		
		TrieSearcher matcher = saResource.getMatcher();

		List<Morph> morplist = tObj.morp_r.size() > 0 ? tObj.morp_r : tObj.morp;
		
		int AllTagCount = 0, NounTagCount = 0;
		
		char ch, nch;
		String tag;
		
		// buf holds every morpheme, including the skipped ones, as 'lemma/type' joined by '+',
		// because the trie searches the full sequence.
		StringBuilder buf = new StringBuilder();
		for(int i=0;i < morplist.size();i++) {
			Morph m = morplist.get(i);
			
			if(i != 0 ) buf.append('+');
						
			buf.append(m.lemma); buf.append('/'); buf.append(m.type);
			
			tag = m.type; ch = tag.charAt(0);
			if(ch == 'J' || ch == 'E') continue;
			// Reading a second character assumes that every tag not starting with J or E has at
			// least two characters.
			nch = tag.charAt(1);
			if((ch == 'S' && (nch == 'P' || nch == 'S' || nch == 'O' || nch == 'N')) ||
				(ch == 'S' && nch == 'F' && (m.lemma.charAt(0) == ',' || m.lemma.charAt(0) == '.')) ||
				(ch == 'S' && nch == 'W' && (m.lemma.charAt(0) == '*')))
				continue;
			
			if(tag.equals("NNP") || tag.equals("NNG")) tag = "NN";
			
			feature.append(new StringBuilder(" ").append(m.lemma).append("/").append(tag).toString());
			
			if(tag.equals("NN") || tag.equals("SL") || tag.equals("SH") || tag.equals("SW"))
				NounTagCount++;
			
			AllTagCount++;
		}
		
		List<TrieSearcher.Result> si = matcher.search(buf.toString());
		
		boolean pf = false, nf = false;
		for(TrieSearcher.Result r : si) {
			// A value starting with '1' counts as positive and any other value as negative. The
			// matched span sp..ep is inclusive, hence ep+1.
			if(r.value.charAt(0) == '1') { pf = true; if(PosList != null) PosList.add(buf.substring(r.sp, r.ep+1)); }
			else { nf = true; if(NegList != null) NegList.add(buf.substring(r.sp, r.ep+1)); }
		}
		
		// Positive matches emit senti_dic=0 and negative ones emit senti_dic=1, and both can
		// appear together.
		if(pf)
			feature.append(" senti_dic=0");
		if(nf)
			feature.append(" senti_dic=1");
		
		feature.append(" noun=");
		// With no kept morphemes this is 0/0, which is NaN, so the comparison fails and noun=0.
		// With 4 noun tokens out of 5 it is 0.8, which gives noun=1.
		double ratio = (double)NounTagCount / (double)AllTagCount;
		if(ratio >= 0.8)
			feature.append("1");
		else
			feature.append("0");
		
	}
}

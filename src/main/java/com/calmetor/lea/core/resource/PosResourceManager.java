/*
 * Holds one process-wide set of part-of-speech analysis resources, each read from an input stream
 * supplied by the environment object and cached: binary models keyed by file name, a system and a
 * user word dictionary, a pre-analysis dictionary, two morph rule tables and a trie of jj rules.
 * Each getter loads its resource on first call through the matching Reload method. That method
 * reads into a fresh structure and installs it only when reading finishes without an exception.
 * Every reader skips blank lines and lines starting with ';' or '#'.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.util.TagMap;
import com.calmetor.lea.util.TrieSearcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosResourceManager {
    private static PosResourceManager instance = null;
    private EnvPos env    = null;
    /**
     * Creates the single instance on first call; the env argument of any later call is ignored and
     * the first environment stays in use.
     */
    public synchronized static PosResourceManager getinstance(EnvPos env) {
        if(instance == null)
            instance = new PosResourceManager(env);
        return instance;
    }
    
    private final Map<String,ModelManager>  ResModel      = new HashMap<String,ModelManager>();
    /**
     * Tag set size. 44 keeps tags from the data files as they are, 25 selects the M44TO25 mapping,
     * and any other value selects the M44TO16 mapping.
     */
    private        int                 TagSize        = 44;
    private  boolean             usePostProcess = false;
    private        Map<String,String>        SystemDic      = null;
    private        Map<String,String>        UserDic        = null;
    private        Map<String,List<Morph>> PreAnalysisDic = null;
    private        Map<String,String>        morph_rule     = null;
    private        Map<String,String>        morph_rule_lp     = null;
    private        TrieSearcher    jjmatcher    		   = null;

	public int getTagSize() {
		return TagSize;
	}

	private PosResourceManager(EnvPos env) {
        this.env = env;
        usePostProcess = env.usePostProcess;
    }

    /**
     * Synchronizes on the model cache rather than on this object, so model loading does not block
     * the dictionary getters. When the environment yields no stream, null is returned and nothing
     * is cached, so the next call tries again.
     */
    public ModelManager getModel() throws Exception {
        ModelManager model = null;
        String FileName = env.ModelName;
        
        synchronized(ResModel) {
            model = ResModel.get(FileName);
            if(model == null) {
        		InputStream is = env.getModelInputStream();
        		if(is != null) {
        			model = new ModelManager();
        			model.load_bin(is);
        			ResModel.put(FileName, model);
        		}
            }
        }
  
        return model;
    }
    

    /**
     * NE entries go in first and noun entries second, so a word found in both files ends with the
     * value "n". If reading throws, the exception is printed and the previous map stays, or null
     * before the first load.
     */
    public synchronized void ReloadSystemDic() {
        Map<String,String> dic = new HashMap<String,String>();
        try {
            LoadNeDic(dic, false);
            LoadNounDic(dic, false);
            SystemDic = dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void ReloadUserDic() {
        Map<String,String> dic = new HashMap<String,String>();
        
        // With post-processing off, the user dictionary is an empty map and no user file is read.
        if(!usePostProcess) { UserDic = dic; return; }
        
        try {
            LoadNeDic(dic, true);
            LoadNounDic(dic, true);
            UserDic = dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Map<String,String> getSystemDic() {
        if(SystemDic == null) {
            ReloadSystemDic();
        }
        return SystemDic;
    }
    
    public synchronized Map<String,String> getUserDic() {
        if(UserDic == null) {
            ReloadUserDic();
        }
        return UserDic;
    }
    
    public synchronized void ReloadPreAnalysisDic() {
        try {
            Map<String,List<Morph>> dic = new HashMap<String,List<Morph>>();
            LoadPreAnalysisDic(TagSize, dic);
            PreAnalysisDic = dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized Map<String,List<Morph>> getPreAnalysisDic() {
        if(PreAnalysisDic == null) {
            ReloadPreAnalysisDic();
        }
        return PreAnalysisDic;
    }
 
    public synchronized void ReloadMorphRule() {
        try {
            Map<String,String> dic = new HashMap<String,String>();
            ReadMorphRuleData(false, TagSize, dic);
            morph_rule = dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized Map<String,String> getMorphRule() {
        if(morph_rule == null) {
            ReloadMorphRule();
        }
        return morph_rule;
    }

    public synchronized void ReloadMorphRuleLp() {
        try {
            Map<String,String> dic = new HashMap<String,String>();
            ReadMorphRuleData(true, TagSize, dic);
            morph_rule_lp = dic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized Map<String,String> getMorphRuleLp() {
        if(morph_rule_lp == null) {
            ReloadMorphRuleLp();
        }
        return morph_rule_lp;
    }

    
    public synchronized void ReloadjjRule() {
        try {
        	TrieSearcher t_jjmatcher = new TrieSearcher();
            ReadjjRuleData(t_jjmatcher);
   
            // After the first load the existing trie object is kept and clone is called on it with
            // the freshly read trie, so references already handed out by getjjRule remain the same
            // object.
            if(jjmatcher == null)
           	 jjmatcher = t_jjmatcher;
            else
           	 jjmatcher.clone(t_jjmatcher);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized TrieSearcher getjjRule() {
        if(jjmatcher == null) {
            ReloadjjRule();
        }
        return jjmatcher;
    }
    
    /**
     * Maps are emptied but not set to null, so later getters return the empty maps without
     * reloading. The jj trie is left as it is.
     */
    public synchronized void close() {
        if(SystemDic != null) SystemDic.clear();
        if(UserDic != null) UserDic.clear();
        if(PreAnalysisDic != null) PreAnalysisDic.clear();
        if(morph_rule != null) morph_rule.clear();
        if(morph_rule_lp != null) morph_rule_lp.clear();
        synchronized(ResModel) { ResModel.clear(); }
    }
    
    private boolean LoadNounDic(Map<String,String> dic, boolean userdic) throws Exception {
 
		InputStream is = (userdic)? env.getUserNounDicInputStream():env.getSystemNounDicInputStream();
		if (is == null)
			return false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {

			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				if (line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '#')
					continue;

				// Only entries of at most 7 characters are kept; longer lines are dropped without
				// a message.
				if (7 >= line.length()) {
					dic.put(line, "n");
				}
			}
		}
        return true;
    }
    
    private boolean LoadNeDic(Map<String,String> dic,
                              boolean userdic) throws Exception {
 
		InputStream is = (userdic)? env.getUserNeDicInputStream():env.getSystemNeDicInputStream();
		if (is == null)
			return false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				if (line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '#')
					continue;

				// find delimit
				int l = line.lastIndexOf(' ');
				// A space anywhere in the line takes priority over a tab, since tabs are searched
				// only when there is no space. For "Seoul LOC" the key is "Seoul" and the value
				// "LOC"; keys longer than 7 characters are dropped.
				if (l == -1) {
					l = line.lastIndexOf('\t');
					if (l == -1) {
						System.out.println("Warning Value = " + line);
						continue;
					}
				}
				String key = line.substring(0, l);
				key = key.trim();
				String value = line.substring(l + 1);
				value = value.trim();
				if (7 >= key.length()) {
					dic.put(key, value);
				}
			}
		}
        return true;
    }
    
    private boolean LoadPreAnalysisDic(int TagSize, Map<String,List<Morph>> dic) throws Exception {

		InputStream is = env.getPreAnalysisDicInputStream();
		if (is == null)
			return false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {

			String line = null;
			// Lines here are not trimmed, so leading whitespace changes how the line splits.
			Map<String, String> ReMap = (TagSize == 25) ? TagMap.M44TO25 : TagMap.M44TO16;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					continue;
				if (line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '#')
					continue;

				// Splits on a single space or tab and needs exactly two fields, so "abc
				// ab/NNG+c/JKS" gives key "abc" with morphs ab/NNG and c/JKS, while a line with
				// doubled separators is skipped. A later line with the same key replaces the
				// earlier list.
				String[] sp = line.split(" |\t");
				if (sp.length != 2)
					continue;

				List<Morph> tlist = new ArrayList<Morph>();
				String[] sub = sp[1].split("\\+");
				for (int i = 0; i < sub.length; ++i) {
					// Splitting at the last '/' lets a lemma itself contain '/'. Pieces with no
					// '/' are reported and left out of the list.
					int l = sub[i].lastIndexOf('/');
					if (l == -1) {
						System.out.println("PreAnalysis Data Parse Error in " + line);
					} else {
						String str = sub[i].substring(0, l);
						String tag = sub[i].substring(l + 1);

						if (TagSize != 44) {
							tag = ReMap.get(tag);
							// An unmapped tag is reported, but the morph is still added with a
							// null type.
							if (tag == null) {
								System.out.println("Mapping Tag Error in " + sub[i].substring(l + 1));
							}
						}
						Morph t = new Morph();
						t.lemma = str;
						t.type = tag;
						tlist.add(t);
					}
				}
				dic.put(sp[0], tlist);
			}
		}

        return true;
    }
    
    /**
     * Remaps every tag in a space-separated sequence of lemma/tag tokens; a token without '/' is
     * taken as a bare tag with an empty lemma and comes out as "/" plus the mapped tag. If any tag
     * has no mapping, the whole original string is returned unchanged rather than a partly
     * remapped one.
     */
    private String TagRemap(String orgTag, Map<String,String> ReMap) {
    	StringBuilder buf = new StringBuilder();
       	
        String sp[] = orgTag.split(" ");
    	for (int i=0; i<sp.length; ++i) {
	       int l = sp[i].lastIndexOf('/');
	       String eojul, tag;
	       if (l==-1) { eojul = ""; tag = sp[i]; }
	       else       { eojul = sp[i].substring(0, l); tag = sp[i].substring(l+1); }
	       
	       tag = ReMap.get(tag);
	       if (tag==null) {
	   	      System.out.println("Warning: " + orgTag);
	   	      return orgTag;
	       }
	       if (i!=0) buf.append(" ");
	       buf.append(eojul).append('/').append(tag);
    	}
    	return buf.toString();
    }
    
    private boolean ReadMorphRuleData(boolean islprule, int TagSize, Map<String,String> morph_rule
    						  ) throws Exception {

		InputStream is = (islprule) ? env.getMorphRuleLpInputStream() : env.getMorphRuleInputStream();

		if (is == null)
			return false;

		// Frequency of the rule currently stored for each key. It is local to one read, so only
		// duplicates within the same file are compared.
		Map<String, Integer> morph_rule_freq = new HashMap<String, Integer>();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line = null;
			String[] sp = null;
			Map<String, String> ReMap = (TagSize == 25) ? TagMap.M44TO25 : TagMap.M44TO16;

			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					continue;
				if (line.charAt(0) == '#')
					continue;
				if (line.charAt(0) == ';')
					continue;
				// A rule line has three fields: key, value and an integer frequency; underscores
				// in key and value stand for spaces. A non-integer frequency throws, which ends
				// the whole read and leaves the field in the Reload caller unchanged.
				sp = line.split(" |\t");
				if (sp.length == 3) {
					String key = sp[0].replaceAll("_", " ");
					String value = sp[1].replaceAll("_", " ");

					if (TagSize != 44) {
						key = TagRemap(key, ReMap);
						value = TagRemap(value, ReMap);
					}

					// keep only the most frequent rule for each key
					int freq = Integer.parseInt(sp[2]);
					// Lines for the same key with frequencies 3, 5 and 5 keep the value from the
					// first 5 line, because a tie does not replace. Keys are compared after
					// remapping, so two source keys that map to the same tags also compete.
					if (morph_rule.get(key) != null) {
						int prv_freq = morph_rule_freq.get(key);
						if (prv_freq < freq) {
							morph_rule.put(key, value);
							morph_rule_freq.put(key, freq);
						}
					} else {
						morph_rule.put(key, value);
						morph_rule_freq.put(key, freq);
					}
				} else {
					System.out.println("Warning: " + line);
				}
			}
		}

    	return true;
    }
    private boolean ReadjjRuleData(TrieSearcher t_jjmatcher
    			  					) throws Exception {
		InputStream is = env.getjjRuleInputStream();
		if (is == null)
			return false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {

			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (line.length() == 0)
					continue;
				if (line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '#')
					continue;

				int l = line.lastIndexOf(' ');
				if (l == -1) {
					l = line.lastIndexOf('\t');
					if (l == -1) {
						System.out.println("Warning Value = " + line);
						continue;
					}
				}
				// Only the part before the last separator is used; the trailing field is
				// discarded. "a_b X" yields key "a b", inserted under the pattern " a b" with a
				// leading space.
				String key = line.substring(0, l);
				key = key.replace("_", " ");
				key = key.trim();
				
				t_jjmatcher.insq(" "+key,key);

			}
		}
		return true;
    }
    


}

/*
 * Keeps one process-wide holder of a loaded model and of three dictionaries, read from streams
 * supplied by the EnvNe given on first use. The model is loaded on first request and cached by
 * model name. The system NE map, the user NE trie and the cluster map are built lazily by their
 * getters through the Reload methods, which can also be called later to rebuild them. Each reload
 * fills a new collection and only then swaps it in, so a failing read leaves the previous
 * dictionary in place. Dictionary access is synchronized on the instance, while model loading
 * locks the cache map.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.util.TrieSearcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * NE 모델과 사전 리소스를 읽어 보관하는 싱글턴.
 * 
 */
public class NeResourceManager {
	/**
	 * Map entries must have keys of 2 to 7 characters; longer keys and single-character keys are
	 * skipped, while the user trie accepts any length.
	 */
	private static final int MAX_WORD_LEN = 7;

	private static NeResourceManager instance = null;

	private EnvNe env;
	private final HashMap<String, ModelManager> ResModel = new HashMap<>();
	private Map<String,String> SystemNeDic=null;
	private TrieSearcher matcher=null;
	private Map<String,String> cldic=null;
	private boolean usePostProcess=false;
	
	/**
	 * Only the env of the first call is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized NeResourceManager getInstance(EnvNe env) {
		if (instance == null) {
			instance = new NeResourceManager(env);
		}
		return instance;
	}
	
	private NeResourceManager(EnvNe env) {
		this.env = env;
		usePostProcess = env.usePostProcess;
	}
	
	/**
	 * 
	 * process가 처음 시작됬을때 모델데이터를 읽어 들인다.
	 * @throws Exception 
	 */
	public ModelManager getModel() throws Exception {
		ModelManager model = null;
		String FileName = env.ModelName;
		synchronized (ResModel) {
			model = ResModel.get(FileName);
			// If the env supplies no model stream, null is returned and nothing is cached, so the
			// next call tries again.
			if (model == null) {
				InputStream is = env.getModelInputStream();
				if (is != null) {
					model = new ModelManager();
					model.load_bin(is);
					ResModel.put(FileName,model);
				}
			}
		}
		return model;
	}
	
	
	public synchronized void ReloadClusterDic() {
		try {
			Map<String,String> t_cldic=new HashMap<>();
			load_cluster_dic(t_cldic);
			cldic=t_cldic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void ReloadSystemNeDic() {
		try {
			Map<String,String> t_SystemNeDic=new HashMap<>();
			// Noun entries are loaded after NE entries into the same map, so a word found in both
			// ends up with the value "n".
			neDicLoad(false,t_SystemNeDic);
			nounDicLoad(false, t_SystemNeDic);
			if(usePostProcess) nounDicLoad(true, t_SystemNeDic);
			SystemNeDic=t_SystemNeDic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void ReloadUserNeDic() {
		try {
			TrieSearcher t_matcher=new TrieSearcher();
			if(usePostProcess) neDicLoad(true,t_matcher);
			// Later reloads pass the new trie to the existing matcher's clone instead of replacing
			// the reference that callers already hold.
			if(matcher==null) {
				matcher=t_matcher;
			}
			else {
				matcher.clone(t_matcher);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public synchronized void close() {
		// The maps are emptied but stay non-null, so afterwards the getters return the empty maps
		// without reloading.
		if(SystemNeDic!=null) SystemNeDic.clear();
		if(cldic!=null)  cldic.clear();
	}

	public synchronized Map<String, String> getSystemNeDic() {
		if(SystemNeDic==null)
			ReloadSystemNeDic();
		return SystemNeDic;
	}
	
	public synchronized TrieSearcher getMatcher() {
		if(matcher==null)
			ReloadUserNeDic();
		return matcher;
	}
	
	public synchronized  Map<String, String> getClusterDic() {
		if(cldic==null)
			ReloadClusterDic();
		return cldic;
	}

	/**
	 * 클러스터 사전을 읽어 t_cldic에 담는다.
	 * @param t_cldic : 읽은 항목을 담을 Map
	 * @return 사전 입력 스트림이 없으면 false
	 * @throws Exception
	 */
	private boolean load_cluster_dic(Map<String,String> t_cldic) throws Exception {
		InputStream is = env.getClusterDicNamesDicInputStream();
		if (is == null) return false;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));) {
			String value,line=null;
			int l;
			while((line = reader.readLine()) != null) {
				line=line.trim();
				// Blank lines and lines starting with ';' or '#' are comments.
				if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
					continue;
				// The last space, or failing that the last tab, splits the line, so the left part
				// may itself contain spaces.
				l = line.lastIndexOf(' ');
				if (l == -1) {
					l = line.lastIndexOf('\t');
					if (l == -1) {
						System.out.println("Warning Value = " + line);
						continue;
					}
				}
				// Here the left part becomes the value with a CL_ prefix and the right part
				// becomes the key: the line "12 abc" gives key "abc" and value "CL_12".
				value = line.substring(0, l);
				value = "CL_"+value.trim();
				String key = line.substring(l+1);
				key=key.trim();
				if(MAX_WORD_LEN<key.length() || key.length()<=1)
					continue;
				t_cldic.put(key, value);
			}
		} 
		return true;
	}
	
	/**
	 * NE 사전을 읽어 resource에 담는다.
	 * @param userdic : true면 user false면 system
	 * @param resource : 사전 항목을 담을 객체 (Map<String,String> 또는 TrieSearcher)
	 * @return 사전 입력 스트림이 없으면 false
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private boolean neDicLoad(boolean userdic,Object resource) throws Exception {
		TrieSearcher t_matcher=null;
		Map<String,String> t_SystemNeDic=null;
		// The resource type selects the target: a TrieSearcher takes every entry, and anything
		// else is cast to a String map.
		if (resource instanceof TrieSearcher) {
			t_matcher=(TrieSearcher) resource;
		}
		else {
			t_SystemNeDic = (Map<String, String>) resource;
			}
		InputStream is= (userdic)?env.getUserNeDicInputStream():env.getSystemNeDicInputStream();
		if (is == null) return false;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));) {
			String key,value,line=null;
			int l;
			while((line = reader.readLine()) != null) {
				line=line.trim();
				if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
					continue;
				l = line.lastIndexOf(' ');
				if (l == -1) {
					l = line.lastIndexOf('\t');
					if (l == -1) {
						System.out.println("Warning Value = " + line);
						continue;
					}
				}
				// The left part is the key and the right part the tag: "New York LOC" gives key
				// "New York" and value "LOC", which the trie keeps but the map drops because the
				// key has 8 characters.
				key = line.substring(0, l);
				key = key.trim();
				value = line.substring(l+1);
				value = value.trim();
				if(t_matcher!=null)
					t_matcher.insq(key, value);
				else {
					if(MAX_WORD_LEN<key.length() || key.length()<=1)
						continue;
					t_SystemNeDic.put(key, value);
				}
			}
		} 
		return true;
	}
	
	/**
	 * 명사 사전을 읽어 t_SystemNeDic에 "n"으로 담는다.
	 * @param userdic : true면 user false면 system
	 * @param t_SystemNeDic : 사전 항목을 담을 Map
	 * @return 사전 입력 스트림이 없으면 false
	 * @throws Exception
	 */
	private boolean nounDicLoad(boolean userdic,Map<String,String> t_SystemNeDic) throws Exception {
		InputStream is = (userdic)?env.getUserNounDicInputStream():env.getSystemNounDicInputStream();
		if (is == null) return false;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));) {
			String val,line=null;
			while((line = reader.readLine()) != null) {
				line=line.trim();
				if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#')
					continue;
				val = line.trim();
				if(MAX_WORD_LEN<val.length() || val.length()<=1)
					continue;
				// The whole line is the key, and every noun gets the fixed value "n".
				t_SystemNeDic.put(val, "n");
			}
		} 
		return true;
	}
	
	
	
}

/*
 * Lazily loads and caches parser resources from streams the EnvParser supplies: one ModelManager
 * per model name and the maps ClusterDic, EmbeddingDic, NgramDic and SemDic. A getter loads its
 * map on first use and keeps it until a Reload call swaps in a new one or close empties it. The
 * map methods lock the shared instance, while getModel locks only ResModel, so a model load does
 * not block map access.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.api.common.EnvParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DpResourceManager{
	private static DpResourceManager instance = null;
	private EnvParser env = null;
	private Map<String, String> ClusterDic = null; //word cluster
	private Map<String,List<Float>> EmbeddingDic = null; //word embedding
	private Map<String, Integer> NgramDic = null;
	private Map<String, String> SemDic = null;
	private final HashMap<String,ModelManager> ResModel = new HashMap<String,ModelManager>();  
	
	/**
	 * Only the call that creates the instance uses env; later calls return that instance and
	 * ignore their argument.
	 */
	public synchronized static DpResourceManager getInstance(EnvParser env){
		if(instance == null){
			instance = new DpResourceManager(env);
		}
		
		return instance;
	}
	
	private DpResourceManager(EnvParser env){
		this.env = env;
	}

	/**
	 * Loads a model only on the first request for env.ModelName; if the model stream is null it
	 * returns null and caches nothing, so the next call tries again, and an exception from
	 * load_bin propagates without caching.
	 */
	public ModelManager getModel() throws Exception{
		ModelManager model = null;
		
		String FileName = env.ModelName;
		
		synchronized(ResModel){
			model = ResModel.get(FileName);
			
			if(model == null){											// 처음 요청에 대해서만 읽는다.
				InputStream is = env.getModelInputStream();
				
				if(is != null){
					model = new ModelManager();
					model.load_bin(is);
					
					ResModel.put(FileName, model);
				}
			}
		}
				
		return model;
	}
	
	/**
	 * Empties the maps but keeps the fields non-null, so later getters return empty maps rather
	 * than reloading; a Reload call refills one. Cached models stay in ResModel.
	 */
	public synchronized void close() {
		if (ClusterDic != null) 	ClusterDic.clear();
		if (EmbeddingDic != null)	EmbeddingDic.clear();
		if (NgramDic != null) 		NgramDic.clear();
		if (SemDic != null) 		SemDic.clear();
	}
	
	
	
	/**
	 * Loads into a fresh map and assigns it only if loading completes; on an exception the trace
	 * is printed and the previous map, or null on first use, stays. A null stream still installs
	 * an empty map, since the loader's false result is ignored.
	 */
	public synchronized void ReloadClusterDic() {
		try {
			Map<String, String> tdic = new HashMap<String, String>();
			load_ClusterDic(tdic);
			ClusterDic = tdic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live map, not a copy; a caller holding it keeps the old map after a Reload and
	 * sees it emptied by close. If the first load threw, it returns null and retries on the next
	 * call.
	 */
	public synchronized Map<String, String> getClusterDic() {
		if (ClusterDic == null) {
			ReloadClusterDic();
		}
		
		return ClusterDic;
	}
	
	/**
	 * Same load-then-assign steps as ReloadClusterDic.
	 */
	public synchronized void ReloadEmbeddingDic() {
		try {
			Map<String,List<Float>> tdic = new HashMap<String,List<Float>>();
			load_EmbeddingDic(tdic);
			EmbeddingDic = tdic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Map<String,List<Float>> getEmbeddingDic() {
		if (EmbeddingDic == null) {
			ReloadEmbeddingDic();
		}
		
		return EmbeddingDic;
	}
	
	/**
	 * Same load-then-assign steps as ReloadClusterDic.
	 */
	public synchronized void ReloadNgramDic() {
		try {
			Map<String, Integer> tdic = new HashMap<String, Integer>();
			load_NgramDic(tdic);
			NgramDic = tdic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Map<String, Integer> getNgramDic() {
		if (NgramDic == null) {
			ReloadNgramDic();
		}
		
		return NgramDic;
	}
	
	/**
	 * Same load-then-assign steps as ReloadClusterDic.
	 */
	public synchronized void ReloadSemDic() {
		try {
			Map<String, String> tdic = new HashMap<String, String>();
			load_SemDic(tdic);
			SemDic = tdic;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Map<String, String> getSemDic() {
		if (SemDic == null) {
			ReloadSemDic();
		}
		
		return SemDic;
	}
	
	
	
	/**
	 * Returns false only when the stream is null; closing the reader also closes the stream. Lines
	 * are split on each single space, so two adjacent spaces add an empty field and change the
	 * count.
	 */
	private boolean load_ClusterDic(Map<String, String> ClusterDic) throws Exception {
		InputStream is = env.getClusterDicInputStream();
		
		if (is == null) return false;
			
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {	
			String line = null;
	
			while ((line = reader.readLine()) != null){
				String sp[] = line.split(" ");
				// Three fields map the third to the first and drop the middle, e.g. "A B C" stores
				// C -> A; two fields store "A B" as A -> B. A later line with the same key
				// replaces the earlier value.
				if (sp.length == 3) {
					ClusterDic.put(sp[2], sp[0]);
				} else if (sp.length == 2) {
					ClusterDic.put(sp[0], sp[1]);
				} else {
					System.out.println("Error(word cluster):"+ line);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The first field is the key and the rest are parsed as floats, so every stored vector has at
	 * least two values. A line with a bad number is printed and skipped.
	 */
	private boolean load_EmbeddingDic(Map<String,List<Float>> EmbeddingDic) throws Exception {
		InputStream is = env.getEmbeddingDicInputStream();
		
		if (is == null) return false;
			
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {	
			String line = null;
			while ((line = reader.readLine()) != null){
				String sp[] = line.split(" ");
				if(sp.length < 3){
					System.out.println("Error(word embedding):"+ line);
				}else {
					List<Float> score = new ArrayList<Float>();
					try{
						for (int i = 1; i < sp.length; i++) {
							score.add(Float.parseFloat(sp[i]));
						}
					}catch(NumberFormatException ex){
						System.out.println("Error(word embedding):"+ line);
						continue;
					}
					
					// A repeated key keeps the later line's vector.
					EmbeddingDic.put(sp[0], score);
				} 
			}
		}
		
		return true;
	}
	
	/**
	 * Stores only lines of exactly two fields whose second parses as an int; e.g. "ab 12" stores
	 * ab -> 12, while "ab x" or "ab 1 2" is printed and skipped.
	 */
	private boolean load_NgramDic(Map<String, Integer> NgramDic) throws Exception {
		InputStream is = env.getNgramDicInputStream();
		
		if (is == null) return false;
			
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {	
			String line = null;
			while ((line = reader.readLine()) != null){
				String sp[] = line.split(" ");
				if(sp.length != 2){
					System.out.println("Error(n-gram):"+ line);
				}else {
					try{
						NgramDic.put(sp[0], Integer.parseInt(sp[1]));
					}catch(Exception ex){
						System.out.println("Error(n-gram):"+ line);
					}
				} 
			}
		}
		
		return true;
	}
	
	private boolean load_SemDic(Map<String, String> SemDic) throws Exception {
		InputStream is = env.getSemDicInputStream();
			
		if (is == null) return false;
			
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line = null;
			
			// lines are read but not yet stored
			while ((line = reader.readLine()) != null) {
			}
		}
		
		return true;
	}
}

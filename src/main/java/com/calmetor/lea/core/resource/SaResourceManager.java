/*
 * Keeps one process-wide set of sentiment analysis resources, loaded on first use from streams
 * given by the environment: binary models cached by file name, a word-to-sentiment dictionary and
 * a trie of sentiment patterns. Each getter loads its resource on first call through its Reload
 * method. That method reads into a new structure and installs it only if no exception is thrown.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.SentiWord;
import com.calmetor.lea.util.TrieSearcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SaResourceManager {
	private static SaResourceManager instance = null;
	private EnvSa env = null;
	private final HashMap<String, ModelManager> ResModel = new HashMap<String, ModelManager>();

	/**
	 * The env of the first call is kept; env arguments on later calls are ignored.
	 */
	public synchronized static SaResourceManager getInstance(EnvSa env) {
		if (instance == null)
			instance = new SaResourceManager(env);

		return instance;
	}

	private Map<String, SentiWord> SentiDic;
	private TrieSearcher matcher;

	
	private SaResourceManager(EnvSa env) {
		this.env = env;

	}

	/**
	 * isdetect picks the detection model name and stream instead of the main model. A ModelManager
	 * is created before the stream is checked, so when there is no stream an unloaded, uncached
	 * instance is returned.
	 */
	public ModelManager getModel(boolean isdetect) throws Exception {
		ModelManager model = null;

		String FileName = (isdetect) ? env.DtectName : env.ModelName;

		synchronized (ResModel) {
			model = ResModel.get(FileName);

			if (model == null) {
				model = new ModelManager();
					
		        InputStream is = (isdetect)?
		        	       env.getDetectModelInputStream():
		        	       env.getModelInputStream();
				if (is != null) {
					model.load_bin(is);
					ResModel.put(FileName, model);
				}
			}
		}

		return model;
	}

	public synchronized void ReloadSentiDic() {
		try {
			Map<String, SentiWord> t_SentiDic = new HashMap<String, SentiWord>();

			load_SentiDictionary(t_SentiDic);
			SentiDic = t_SentiDic;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void ReloadSentiPatternDic() {
		try {
			TrieSearcher t_matcher = new TrieSearcher();
			load_SentiPatternDictionary(t_matcher);
			// After the first load the existing trie object keeps its identity, and clone is
			// called on it with the new trie.
			if (matcher == null)
				matcher = t_matcher;
			else
				matcher.clone(t_matcher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the sentiment dictionary is emptied; the pattern trie and cached models stay.
	 */
	public synchronized void close() {
		if (SentiDic != null)
			SentiDic.clear();
	}

	public synchronized TrieSearcher getMatcher() {
		if (matcher == null) {
			ReloadSentiPatternDic();
		}
		return matcher;
	}

	public synchronized Map<String, SentiWord> getSentiDic() {
		if (SentiDic == null) {
			ReloadSentiDic();
		}
		return SentiDic;
	}

	private boolean load_SentiPatternDictionary(TrieSearcher matcher) throws Exception {
		InputStream is = env.getSentiPatternInputStream();
		if (is == null) return false;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are not trimmed, and only '#' marks a comment here.
				if (line.length() == 0) continue;
				if (line.charAt(0) == '#') continue;

				String[] sp = line.split("\t");

				if (sp.length == 2) {
					if (sp[0].length() == 0 || sp[1].length() == 0)
						continue;
					matcher.insq(sp[0], sp[1]);
					// A pattern mentioning NNG is inserted a second time with every NNG turned
					// into NNP, so both tag forms match the same value.
					if(sp[0].contains("NNG")) {
						sp[0] = sp[0].replaceAll("NNG","NNP");
						matcher.insq(sp[0], sp[1]);
					}
					
				}
			}
		}
		return true;
	}

	private boolean load_SentiDictionary(Map<String, SentiWord> SentiDic) throws Exception {
		InputStream is = env.getSentiDicInputStream();
		if (is == null) return false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"))) {
			String stWord = null;
			while ((stWord = reader.readLine()) != null) {
				stWord = stWord.trim();
				if (stWord.length() == 0)
					continue;
				if (stWord.startsWith(";") || stWord.startsWith("#")) continue;
					
				String[] sentiInfo = stWord.split("\t");

				if (sentiInfo.length == 2) {
					String sentiword = sentiInfo[0];
					// Strength is always 1. A line with a non-integer polarity is printed and
					// skipped.
					double strength = 1;

					int polarity;
					try {
						polarity = Integer.parseInt(sentiInfo[1]);
					} catch (NumberFormatException e) {
						System.out.println("Some error in format: " + stWord);
						continue;
					}
					SentiWord sentiEntry = new SentiWord(sentiword, strength, polarity);
					SentiDic.put(sentiword, sentiEntry);

					// The entry is also stored under the text before the first '/', so "good/VA"
					// with polarity 1 is found by both "good/VA" and "good". A later line with the
					// same leading text replaces that short key.
					String lex_tag[] = sentiword.split("\\/");
					if (lex_tag.length > 0)
						SentiDic.put(lex_tag[0], sentiEntry);
				} else {
					System.out.println("Some error in format: " + stWord);
				}
			}
		}
		return true;
	}
}

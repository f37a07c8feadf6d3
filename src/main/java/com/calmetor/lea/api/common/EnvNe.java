/*
 * Holds the named-entity settings: resource file names, post-processing switches, thread and beam
 * values and a tag alias map, all filled from the shared properties through the base class's load
 * path. Each stream getter resolves its name against ResourcePath when that is set, or against the
 * working directory otherwise, and returns null when the name was never configured.
 */
package com.calmetor.lea.api.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class EnvNe extends Environment {
	/**
	 * These fields have no initializers, so values written by LoadParamsFormIniFile while the
	 * superclass constructor runs survive; an added initializer would overwrite them once that
	 * constructor returns.
	 */
	public String NounDicName;
	public String NeDicName;
	public String UserNounDicName;
	public String UserNeDicName;
	public String ClusterDicName;
	public String ModelName;
	
	public boolean usePostProcess;
	public boolean useWordMatch;
	
	
	public Map<String, String> AliasTag;
	
	/**
	 * Not set by this class's loader; it stays null until a caller assigns it.
	 */
	public
	EnvPos posParam;
	
	public EnvNe() {}
	public EnvNe(String ResourcePath) {
		super(ResourcePath);
	}
	
	/**
	 * The caller owns the returned stream and must close it; a configured but absent file raises
	 * FileNotFoundException instead of returning null.
	 */
	public InputStream getSystemNounDicInputStream() throws Exception{
		if(NounDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, NounDicName);
		}else {
			nf = new File(NounDicName);
		}
		return new FileInputStream(nf);		
	}
	
	public InputStream getUserNounDicInputStream() throws Exception{
		if(UserNounDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, UserNounDicName);
		}else {
			nf = new File(UserNounDicName);
		}
		return new FileInputStream(nf);		
	}
	
	public InputStream getSystemNeDicInputStream() throws Exception{
		if(NeDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, NeDicName);
		}else {
			nf = new File(NeDicName);
		}
		return new FileInputStream(nf);		
	}	
	
	public InputStream getUserNeDicInputStream() throws Exception{
		if(UserNeDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, UserNeDicName);
		}else {
			nf = new File(UserNeDicName);
		}
		return new FileInputStream(nf);		
	}	

	public InputStream getClusterDicNamesDicInputStream() throws Exception{
		if(ClusterDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, ClusterDicName);
		}else {
			nf = new File(ClusterDicName);
		}
		return new FileInputStream(nf);		
	}

	public InputStream getModelInputStream() throws Exception{
		if(ModelName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, ModelName);
		}else {
			nf = new File(ModelName);
		}
		return new FileInputStream(nf);

	}
	
	/**
	 * Only non-empty properties overwrite a field, so a missing key keeps the prior value; numeric
	 * keys throw NumberFormatException on text such as "four", and boolean keys are true only for
	 * "true" in any case, so "yes" gives false.
	 */
	@Override
	protected void LoadParamsFormIniFile(Properties prop) {
		String tStr;
		tStr = prop.getProperty("LEA.NE.KOR.MODEL");
		if(tStr != null && tStr.length() > 0)
			ModelName = tStr;

		tStr = prop.getProperty("LEA.NE.KOR.NOUN_DICNAME");
		if(tStr != null && tStr.length() > 0)
			NounDicName = tStr;	
		
		tStr = prop.getProperty("LEA.NE.KOR.NE_DICNAME");
		if(tStr != null && tStr.length() > 0)
			NeDicName = tStr;
		
		tStr = prop.getProperty("LEA.NE.KOR.USER_NOUN_DICNAME");
		if(tStr != null && tStr.length() > 0)
			UserNounDicName = tStr;	

		tStr = prop.getProperty("LEA.NE.KOR.USER_NE_DICNAME");
		if(tStr != null && tStr.length() > 0)
			UserNeDicName = tStr;	
		

		tStr = prop.getProperty("LEA.NE.KOR.CLUSTERNAME");
		if(tStr != null && tStr.length() > 0)
			ClusterDicName = tStr;
		
		
		tStr = prop.getProperty("LEA.NE.KOR.THREAD.COUNT");	
		if(tStr != null && tStr.length() > 0)
			MaxThread = Integer.parseInt(tStr);

		tStr = prop.getProperty("LEA.NE.KOR.BEAM.SIZE");
		if(tStr != null && tStr.length() > 0)
			BeamSize = Integer.parseInt(tStr);

		tStr = prop.getProperty("LEA.NE.KOR.POSTANALYSIS.WORD_MATCH");
		if(tStr != null && tStr.length() > 0)
			useWordMatch = Boolean.parseBoolean(tStr);
		
		tStr = prop.getProperty("LEA.NE.KOR.POSTANALYSIS");
		if(tStr != null && tStr.length() > 0)
			usePostProcess = Boolean.parseBoolean(tStr);		
		
		System.out.println("Ne PostProcess = " + usePostProcess + ", word_match = " + useWordMatch);
		
		
		String key;

		
		// Reads LEA.NE.TAG.ALIAS.1 upward to at most .300 and stops at the first absent or empty
		// key, so a gap at .3 hides .4 onward. A value must split into exactly two comma parts:
		// "A,B" maps A to B, while "A,B,C" and "A," (split drops the trailing empty part) are
		// skipped. A repeated source tag keeps the later mapping, and AliasTag stays null when
		// nothing qualifies.
		for(int ind = 0; ind < 300; ind++ ) {
			key = "LEA.NE.TAG.ALIAS." + (ind + 1);
			tStr = prop.getProperty(key);
			if(tStr == null || tStr.length() == 0)
				break;
			String[] sp = tStr.split("\\,");
			if(sp.length == 2) {
				if(AliasTag == null)
					AliasTag = new HashMap<String, String>();
				AliasTag.put(sp[0], sp[1]);
			}
		}		
	}

}

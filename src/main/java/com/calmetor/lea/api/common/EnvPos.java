/*
 * Holds morphological-analysis settings read from LEA.MA.KOR keys: model and dictionary names,
 * pre-analysis, restoration and jj rule files, and switches for restoration, merging and
 * post-processing. EnvNe and EnvParser each keep a field of this type. Every getter here follows
 * one rule: null for an unset name, otherwise a new stream on the file under ResourcePath or the
 * working directory, which the caller must close.
 */
package com.calmetor.lea.api.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class EnvPos extends Environment {
	/**
	 * Declared without initializers so that values written by the loader, which runs inside the
	 * superclass constructor before this class's field initializers, are kept.
	 */
	public String NounDicName;
	public String NeDicName;
	public String UserNounDicName;
	public String UserNeDicName;
	public String PreAnalysisName;
	public String Morph_rule;
	public String Morph_rule_lp;
	public String ModelName;
	public String jjRuleName;
	
	/**
	 * All three flags default to false and turn true only when their property reads "true",
	 * ignoring case.
	 */
	public boolean usePostProcess;
	public boolean useMergeXpXs;	
	
	public boolean useRestoreMorpheme;
	
	public EnvPos() {}
	public EnvPos(String ResourcePath) {
		super(ResourcePath);
	}
	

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

	public InputStream getPreAnalysisDicInputStream() throws Exception{
		if(PreAnalysisName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, PreAnalysisName);
		}else {
			nf = new File(PreAnalysisName);
		}
		return new FileInputStream(nf);		
	}

	/**
	 * Morph_rule and Morph_rule_lp are opened independently; either getter may return null while
	 * the other yields a stream.
	 */
	public InputStream getMorphRuleInputStream() throws Exception{
		if(Morph_rule == null)
			return null;
	
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, Morph_rule);
		}else {
			nf = new File(Morph_rule);
		}
		return new FileInputStream(nf);		
	}
	
	public InputStream getMorphRuleLpInputStream() throws Exception{
		if(Morph_rule_lp == null)
			return null;
	
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, Morph_rule_lp);
		}else {
			nf = new File(Morph_rule_lp);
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

	public InputStream getjjRuleInputStream() throws Exception{
		if(jjRuleName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, jjRuleName);
		}else {
			nf = new File(jjRuleName);
		}
		return new FileInputStream(nf);
	}	

	
	/**
	 * Thread count and beam size replace Environment's defaults of 1 and 0 only when present:
	 * LEA.MA.KOR.BEAM.SIZE=8 sets BeamSize to 8, a blank value leaves 0, and "8x" throws
	 * NumberFormatException out of the load call.
	 */
	@Override
	protected void LoadParamsFormIniFile(Properties prop) {
		String tStr;
		tStr = prop.getProperty("LEA.MA.KOR.MODEL");
		if(tStr != null && tStr.length() > 0)
			ModelName = tStr;	
		
		tStr = prop.getProperty("LEA.MA.KOR.NOUN_DICNAME");
		if(tStr != null && tStr.length() > 0)
			NounDicName = tStr;	
		
		tStr = prop.getProperty("LEA.MA.KOR.NE_DICNAME");
		if(tStr != null && tStr.length() > 0)
			NeDicName = tStr;

		tStr = prop.getProperty("LEA.MA.KOR.USER_NOUN_DICNAME");
		if(tStr != null && tStr.length() > 0)
			UserNounDicName = tStr;	
		
		tStr = prop.getProperty("LEA.MA.KOR.USER_NE_DICNAME");
		if(tStr != null && tStr.length() > 0)
			UserNeDicName = tStr;		
				
		tStr = prop.getProperty("LEA.MA.KOR.THREAD.COUNT");	
		if(tStr != null && tStr.length() > 0)
			MaxThread = Integer.parseInt(tStr);

		tStr = prop.getProperty("LEA.MA.KOR.BEAM.SIZE");	
		if(tStr != null && tStr.length() > 0)
			BeamSize = Integer.parseInt(tStr);

		// Restoration is a flag separate from the rule file names below; the loader does not check
		// that those files are set when it is true.
		tStr = prop.getProperty("LEA.MA.KOR.RESTORE.MORPHEME");	
		if(tStr != null && tStr.length() > 0)
			useRestoreMorpheme = Boolean.parseBoolean(tStr);		
		
		tStr = prop.getProperty("LEA.MA.KOR.RESTORE.MORPH_RULE_FILE");	
		if(tStr != null && tStr.length() > 0)
			Morph_rule = tStr;	
		
		tStr = prop.getProperty("LEA.MA.KOR.RESTORE.MORPH_RULE_LP_FILE");	
		if(tStr != null && tStr.length() > 0)
			Morph_rule_lp = tStr;	
		
		// PreAnalysisName and jjRuleName get no default, so their getters return null until these
		// keys appear.
		tStr = prop.getProperty("LEA.MA.KOR.PREANALYSIS");	
		if(tStr != null && tStr.length() > 0)
			PreAnalysisName = tStr;	
		
		tStr = prop.getProperty("LEA.MA.KOR.JJRULE");	
		if(tStr != null && tStr.length() > 0)
			jjRuleName = tStr;			
		
		tStr = prop.getProperty("LEA.MA.KOR.XPNXSN.MERGE");	
		if(tStr != null && tStr.length() > 0)
			useMergeXpXs = Boolean.parseBoolean(tStr);
		
		tStr = prop.getProperty("LEA.MA.KOR.POSTANALYSIS");	
		if(tStr != null && tStr.length() > 0)
			usePostProcess = Boolean.parseBoolean(tStr);
		// Reports the post-processing flag on standard output each time the settings load.
		System.out.println("Pos PostProcess = " + usePostProcess);
	}

}

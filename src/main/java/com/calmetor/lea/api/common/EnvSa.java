/*
 * Holds sentiment-analysis settings: sentiment dictionary, pattern, model and detection-model
 * names and a rule-only switch, read mostly from LEA.SA.KOR keys. Getters return null for unset
 * names and otherwise open the file under ResourcePath or the working directory for the caller to
 * close.
 */
package com.calmetor.lea.api.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class EnvSa extends Environment{

	public String SentiDicName;
	public String SentiPatternName;
	public String ModelName;
	public String DtectName;

	public boolean JustRule;
	
	public EnvSa() {}
	public EnvSa(String ResourcePath) {
		super(ResourcePath);
	}
	
	public InputStream getSentiDicInputStream() throws Exception{
		if(SentiDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, SentiDicName);
		}else {
			nf = new File(SentiDicName);
		}
		return new FileInputStream(nf);		
	}	
	

	public InputStream getSentiPatternInputStream() throws Exception{
		if(SentiPatternName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, SentiPatternName);
		}else {
			nf = new File(SentiPatternName);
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
	
	public InputStream getDetectModelInputStream() throws Exception{
		if(DtectName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, DtectName);
		}else {
			nf = new File(DtectName);
		}
		return new FileInputStream(nf);
	}
	
	/**
	 * The loader below sets neither reference; both stay null until assigned from outside.
	 */
	public EnvPos posParam;
	public EnvParser parserParam;
	
	@Override
	protected void LoadParamsFormIniFile(Properties prop) {
		String tStr;
		tStr = prop.getProperty("LEA.SA.KOR.MODEL");
		if(tStr != null && tStr.length() > 0)
			ModelName = tStr;		
		
		tStr = prop.getProperty("LEA.SA.KOR.SENTIDICNAME");
		if(tStr != null && tStr.length() > 0)
			SentiDicName = tStr;			
		
		tStr = prop.getProperty("LEA.SA.KOR.PATTERNDICNAME");
		if(tStr != null && tStr.length() > 0)
			SentiPatternName = tStr;
		
		// Thread count and beam size come from the LEA.DP.KOR keys, the same ones EnvParser reads,
		// so one entry in the properties sets both classes' values.
		tStr = prop.getProperty("LEA.DP.KOR.THREAD.COUNT");	
		if(tStr != null && tStr.length() > 0)
			MaxThread = Integer.parseInt(tStr);

		tStr = prop.getProperty("LEA.DP.KOR.BEAM.SIZE");
		if(tStr != null && tStr.length() > 0)
			BeamSize = Integer.parseInt(tStr);

		// JustRule is true only for the text "true" in any case; any other non-empty value sets it
		// false.
		tStr = prop.getProperty("LEA.SA.KOR.JUSTRULE");	
		if(tStr != null && tStr.length() > 0)
			JustRule = Boolean.parseBoolean(tStr);
		
		tStr = prop.getProperty("LEA.SA.KOR.DETECT_MODEL");	
		if(tStr != null && tStr.length() > 0)
			DtectName = tStr;
		
	}

}

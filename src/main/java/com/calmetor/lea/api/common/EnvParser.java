/*
 * Holds dependency-parser settings: model, n-gram, embedding, cluster and semantic dictionary
 * names plus thread and beam values, read from LEA.DP.KOR keys. Each getter opens its file under
 * ResourcePath, or relative to the working directory when that is null, and returns null for an
 * unset name; the caller closes the stream.
 */
package com.calmetor.lea.api.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class EnvParser extends Environment {
	/**
	 * No initializers here, so names assigned while the superclass constructor runs the loader are
	 * not reset afterwards.
	 */
	public String NgramDicName;
	public String EmbeddingDicName;
	public String ClusterDicName;
	public String SemDicName;
	public String ModelName;
	
	/**
	 * Left null by this class; a caller must assign it.
	 */
	public
	EnvPos posParam;	

	public EnvParser() {}
	public EnvParser(String ResourcePath) {
		super(ResourcePath);
	}
	
	public InputStream getNgramDicInputStream() throws Exception{
		if(NgramDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, NgramDicName);
		}else {
			nf = new File(NgramDicName);
		}
		return new FileInputStream(nf);		
	}	
	
	public InputStream getEmbeddingDicInputStream() throws Exception{
		if(EmbeddingDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, EmbeddingDicName);
		}else {
			nf = new File(EmbeddingDicName);
		}
		return new FileInputStream(nf);		
	}

	public InputStream getClusterDicInputStream() throws Exception{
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

	public InputStream getSemDicInputStream() throws Exception{
		if(SemDicName == null)
			return null;
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, SemDicName);
		}else {
			nf = new File(SemDicName);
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
	 * Absent or empty keys leave a field as it was, so a parser built without a resource path
	 * keeps MaxThread 1 and BeamSize 0 from Environment until load(Properties) supplies values; a
	 * non-numeric count or size throws NumberFormatException.
	 */
	@Override
	protected void LoadParamsFormIniFile(Properties prop) {
		String tStr;
		tStr = prop.getProperty("LEA.DP.KOR.MODEL");
		if(tStr != null && tStr.length() > 0)
			ModelName = tStr;
		
		tStr = prop.getProperty("LEA.DP.KOR.NGRAMDICNAME");
		if(tStr != null && tStr.length() > 0)
			NgramDicName = tStr;	
		
		tStr = prop.getProperty("LEA.DP.KOR.EMBEDDINGDICNAME");
		if(tStr != null && tStr.length() > 0)
			EmbeddingDicName = tStr;

		tStr = prop.getProperty("LEA.DP.KOR.CLUSTERDICNAME");
		if(tStr != null && tStr.length() > 0)
			ClusterDicName = tStr;
	

		tStr = prop.getProperty("LEA.DP.KOR.SEMDICNAME");
		if(tStr != null && tStr.length() > 0)
			SemDicName = tStr;
		
		tStr = prop.getProperty("LEA.DP.KOR.THREAD.COUNT");	
		if(tStr != null && tStr.length() > 0)
			MaxThread = Integer.parseInt(tStr);

		tStr = prop.getProperty("LEA.DP.KOR.BEAM.SIZE");	
		if(tStr != null && tStr.length() > 0)
			BeamSize = Integer.parseInt(tStr);
		
	}
	
}

/*
 * Base for the per-module settings: the path constructor reads resource.ini under ResourcePath
 * into a static Properties shared by every instance, then hands it to the subclass's
 * LoadParamsFormIniFile. Later path constructions reuse that cached object whatever their path,
 * and load(Properties) replaces it for all of them.
 */
package com.calmetor.lea.api.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Environment {
	public String ResourcePath;
	public String CertFileName = "certification.ini";
	
	public int MaxThread = 1;
	
	public int BeamSize = 0;
	
	public String UserModifyTagClassName = null;
	
	public String getUserModifyTagClassName() {
		return UserModifyTagClassName;
	}
	
	/**
	 * Loads nothing; call load(Properties) before use.
	 */
	public Environment() {
		ResourcePath = null;
	}
	public Environment(String ResourcePath) {
		this.ResourcePath = ResourcePath;		
		load();
	}
	
	public InputStream getCertStream() throws Exception {
		File nf;
		if(ResourcePath != null) {
			nf = new File(ResourcePath, CertFileName);
		}else {
			nf = new File(CertFileName);
		}
		return new FileInputStream(nf);
	}	
	protected abstract void LoadParamsFormIniFile(Properties prop) ;

	private synchronized void load(){
		if(ResourcePath == null)
			return;
		if(prop == null) {
			File f = new File(ResourcePath, "resource.ini");
			// A missing file, or a directory named resource.ini, fails with RuntimeException.
			if(!f.exists() || !f.isFile()) {
				throw new RuntimeException("File Not Found " + ResourcePath + File.separator + "resource.ini");
			}
			try (InputStream in = new FileInputStream(f)) {
				prop = new Properties();
				prop.load(in);
			} catch (IOException ie) {
				throw new RuntimeException(ie);
			}
			
		}
		load(prop);
	}
	
	private static Properties prop = null;
	public synchronized void load(Properties properties){
		prop = properties;
		UserModifyTagClassName = prop.getProperty("USER.MODIFY.TAGGER");
		LoadParamsFormIniFile(prop);
	}
		
}

/*
 * Holds a singleton pool of DParser runners built from one EnvParser and hands each
 * getTaggedString call to the next runner in round-robin order. The first getInstance call fixes
 * the resource path or parameters and the pool size, and later calls get the same pool.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.util.Tag.Analysis;

public class MultiDParser {

	private static MultiDParser instance = null;
	protected int MaxThread = 3;
	/**
	 * Next pool index. getID wraps it to 0 when it reaches MaxThread, giving 0, 1, 2, 0 for a
	 * MaxThread of 3.
	 */
	protected int CurrThread = 0;
	private DParser[] runner = null;

	public static synchronized MultiDParser getInstance(String ResourcePath,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiDParser(ResourcePath,MaxThread);
		}
		return instance;
	}

	public static synchronized MultiDParser getInstance(EnvParser parserParams,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiDParser(parserParams,MaxThread);
		}
		return instance;
	}



	private MultiDParser(String ResourcePath,int MaxThread) throws Exception{
		EnvParser parserParams = new EnvParser(ResourcePath);
		load(parserParams,MaxThread);
	}


	private MultiDParser(EnvParser parserParams,int MaxThread) throws Exception{
		load(parserParams,MaxThread);
	}

	/**
	 * All runners share the one parserParams object, and the first DParser to initialize fills in
	 * its posParam if it was null.
	 */
	private void load(EnvParser parserParams,int MaxThread) throws Exception{
		if( runner == null ){
			System.out.println("MultiDParser Initialization Start ");
			this.MaxThread = MaxThread;
			runner = new DParser[MaxThread];
			for( int i = 0; i < runner.length; i++ ){
				runner[i] = new DParser();
				runner[i].setSilentMsg();
				runner[i].init(parserParams);
			}
			System.out.println("MultiDParser Initialization Complete with "+MaxThread);

		}
	}

	private synchronized int getID(){
		int ServerNum = CurrThread;
		if( CurrThread+1 == MaxThread ) CurrThread = 0;
		else CurrThread++;

		return ServerNum;
	}

	public String getTaggedString(String Source)
	{
		return runner[getID()].getTaggedString(Source);
	}

	public String getTaggedString(Analysis analysis)
	{
		return runner[getID()].getTaggedString(analysis);
	}


	public synchronized void close(){
		if( runner != null ){
			for( int i = 0; i < runner.length; i++ ){
				runner[i].close();
				runner[i] = null;
			}
		}
		runner = null;
	}

	/**
	 * Calls the first runner only, and DParser's ReloadResources has an empty body.
	 */
	public void ReloadResouece(){
		if( runner !=null && runner.length > 0 ){
			runner[0].ReloadResources();
		}
	}

}

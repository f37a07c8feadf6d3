/*
 * Holds a singleton pool of SaTagger runners built from one EnvSa and passes each getTaggedString
 * call to the next runner in round-robin order. Only the arguments of the first getInstance call
 * are used.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Analysis;

public class MultiSaTagger {

	private static MultiSaTagger instance = null;
	protected int MaxThread = 3;
	/**
	 * Pool cursor, kept in the range 0..MaxThread-1 by getID.
	 */
	protected int CurrThread = 0;
	private SaTagger[] runner = null;

	public static synchronized MultiSaTagger getInstance(String ResourcePath,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiSaTagger(ResourcePath,MaxThread);
		}
		return instance;
	}

	public static synchronized MultiSaTagger getInstance(EnvSa Params,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiSaTagger(Params,MaxThread);
		}
		return instance;
	}



	private MultiSaTagger(String ResourcePath,int MaxThread) throws Exception{
		EnvSa saParams = new EnvSa(ResourcePath);
		load(saParams,MaxThread);
	}


	private MultiSaTagger(EnvSa saParams,int MaxThread) throws Exception{
		load(saParams,MaxThread);
	}

	/**
	 * Creates MaxThread SaTagger runners that all share the Params object. Each is set silent
	 * before its init.
	 */
	private void load(EnvSa Params,int MaxThread) throws Exception{
		if( runner == null ){
			System.out.println("MultiSaTagger Initialization Start ");
			this.MaxThread = MaxThread;
			runner = new SaTagger[MaxThread];
			for( int i = 0; i < runner.length; i++ ){
				runner[i] = new SaTagger();
				runner[i].setSilentMsg();
				runner[i].init(Params);
			}
			System.out.println("MultiSaTagger Initialization Complete with "+MaxThread);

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


	/**
	 * Closes and drops every runner, but the static instance is kept.
	 */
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
	 * Asks the first runner only to reload.
	 */
	public void ReloadResouece(){
		if( runner !=null && runner.length > 0 ){
			runner[0].ReloadResources();
		}
	}

}

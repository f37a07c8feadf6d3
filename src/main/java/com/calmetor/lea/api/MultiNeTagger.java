/*
 * Holds a singleton pool of NeTagger runners built from one EnvNe and sends each getTaggedString
 * call to the next runner in turn. The arguments to getInstance count only on its first call.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.util.Tag.Analysis;

public class MultiNeTagger {

	private static MultiNeTagger instance = null;
	protected int MaxThread = 3;
	/**
	 * Round-robin cursor, which getID resets to 0 after index MaxThread-1.
	 */
	protected int CurrThread = 0;
	private NeTagger[] runner = null;

	public static synchronized MultiNeTagger getInstance(String ResourcePath,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiNeTagger(ResourcePath,MaxThread);
		}
		return instance;
	}

	public static synchronized MultiNeTagger getInstance(EnvNe NeParams,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiNeTagger(NeParams,MaxThread);
		}
		return instance;
	}



	private MultiNeTagger(String ResourcePath,int MaxThread) throws Exception{
		EnvNe NeParams = new EnvNe(ResourcePath);
		load(NeParams,MaxThread);
	}


	private MultiNeTagger(EnvNe NeParams,int MaxThread) throws Exception{
		load(NeParams,MaxThread);
	}

	/**
	 * Every NeTagger is initialized from the same EnvNe object, so a posParam filled in by the
	 * first runner is reused by the rest.
	 */
	private void load(EnvNe NeParams,int MaxThread) throws Exception{
		if( runner == null ){
			System.out.println("MultiNeTagger Initialization Start ");
			this.MaxThread = MaxThread;
			runner = new NeTagger[MaxThread];
			for( int i = 0; i < runner.length; i++ ){
				runner[i] = new NeTagger();
				runner[i].setSilentMsg();
				runner[i].init(NeParams);
			}
			System.out.println("MultiNeTagger Initialization Complete with "+MaxThread);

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
	 * Closes every runner and drops the array. The static instance stays set, so getInstance still
	 * returns this closed object.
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
	 * Reloads the POS and NE dictionaries through the first runner only.
	 */
	public void ReloadResouece(){
		if( runner !=null && runner.length > 0 ){
			runner[0].ReloadResources();
		}
	}

}

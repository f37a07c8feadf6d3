/*
 * Keeps one process-wide pool of Analyzer objects, all initialized with the same environments, and
 * spreads analysis calls over them in turn. The first getInstance call builds the pool from its
 * arguments, and later calls return that pool and ignore theirs. getID hands out pool indexes
 * round-robin under a lock, while the chosen Analyzer runs outside that lock.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.common.Environment;
import com.calmetor.lea.api.util.Tag.Analysis;

import java.util.ArrayList;
import java.util.List;

public class MultiAnalyzer {

	private static MultiAnalyzer instance = null;
	protected int MaxThread = 3;
	/**
	 * Index of the next Analyzer to use, kept in the range 0..MaxThread-1 by getID.
	 */
	protected int CurrThread = 0;
	private Analyzer[] runner = null;

	/**
	 * Mode, MaxThread and ResourcePath matter only on the first call of either overload.
	 */
	public static synchronized MultiAnalyzer getInstance(long Mode,int MaxThread,String ResourcePath) throws Exception{
		if( instance == null ){
			instance = new MultiAnalyzer(Mode,MaxThread,ResourcePath);
		}
		return instance;
	}

	public static synchronized MultiAnalyzer getInstance(int MaxThread,Environment... Env) throws Exception{
		if( instance == null ){
			instance = new MultiAnalyzer(MaxThread,Env);
		}
		return instance;
	}



	/**
	 * Turns the Mode bits into environments built from ResourcePath, so the pool loads only the
	 * types that Mode sets.
	 */
	private MultiAnalyzer(long Mode,int MaxThread,String ResourcePath) throws Exception{
		List<Environment> EnvList = new ArrayList<Environment>();
		if((Mode & Analyzer.TYPE_POS_STR) > 0 ){ // LoadEnv POS
			EnvPos env= new EnvPos(ResourcePath);
			EnvList.add(env);			
		}
		if((Mode & Analyzer.TYPE_NE_STR) > 0 ){  // LoadEnv NE
			EnvNe env = new EnvNe(ResourcePath);
			EnvList.add(env);
		}
		if((Mode & Analyzer.TYPE_DP_STR) > 0 ){ // LoadEnv DP
			EnvParser env = new EnvParser(ResourcePath);
			EnvList.add(env);
		}
		if((Mode & Analyzer.TYPE_SA_STR) > 0) { // LoadEnv SA
			EnvSa env = new EnvSa(ResourcePath);
			EnvList.add(env);
		}

		load(MaxThread,EnvList.toArray(new Environment[EnvList.size()]));
	}


	private MultiAnalyzer(int MaxThread,Environment... Env) throws Exception{
		load(MaxThread,Env);
	}

	private void load(int MaxThread,Environment... Env) throws Exception{
		if( runner == null ){
			System.out.println("MultiAnalyzer Initialization Start ");
			this.MaxThread = MaxThread;
			// Every Analyzer receives the same Env objects, so any setting a runner writes into
			// them, such as a default POS environment, is seen by the ones after it.
			runner = new Analyzer[MaxThread];
			for( int i = 0; i < runner.length; i++ ){
				runner[i] = new Analyzer();
				runner[i].setSilentMsg();
				runner[i].init(Env);
			}
			System.out.println("MultiAnalyzer Initialization Complete with "+MaxThread);

		}
	}

	/**
	 * With MaxThread 3, successive calls return 0, 1, 2, 0, 1 and so on.
	 */
	private synchronized int getID(){
		int ServerNum = CurrThread;
		if( CurrThread+1 == MaxThread ) CurrThread = 0;
		else CurrThread++;

		return ServerNum;
	}

	/**
	 * analysis.text is passed as Content, so an NE merge re-tags the raw text while the main
	 * runner works on the given analysis.
	 */
	public String getAnalyzedJson(Analysis analysis,long Mode){
		return runner[getID()].getAnalyzedJson(analysis.text,analysis,Mode);
	}

	public String getAnalyzedJson(String Content, long Mode) {
		return runner[getID()].getAnalyzedJson(Content,null,Mode);
	}

	public Analysis getAnalyzedObject(Analysis analysis,long Mode){
		return runner[getID()].getAnalyzedObject(analysis.text,analysis,Mode);
	}

	public Analysis getAnalyzedObject(String Content, long Mode) {
		return runner[getID()].getAnalyzedObject(Content,null,Mode);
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
	 * Reloads through the first Analyzer in the pool only.
	 */
	public void ReloadResource(){
		if( runner !=null && runner.length > 0 ){
			runner[0].ReloadResource();
		}
	}

}

/*
 * Holds a singleton pool of PosTagger runners built from one EnvPos. Each tagging call, taking a
 * string or an Analysis and returning a string or an Analysis, goes to the next runner in turn.
 * The first getInstance call fixes the settings and the pool size.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;

/**
 * 
 *
 *형태소 분석(POS)를 다중 수행해주는 Wrapper 
 *
 */
public class MultiPosTagger {

	private static MultiPosTagger instance = null;
	protected int MaxThread = 3;
	/**
	 * Next runner index, advanced and wrapped by getID under the object lock.
	 */
	protected int CurrThread = 0;
	private PosTagger[] runner = null;

	public static synchronized MultiPosTagger getInstance(String ResourcePath,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiPosTagger(ResourcePath,MaxThread);
		}
		return instance;
	}

	public static synchronized MultiPosTagger getInstance(EnvPos PosParams,int MaxThread) throws Exception{
		if( instance == null ){
			instance = new MultiPosTagger(PosParams,MaxThread);
		}
		return instance;
	}

	private MultiPosTagger(String ResourcePath,int MaxThread) throws Exception{
		EnvPos PosParams = new EnvPos(ResourcePath);
		load(PosParams,MaxThread);
	}

	private MultiPosTagger(EnvPos PosParams,int MaxThread) throws Exception{
		load(PosParams,MaxThread);
	}

	/**
	 * All runners are initialized from the one EnvPos object.
	 */
	private void load(EnvPos PosParams,int MaxThread) throws Exception{
		if( runner == null ){
			System.out.println("MultiPosTagger Initialization Start ");
			this.MaxThread = MaxThread;
			runner = new PosTagger[MaxThread];
			for( int i = 0; i < runner.length; i++ ){
				runner[i] = new PosTagger();
				runner[i].setSilentMsg();
				runner[i].init(PosParams);
			}
			System.out.println("MultiPosTagger Initialization Complete with "+MaxThread);

		}
	}
	
	/**
	 * 형태소 분석결과에 형태소 원형 복원할지 여부를 결정하는 함수
	 * @param useRestoreMorpheme boolean으로 true 인경우 형태소 원형 복원
	 */
	public void setRestoreMorpheme(boolean useRestoreMorpheme) {
		// Applies to every pooled runner at once. After close the array is null and the call does
		// nothing.
		if (runner != null) {
			for (int i = 0; i < runner.length; i++) {
				runner[i].setRestoreMorpheme(useRestoreMorpheme);
			}
		}
	}


	/**
	 * Takes the current index and advances it, wrapping to 0 after MaxThread-1, so with a
	 * MaxThread of 3 the sequence is 0, 1, 2, 0.
	 */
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
	
	public Analysis getTaggedObject(String Source) {
		return runner[getID()].getTaggedObject(Source);
	}

	public String getTaggedString(Analysis analysis)
	{
		return runner[getID()].getTaggedString(analysis);
	}
	public Analysis getTaggedObject(Analysis analysis) {
		return runner[getID()].getTaggedObject(analysis);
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
	 * Reloads through the first runner only.
	 */
	public void ReloadResource(){
		if( runner !=null && runner.length > 0 ){
			runner[0].ReloadResources();
		}
	}

}

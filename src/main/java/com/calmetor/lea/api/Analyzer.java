/*
 * Routes text through language-analysis runners kept in a map keyed by one bit flag per analysis
 * type (SA, DP, NE, POS). An init overload first creates and initializes a runner for each
 * requested type. getAnalyzedObject then picks one runner from the Mode bits and, for SA or DP,
 * may overlay NE tags from a second pass, and getAnalyzedJson serializes that result. setSilentMsg
 * must come before init to reach the runners, and close removes every runner, after which each
 * lookup returns null.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.common.Environment;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class Analyzer {

	/**
	 * Holds one runner per type flag, and a second init for the same type replaces the entry.
	 * getAnalyzedObject and ReloadResource read it without locking, while init and close are
	 * synchronized.
	 */
	private final Map<Long,SingleRunner> RunnerMap = new HashMap<Long,SingleRunner>();
	
	/**
	 * Copied into a runner only when init creates it, so it has no effect on runners that already
	 * exist.
	 */
	private boolean silentMsg = false;
	
	/**
	 * Bit flags combined with | in Mode, for example TYPE_SA_STR | TYPE_NE_STR = 0x20800. All four
	 * are positive, so the (Mode & flag) > 0 tests act as is-set checks.
	 */
	public final static long TYPE_DP_STR         = 0x00010000;
	public final static long TYPE_SA_STR         = 0x00020000;
	public final static long TYPE_NE_STR         = 0x00000800;
	public final static long TYPE_POS_STR        = 0x00001000;
	
	/**
	 * Returns null when no runner produced a result; otherwise returns the JSON text of the
	 * Analysis chosen by getAnalyzedObject.
	 */
	public String getAnalyzedJson(String Content,Analysis analysis,long Mode){
		Analysis anal=getAnalyzedObject(Content, analysis, Mode);

		if( anal == null ) return null;

		return JsonUtil.TaggedObjectToJson(anal);
	}

	/**
	 * Only one runner produces the result, chosen in the order SA, DP, NE, POS. Lower flags are
	 * ignored, except NE, which is merged into an SA or DP result. A non-null analysis takes
	 * precedence over Content. Returns null when the chosen type has no runner or its run fails.
	 */
	public Analysis getAnalyzedObject(String Content,Analysis analysis,long Mode){
		Analysis anal = null;

		if( (Mode & TYPE_SA_STR) > 0 ){
			SingleRunner runner = RunnerMap.get(TYPE_SA_STR);
			if( runner != null ){
				if( analysis != null ) anal = runner.getTaggedObject(analysis);
				else anal = runner.getTaggedObject(Content);
				// With Mode 0x20800 the SA result gets NE tags. The NE pass always re-reads
				// Content, even when an analysis was given.
				if((Mode & TYPE_NE_STR) > 0 ) MergeAnalysis(anal,Content);
			}
		}else if( (Mode & TYPE_DP_STR) > 0 ){
			SingleRunner runner = RunnerMap.get(TYPE_DP_STR);
			if( runner != null ){
				if( analysis != null ) anal = runner.getTaggedObject(analysis);
				else anal = runner.getTaggedObject(Content);
				if( (Mode & TYPE_NE_STR) > 0 ) MergeAnalysis(anal,Content);
				
			}
		}else if( (Mode & TYPE_NE_STR) > 0 ){
			SingleRunner runner = RunnerMap.get(TYPE_NE_STR);
			if( runner != null ){
				if( analysis != null ) anal = runner.getTaggedObject(analysis);
				else anal = runner.getTaggedObject(Content);
			}
		}else if( (Mode & TYPE_POS_STR) > 0 ){
			SingleRunner runner = RunnerMap.get(TYPE_POS_STR);
			if( runner != null ){
				if( analysis != null ) anal = runner.getTaggedObject(analysis);
				else anal = runner.getTaggedObject(Content);
			}
		}

		return anal;
	}
	
	/**
	 * Copies each sentence's ne field from an NE run onto anal, matched by index. Throws if the
	 * sentence counts differ or the NE run fails (returns null). Leaves anal unchanged when no NE
	 * runner is loaded, and runs nothing when anal is null, as a failed run returns.
	 */
	private void MergeAnalysis(Analysis anal,String Content){
		SingleRunner runner = RunnerMap.get(TYPE_NE_STR);
		if( runner != null && anal != null ){
			Analysis tanal = runner.getTaggedObject(Content);
			if( tanal != null ){
				if( anal.sentence.size() != tanal.sentence.size() ){
					throw new RuntimeException("Sentence Size not Match Exception Sentiment & NeTagger");
				}
				for( int i = 0; i < anal.sentence.size(); i++ ){
					anal.sentence.get(i).ne = tanal.sentence.get(i).ne;
				}
			}else{
				throw new RuntimeException("NeTagger failed");
			}
		}
	}
	

	/**
	 * Builds one runner per environment by its runtime type and skips environments of any other
	 * type without notice. If two environments share a type, the later one's runner replaces the
	 * earlier in the map. An exception from a runner's init stops the loop, and the runners before
	 * it stay registered.
	 */
	public synchronized void init(Environment... paramlist) throws Exception{
		for( Environment env : paramlist){
			if( env instanceof EnvPos ){
				PosTagger runner = new PosTagger();
				if( silentMsg ) runner.setSilentMsg();
				runner.init(env);
				RunnerMap.put(TYPE_POS_STR,runner);
			}else if( env instanceof EnvNe ){
				NeTagger runner = new NeTagger();
				if( silentMsg ) runner.setSilentMsg();
				runner.init(env);
				RunnerMap.put(TYPE_NE_STR,runner);
			}else if( env instanceof EnvParser ){
				DParser runner = new DParser();
				if( silentMsg ) runner.setSilentMsg();
				runner.init(env);
				RunnerMap.put(TYPE_DP_STR,runner);
			}else if( env instanceof EnvSa ){
				SaTagger runner = new SaTagger();
				if( silentMsg ) runner.setSilentMsg();
				runner.init(env);
				RunnerMap.put(TYPE_SA_STR,runner);
			}
		}
	}
	
	/**
	 * Each runner loads its own settings from ResourcePath through the Env class passed to it.
	 * Types are created in the order POS, NE, DP, SA.
	 */
	public synchronized void init(String ResourcePath,long Mode) throws Exception{
		if( (Mode & TYPE_POS_STR) > 0 ){
			PosTagger runner = new PosTagger();
			if( silentMsg ) runner.setSilentMsg();
			runner.init(ResourcePath,EnvPos.class);
			RunnerMap.put(TYPE_POS_STR,runner);
		}
		if( (Mode & TYPE_NE_STR) > 0 ){
			NeTagger runner = new NeTagger();
			if( silentMsg ) runner.setSilentMsg();
			runner.init(ResourcePath,EnvNe.class);
			RunnerMap.put(TYPE_NE_STR,runner);
		}
		if( (Mode & TYPE_DP_STR) > 0 ){
			DParser runner = new DParser();
			if( silentMsg ) runner.setSilentMsg();
			runner.init(ResourcePath,EnvParser.class);
			RunnerMap.put(TYPE_DP_STR,runner);
		}
		if( (Mode & TYPE_SA_STR) > 0 ) {
			SaTagger runner = new SaTagger();
			if( silentMsg ) runner.setSilentMsg();
			runner.init(ResourcePath,EnvSa.class);
			RunnerMap.put(TYPE_SA_STR,runner);
		}
	}

	/**
	 * Call before init, because runners that already exist keep their message setting.
	 */
	public void setSilentMsg(){
		silentMsg = true;
	}
	
	/**
	 * Afterwards the map is empty, so getAnalyzedObject returns null for every Mode until init
	 * runs again.
	 */
	public synchronized void close(){
		for(long key : RunnerMap.keySet()){
			SingleRunner runner = RunnerMap.get(key);
			runner.close();
		}
		RunnerMap.clear();
	}
	
	/**
	 * What a reload does is up to each runner; a DParser's ReloadResources has an empty body.
	 */
	public void ReloadResource(){
		for(SingleRunner runner : RunnerMap.values()){
			runner.ReloadResources();
		}
	}


}

/*
 * Sets up a dependency-parsing runner. initialization reads the EnvParser settings, gets the DP
 * and POS resource managers from their getInstance factories, and builds MaxThread+1 Dparser
 * workers, each with its own Postagger over the same two managers. Close closes both managers, and
 * the other hooks do nothing.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.pos.Postagger;

public class DParser extends SingleRunner {
	private EnvParser ParserParams;

	private DpResourceManager DpResource = null;
	private PosResourceManager PosResource = null;

	@Override
	protected void initialization() throws Exception {
		// The cast throws ClassCastException if init was given any Environment other than an
		// EnvParser.
		ParserParams = (EnvParser)MainParams;

		// Fills in POS settings from the same ResourcePath when none were given. This writes into
		// the EnvParser object itself, so later runners built from that object reuse this EnvPos.
		if( ParserParams.posParam == null ){
			ParserParams.posParam = new EnvPos(ParserParams.ResourcePath);
		}

		PosResource = PosResourceManager.getinstance(ParserParams.posParam);
		DpResource  = DpResourceManager.getInstance(ParserParams);

		ThreadRunners = new Dparser[ParserParams.MaxThread+1];
		for( int i = 0; i < ThreadRunners.length; i++ ){
			ThreadRunners[i] = new Dparser(ParserParams,DpResource,new Postagger(ParserParams.posParam,PosResource));
		}
	}


	@Override
	protected void setCustomInit(SingleCallable runner) {
		// Nothing;
	}
	@Override
	public void Close() {
		DpResource.close();
		PosResource.close();

	}

	@Override
	protected void ModifyResult(Analysis anal) {
		//Nothing;
	}

	@Override
	protected void ReloadResources() {}

}

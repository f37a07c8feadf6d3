/*
 * Builds the sentiment-analysis runner on top of the morpheme and dependency-parser layers.
 * initialization fills in default POS and parser parameters from ResourcePath and obtains the
 * three resource managers. It then gives each of the MaxThread+1 runners its own Satagger chain,
 * and every chain shares those managers. Close releases all three managers. Reloading refreshes
 * the POS pre-analysis and user dictionaries and the two sentiment dictionaries, but no parser
 * resources.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.impl.sa.Satagger;

public class SaTagger extends SingleRunner {

	private EnvSa SaParams;
	private DpResourceManager DpResource = null;
	private PosResourceManager PosResource = null;
	private SaResourceManager SaResource = null;
	@Override
	protected void initialization() throws Exception {
		SaParams = (EnvSa) MainParams;

		// posParam has to be filled before the parser default below, because that default borrows
		// it.
		if(SaParams.posParam == null) {
			// default pos path
			SaParams.posParam = new EnvPos(SaParams.ResourcePath);
		}
		PosResource = PosResourceManager.getinstance(SaParams.posParam);
		if(SaParams.parserParam == null) {
			// default parser path
			SaParams.parserParam = new EnvParser(SaParams.ResourcePath);
			// The parser takes the sentiment layer's POS parameters only when its parameters were
			// created here and carry none of their own.
			if(SaParams.parserParam.posParam == null)
				SaParams.parserParam.posParam = SaParams.posParam;
		}
		DpResource = DpResourceManager.getInstance(SaParams.parserParam);
		SaResource = SaResourceManager.getInstance(SaParams);

		ThreadRunners = new Satagger[SaParams.MaxThread+1];
        for(int i=0;i< ThreadRunners.length;i++) {
        	// With JustRule, POS output goes straight to the Satagger. Parser resources are still
        	// loaded above, by DpResourceManager.getInstance.
        	if(SaParams.JustRule) {
        		ThreadRunners[i] = new Satagger(SaParams, SaResource, new Postagger(SaParams.posParam, PosResource));
        	} else {
        		// A new Postagger and Dparser are built for each runner; only the resource
        		// managers and parameter objects are passed in common.
        		ThreadRunners[i] = new Satagger(SaParams, SaResource, new Dparser(SaParams.parserParam, DpResource, new Postagger(SaParams.posParam, PosResource)));
        	}
        }

	}

	@Override
	protected void setCustomInit(SingleCallable runner) {
		
	}
	@Override
	public void Close() {
		DpResource.close();
		PosResource.close();
		SaResource.close();
		
	}

	@Override
	protected void ModifyResult(Analysis anal) {
		
	}


	@Override
	protected void ReloadResources() {
		PosResource.ReloadPreAnalysisDic();
		PosResource.ReloadUserDic();
		SaResource.ReloadSentiDic();
		SaResource.ReloadSentiPatternDic();
	}

}

/*
 * Sets up a named-entity runner. initialization reads the EnvNe settings, fills in default POS
 * settings if they are absent, gets the NE and POS resource managers, and builds MaxThread+1
 * Netagger workers, each with its own Postagger over the shared managers. Close and
 * ReloadResources act on those two managers.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.ne.Netagger;
import com.calmetor.lea.impl.pos.Postagger;

public class NeTagger extends SingleRunner {

	private EnvNe NeParams;

	private NeResourceManager NeResource = null;
	private PosResourceManager PosResource = null;

	@Override
	protected void initialization() throws Exception {
		// Throws ClassCastException if the runner was initialized with anything other than an
		// EnvNe.
		NeParams = (EnvNe)MainParams;

		if( NeParams.posParam == null ){
			NeParams.posParam = new EnvPos(NeParams.ResourcePath);
		}

		PosResource = PosResourceManager.getinstance(NeParams.posParam);
		NeResource  = NeResourceManager.getInstance(NeParams);

		ThreadRunners = new Netagger[NeParams.MaxThread+1];
		for( int i = 0; i < ThreadRunners.length; i++ ){
			ThreadRunners[i] = new Netagger(NeParams,NeResource,new Postagger(NeParams.posParam,PosResource));
		}
	}

	@Override
	protected void setCustomInit(SingleCallable runner) {
		// Nothing
		
	}

	@Override
	public void Close() {
		
		// The null checks let Close run even when initialization stopped before the managers were
		// set.
		if( NeResource != null )
			NeResource.close();

		if( PosResource != null )
			PosResource.close();
	}

	@Override
	protected void ModifyResult(Analysis anal) {
		//Nothing
	}

	@Override
	protected void ReloadResources() {
		// Reloads the POS pre-analysis and user dictionaries, then the NE user dictionary.
		// Initialization must have run first, because the managers start out null.
		PosResource.ReloadPreAnalysisDic();
		PosResource.ReloadUserDic();
		NeResource.ReloadUserNeDic();
	}

}

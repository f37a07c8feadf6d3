/*
 * Builds the morpheme-analysis runner. initialization casts the shared parameters to EnvPos,
 * obtains one PosResourceManager and hands it to every Postagger runner, which SingleRunner then
 * numbers, configures through setCustomInit and drives. The restore-morpheme setting, closing and
 * dictionary reloads act either on that shared resource or on every runner.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.pos.Postagger;

/**형태소 분석 API
 */
public class PosTagger extends SingleRunner{

    private EnvPos PosParams;
    private PosResourceManager resource;

    @Override
    protected void initialization() throws Exception {
        PosParams = (EnvPos) MainParams;
        resource = PosResourceManager.getinstance(PosParams);

        // There is one runner more than the pool's MaxThread threads, so a freed runner can take
        // the next sentence while the others are still queued.
        ThreadRunners = new Postagger[PosParams.MaxThread+1];

        for(int i=0;i< ThreadRunners.length;i++) {
            ThreadRunners[i] = new Postagger(PosParams, resource);
        }
    }

    @Override
    protected void setCustomInit(SingleCallable runner) {
        ((Postagger) runner).setRestoreMorpheme(PosParams.useRestoreMorpheme);
    }

    /**
     * Changes every runner, replacing the value that setCustomInit copied from PosParams at init.
     */
    public void setRestoreMorpheme(boolean useRestoreMorpheme) {
        for(int i=0;i< ThreadRunners.length;i++) {
            ((Postagger)ThreadRunners[i]).setRestoreMorpheme(useRestoreMorpheme);
        }
    }

    @Override
    public void Close() {
        if(resource !=null) {
	        resource.close();
        }
    }

    @Override
    protected void ModifyResult(Analysis anal) {
	}

    @Override
    protected void ReloadResources() {
        resource.ReloadPreAnalysisDic();
        resource.ReloadUserDic();
    }
}

/*
 * Prepares a SingleRunner the way init would after its licence check. It hands over the settings,
 * runs initialization, numbers each thread runner and applies the custom init to it, then creates
 * the work pool and the result queue. The runner is returned ready for tagging calls.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.Environment;
import com.calmetor.lea.api.common.ResultInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/** Runners as SingleRunner.init sets them up after the licence check, for tests behind it. */
final class RunnerFixture {
	static <T extends SingleRunner> T start(T runner, Environment env) throws Exception {
		runner.MainParams = env;
		runner.initialization();
		for (int i = 0; i < runner.ThreadRunners.length; i++) {
			runner.ThreadRunners[i].setThreadNum(i);
			runner.setCustomInit(runner.ThreadRunners[i]);
		}
		// Both the pool and the queue get one slot fewer than there are runners.
		// newFixedThreadPool and ArrayBlockingQueue both throw IllegalArgumentException when given
		// a size of 0, so the runner needs at least two thread runners.
		runner.workThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(runner.ThreadRunners.length - 1);
		runner.DocumentQueue = new ArrayBlockingQueue<Future<ResultInfo>>(runner.ThreadRunners.length - 1);
		return runner;
	}
}

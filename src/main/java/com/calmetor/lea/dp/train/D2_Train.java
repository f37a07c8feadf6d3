/*
 * Runs SSVM training with the command-line arguments; a failure is printed, not rethrown.
 */
package com.calmetor.lea.dp.train;

import com.calmetor.lea.core.train.ssvm_tool;

public class D2_Train {

	public static void main(String[] args) {
		//SSVM 도구를 이용하여 학습하기
		ssvm_tool runner = new ssvm_tool(args);
		try {
			runner.train();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

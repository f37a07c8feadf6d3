/*
 * Loads a PosTagger from ../data/rsc with EnvPos settings. It then tags each line read from
 * standard input, printing the tagged string and a memory report after each line. Input stops at
 * "exit" in any letter case or at end of input.
 */
package com.calmetor.lea.pos.train;

import com.calmetor.lea.api.PosTagger;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 
 * 4. TEST(테스트용)
 *
 */

public class P4_Test {
	public static void main(String[] args) throws Exception {
		String ResourceDir = "../data/rsc";
		String line = null;
		PosTagger anac = new PosTagger();
		anac.init(ResourceDir, EnvPos.class);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("input>");
		while ((line = in.readLine()) != null) {
			if (line.equalsIgnoreCase("exit"))
				break;
			System.out.println(anac.getTaggedString(line));
			System.out.println(CommonUtil.showMemory());
			System.out.print("input>");
		}
		// Closing after the loop means the tagger stays loaded across every input line.
		anac.close();
	}
}

/*
 * Checks that the NE feature maker gives the same predicate ids as hashing the features in the
 * training file made from the same corpus. Each corpus sentence goes through the POS tagger, and
 * its syllables, spaces and outcome tags are passed to the NE feature maker. The training file
 * holds one line per syllable and an empty line after each sentence. One counter walks that file
 * alongside the corpus, so the two must stay in step.
 */
package com.calmetor.lea.impl.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FeatureMakerTest {
	@Test
	public void runtimePidsAreTheHashesOfTheTrainingFeatures() throws Exception {
		EnvNe env = NeModelFixture.env();
		List<String> corpus = Files.readAllLines(new File(NeModelFixture.CORPUS).toPath(), StandardCharsets.UTF_8);
		List<String> lines = Files.readAllLines(NeModelFixture.trainData(env).toPath(), StandardCharsets.UTF_8);
		// The training file must hold "_CL_" features, which shows the cluster dictionary was used
		// when it was made.
		assertTrue(String.join("\n", lines).contains("_CL_"));

		ssvm runner = new ssvm();
		Postagger pos = new Postagger(env.posParam, PosResourceManager.getinstance(env.posParam));
		pos.setJustRun(true);
		FeatureMaker maker = new FeatureMaker(runner, pos, NeResourceManager.getInstance(env));
		int line = 0;
		for (String tagged : corpus) {
			// The corpus marks entities as <text:TAG>, and the regex keeps only the text, so
			// "<부산:LC>으로" is tagged as "부산으로".
			pos.setSource(tagged.replaceAll("<([^<>]*):[A-Z]+>", "$1"), 0);
			pos.call();
			com.calmetor.lea.impl.pos.FeatureMaker syllables = pos.getFeatureMaker();
			int size = syllables.getFeatureSize();
			IntArrayList[] pids = maker.MakeFeature(syllables.getSyllable(), syllables.getSpace(), pos.getOutCome(), size);
			for (int i = 0; i < size; i++, line++) {
				// Token 0 of a training line is the label; only the tokens after it are hashed,
				// modulo the model's predicate count.
				List<String> features = Arrays.asList(lines.get(line).split(" "));
				List<Integer> expected = new ArrayList<Integer>();
				for (String f : features.subList(1, features.size()))
					expected.add((int) (CommonUtil.hash(f) % runner.n_pred_num));
				List<Integer> actual = new ArrayList<Integer>();
				for (int k = 0; k < pids[i].size(); k++)
					actual.add(pids[i].get(k));
				// Both lists are sorted, so the ids must match as a multiset and their order does
				// not matter.
				Collections.sort(expected);
				Collections.sort(actual);
				assertEquals(lines.get(line), expected, actual);
			}
			// After a sentence's syllables the file must hold an empty line, and line++ steps past
			// it to the next sentence.
			assertEquals("", lines.get(line++));
		}
	}
}

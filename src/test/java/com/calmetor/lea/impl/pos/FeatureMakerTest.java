/*
 * Builds training features for a four-word corpus with MakePosTrainData and the shipped
 * dictionaries. It then checks that the run-time POS feature maker, given the same words as one
 * sentence, produces for each syllable the ids those feature strings hash to. Empty lines are
 * dropped from the feature file, so line i stands for syllable i.
 */
package com.calmetor.lea.impl.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.core.train.dataHandle.MakePosTrainData;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeatureMakerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runtimePidsEqualHashedTrainingFeatures() throws Exception {
		PosResourceManager res = PosResourceManager.getinstance(PosModelFixture.env());
		File corpus = tmp.newFile("corpus.txt");
		File out = new File(tmp.getRoot(), "features.txt");
		Files.write(corpus.toPath(), Arrays.asList("제주도/NNP", "바닷가/NNG 에서/JKB", "물고기/NNG 를/JKO", "잡/VV 았/EP 다/EF ./SF"),
				StandardCharsets.UTF_8);
		new MakePosTrainData().Make(corpus.getPath(), "data/rsc/dic.txt", "data/rsc/ne_dic4pos.txt", out.getPath());
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8))
			if (line.length() > 0)
				lines.add(line);
		// dictionary hits: the whole word 제주도 (NE) and 물고기 before 를, which covers 고기
		assertTrue(lines.get(0).contains(" e3BLC "));
		// Index 11 is 를, the syllable right after 물고기. Syllables count without spaces: 제주도 0-2,
		// 바닷가에서 3-7, 물고기 8-10.
		assertTrue(lines.get(11).contains(" -3-1n"));

		ssvm runner = new ssvm();
		FeatureMaker maker = new FeatureMaker(runner, res);
		// MakeFeature returns the syllable count, here 3+5+4+4 = 16, which must equal the number
		// of non-empty training lines.
		assertEquals(lines.size(), maker.MakeFeature("제주도 바닷가에서 물고기를 잡았다."));
		for (int i = 0; i < lines.size(); i++) {
			List<Integer> expected = new ArrayList<Integer>();
			String[] sp = lines.get(i).split(" ");
			// j starts at 1 because token 0 is the label, not a feature.
			for (int j = 1; j < sp.length; j++)
				expected.add((int) (CommonUtil.hash(sp[j]) % runner.n_pred_num));
			List<Integer> actual = new ArrayList<Integer>();
			IntArrayList feat = maker.getFeature()[i];
			for (int j = 0; j < feat.size(); j++)
				actual.add(feat.get(j));
			// Sorting compares the ids as multisets, since the feature maker need not emit them in
			// file order.
			Collections.sort(expected);
			Collections.sort(actual);
			assertEquals("syllable " + i + ": " + lines.get(i), expected, actual);
		}
	}
}

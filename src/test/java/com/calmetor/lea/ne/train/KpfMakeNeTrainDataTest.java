/*
 * Runs the N1_MakeTrainData command line with KpfMakeNeTrainData as the -mclass on one sentence of
 * angle-bracketed entities, and checks the label column of the output. The model, noun dictionary
 * and NE dictionary paths come from the shared fixture's EnvPos. Empty output lines are skipped,
 * and each remaining line's label is its text before the first space.
 */
package com.calmetor.lea.ne.train;

import static org.junit.Assert.assertEquals;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.impl.ne.NeModelFixture;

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

public class KpfMakeNeTrainDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void n1MapsTrimsAndFiltersTheTagsWithTheKpfClass() throws Exception {
		// the resources N1 shares with the taggers
		EnvPos pos = NeModelFixture.env().posParam;
		File in = tmp.newFile("in.txt");
		File out = new File(tmp.getRoot(), "out.txt");
		Files.write(in.toPath(), Collections.singletonList("<이영희:PS_NAME> <교수:CV_POSITION>는 <서울:LCP_CITY>에서 "
				+ "<새 법:CV_LAW>과 <휴대전화:TMI_MODEL>를 <화학:FD_SCIENCE> 수업에 썼다."), StandardCharsets.UTF_8);

		// The labels expected below show the mapping and filtering: CV_POSITION text comes out OC,
		// CV_LAW text PL and TMI_MODEL text PR, while the LCP_CITY and FD_SCIENCE text ends up O.
		N1_MakeTrainData.main(new String[] { "-mclass", KpfMakeNeTrainData.class.getName(), "-t", "2", "-a", "PS,OC,PL,PR",
				"-p", new File(pos.ResourcePath, pos.ModelName).getPath(), "-d", new File(pos.ResourcePath, pos.NounDicName).getPath(),
				"-pn", new File(pos.ResourcePath, pos.NeDicName).getPath(), "-i", in.getPath(), "-o", out.getPath() });

		List<String> labels = new ArrayList<String>();
		for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty())
				labels.add(line.substring(0, line.indexOf(' ')));
		// There is one label per non-space character, 26 in all. For example 이영희 gives B-PS I-PS
		// I-PS, 새 법 gives B-PL I-PL without a label for the space, and 휴대전화 gives B-PR followed by
		// three I-PR.
		assertEquals(Arrays.asList("B-PS", "I-PS", "I-PS", "B-OC", "I-OC", "O", "O", "O", "O", "O", "B-PL", "I-PL", "O",
				"B-PR", "I-PR", "I-PR", "I-PR", "O", "O", "O", "O", "O", "O", "O", "O", "O"), labels);
	}
}

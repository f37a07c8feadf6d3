/*
 * Writes a two-line training file and a one-line test file in EUC-KR, with features separated by a
 * double space and by a space-tab pair. It runs HashCollisionTest.CheckOrgHashCollisionTest on
 * them with a table size of 999331, then keeps the tab-separated count rows that the report gives
 * for hash_temp.txt.il0 and hash_temp.txt.ls0. The report is read only after close.
 */
package com.calmetor.lea.pos.test.justTest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashCollisionTestTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsOfSpacesAndTabsSeparateFeaturesWithoutEmptyOnes() throws Exception {
		File train = tmp.newFile("train.txt");
		File test = tmp.newFile("test.txt");
		File report = tmp.newFile("report.txt");
		// The leading label column is not a feature, so the three lines give w=가, p=NNG, w=나,
		// p=NNG, w=다 and p=NNG. An empty string counted as a feature would push the totals past
		// six and four.
		Files.write(train.toPath(), Arrays.asList("B-NNG w=가  p=NNG", "I-NNG w=나 p=NNG"), Charset.forName("EUC-KR"));
		Files.write(test.toPath(), Arrays.asList("B-NNG w=다 \tp=NNG"), Charset.forName("EUC-KR"));

		HashCollisionTest runner = new HashCollisionTest();
		runner.init(report);
		runner.CheckOrgHashCollisionTest(train, test, tmp.getRoot(), 999331, false);
		runner.close();

		// file, lines, keys, collisions, pairs, rate: six features, four of them distinct
		List<String> counts = new ArrayList<String>();
		for (String line : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8))
			if (line.startsWith("hash_temp.txt"))
				counts.add(line);
		assertEquals(Arrays.asList("hash_temp.txt.il0\t6\t4\t0\t4\t0.0\t", "hash_temp.txt.ls0\t6\t4\t0\t4\t0.0\t"), counts);
	}
}

/*
 * Runs P1_MakeTrainData on a three-line corpus with tag sets 44, 25 and 16 and checks that only
 * the tag inside each label changes. make writes each run to its own T<set>.txt in the temp
 * folder, using the dictionaries under data/rsc.
 */
package com.calmetor.lea.pos.train;

import static org.junit.Assert.assertEquals;

import com.calmetor.lea.util.TagMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class P1_MakeTrainDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> make(File corpus, String tagSet) throws Exception {
		File out = new File(tmp.getRoot(), "T" + tagSet + ".txt");
		P1_MakeTrainData.main(new String[] { "-t", tagSet, "-d", "data/rsc/dic.txt", "-n", "data/rsc/ne_dic4pos.txt",
				"-i", corpus.getPath(), "-o", out.getPath() });
		return Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void tagSetsMapTheLabelsOnly() throws Exception {
		File corpus = tmp.newFile("corpus.txt");
		// the text after the last sentence end is not written
		Files.write(corpus.toPath(), Arrays.asList("김/NNP 하늘/NNP 이/JKS", "가수/NNG 이/VCP 다/EF ./SF", "맨/XPN 손/NNG"),
				StandardCharsets.UTF_8);
		List<String> t44 = make(corpus, "44");
		// Nine labelled lines give one line per syllable. 김 is B-NNP, 하늘 is B-NNP I-NNP, 이 is
		// B-JKS, 가수 is B-NNG I-NNG, then 이, 다 and . are B-VCP, B-EF and B-SF. A tenth, empty line
		// closes the sentence.
		assertEquals(10, t44.size());
		assertEquals("", t44.get(9));
		assertEquals("[B-NNP, B-NNP, I-NNP, B-JKS, B-NNG, I-NNG, B-VCP, B-EF, B-SF]", labels(t44).toString());

		String[] sets = { "25", "16" };
		List<Map<String, String>> maps = Arrays.asList(TagMap.M44TO25, TagMap.M44TO16);
		for (int s = 0; s < sets.length; s++) {
			List<String> lines = make(corpus, sets[s]);
			assertEquals(t44.size(), lines.size());
			for (int i = 0; i < 9; i++) {
				String line44 = t44.get(i);
				int sp = line44.indexOf(' ');
				// Each line must equal the 44 line with the tag between the two-character B-/I-
				// prefix and the first space replaced through the map. For example, B-NNG followed
				// by its features becomes B- plus the mapped NNG plus the same features.
				assertEquals(line44.substring(0, 2) + maps.get(s).get(line44.substring(2, sp)) + line44.substring(sp),
						lines.get(i));
			}
		}
	}

	/**
	 * Drops the last line, which is the empty sentence end, and takes each remaining line's text
	 * before its first space.
	 */
	private static List<String> labels(List<String> lines) {
		String[] labels = new String[lines.size() - 1];
		for (int i = 0; i < labels.length; i++)
			labels[i] = lines.get(i).substring(0, lines.get(i).indexOf(' '));
		return Arrays.asList(labels);
	}
}

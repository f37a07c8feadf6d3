package com.calmetor.lea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Feeds CoNLLEval.eval files of two tab-separated columns, predicted then gold, after a header
 * line, and checks the report it prints. The eval helper writes the text to a fresh temp file and
 * points System.out at a UTF-8 buffer for the call only. It restores System.out in finally, so a
 * throwing eval does not leave later output captured.
 */
public class CoNLLEvalTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String eval(boolean raw, String outsideTag, String predict) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), predict.getBytes(StandardCharsets.UTF_8));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			new CoNLLEval().eval(false, raw, "\t", outsideTag, f.getPath());
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void countsChunksOfBIlabels() throws Exception {
		// gold chunks: PS[0-1] LC[3] PS[5-6] LC[7]; predicted: PS[0-1] LC[3-4] PS[5] PS[6] LC[7]
		String report = eval(false, null, "# output answer\n"
				+ "B-PS\tB-PS\nI-PS\tI-PS\nO\tO\nB-LC\tB-LC\nI-LC\tO\n\n"
				+ "B-PS\tB-PS\nB-PS\tI-PS\nB-LC\tB-LC\n");
		// Six of the 8 tags agree, with the two misses at tokens 4 and 6, giving 75%. Only PS[0-1]
		// and LC[7] match exactly, so 2 are correct. Precision is 2/5 = 40%, recall is 2/4 = 50%,
		// and FB1 is 2·40·50/90 = 44.44.
		assertTrue(report, report.startsWith(
				"processed 8 tokens with 4 phrases; found: 5 phrases; correct: 2.\n"
				+ "accuracy:  75.00%; precision:  40.00%; recall:  50.00%; FB1:  44.44\n"));
		// For LC, the predicted chunks are LC[3-4] and LC[7] against gold LC[3] and LC[7], so 1 of
		// 2 is correct either way. The trailing number is the found count.
		assertTrue(report, report.contains("               LC: precision:  50.00%; recall:  50.00%; FB1:  50.00  2\n"));
		// For PS, 1 of the 3 predicted chunks is correct against 2 gold chunks, giving 33.33% and
		// 50%, so FB1 is 40.
		assertTrue(report, report.contains("               PS: precision:  33.33%; recall:  50.00%; FB1:  40.00  3\n"));
	}

	@Test
	public void rawModeMakesEachLineItsOwnChunk() throws Exception {
		// In raw mode with the outside tag set to CUSTOM, every line counts as a phrase: 4 found,
		// 4 gold, and 3 whose two columns agree.
		String report = eval(true, "CUSTOM", "# output answer\nPOS\tPOS\nPOS\tPOS\nNEG\tPOS\nNEG\tNEG\n");
		assertTrue(report, report.startsWith(
				"processed 4 tokens with 4 phrases; found: 4 phrases; correct: 3.\n"
				+ "accuracy:  75.00%; precision:  75.00%; recall:  75.00%; FB1:  75.00\n"));
	}
}

package com.calmetor.lea.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.train.dataHandle.MakeDParserTrainData;
import com.calmetor.lea.core.train.ssvm_tool;

/**
 * Builds dependency training data from the Sejong file, trains an ssvm_tool model into the temp
 * folder, and runs EvalforDp.eval on one four-word sentence. It then checks the printed parse of
 * word 3 and the UAS and LAS scores. resetResources clears DpResourceManager's static instance by
 * reflection before data making, before evaluation and after the test, so each stage builds its
 * resources from its own arguments.
 */
public class EvalforDpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** DpResourceManager keeps the first env it is given. */
	@After
	public void resetResources() throws Exception {
		Field f = DpResourceManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void scoresTheParsesAgainstTheGoldColumns() throws Exception {
		File feature = tmp.newFile("dp.txt");
		// Clears any instance left by an earlier test before the data is made.
		resetResources();
		new MakeDParserTrainData(true, false).MakeTrainData("data/train/train_data/DP/sejong.ppos2.train.data2.txt",
				null, null, null, null, feature.getPath());
		new ssvm_tool(new String[] { "--pegasos", "--owps_format", "--hash=10007", "-c", "100", "-i", "10", "-noshuffle", "-m",
				new File(tmp.getRoot(), "dp.bin").getPath(), feature.getPath() }).train();
		resetResources();

		// A sentence of the training part, which the model parses right, with word 2's gold label
		// and word 3's gold head changed: 3 of 4 heads and 2 of 4 labelled arcs agree.
		File test = tmp.newFile("test.txt");
		// The columns are word index, gold head, gold label, word and morphemes. Word 2 loses only
		// its label and word 3 only its head, so words 1 and 4 keep both: 3/4 heads and 2/4
		// labelled arcs give 75.0 and 50.0.
		Files.write(test.toPath(), ("1\t4\tNP_AJT\t오늘은\t오늘/NNG|은/JX\n2\t4\tNP_OBJ\t날씨가\t날씨/NNG|가/JKS\n"
				+ "3\t2\tAP\t매우\t매우/MAG\n4\t0\tVP\t좋다.\t좋/VA|다/EF|./SF\n\n").getBytes(StandardCharsets.UTF_8));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The report goes to standard output, so it is captured here. System.out is restored in
		// finally even if eval throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			new EvalforDp().eval(test.getPath(), tmp.getRoot().getPath(), null, null, null, null, "dp.bin");
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(buf.toString("UTF-8").split("\\R"));
		// The parse line for word 3 gives head 4, where the gold head is 2, with the label AP.
		assertTrue(lines.toString(), lines.contains("3 매우/MAG _ 4 AP"));
		assertTrue(lines.toString(), lines.contains("UAS=75.0"));
		assertTrue(lines.toString(), lines.contains("LAS=50.0"));
	}
}

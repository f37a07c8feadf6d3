/*
 * Runs depparser_arc_eager_reverse in a child JVM on a CoNLL test file with an inserted line of
 * one space. The run must print an error, skip the sentence after that line, score the rest and
 * exit with 0. The child's working folder lies beside a data/tempdp copy that holds the shipped
 * dictionaries, the fixture's parser model and the edited test file.
 */
package com.calmetor.lea.dparser.test.justTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.impl.dp.DpModelFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class depparser_arc_eager_reverseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** main reads ../data/tempdp, so it runs in its own JVM from a folder beside a copy of it. */
	@Test
	public void aLineOfSpacesIsReportedAndTheRunGoesOn() throws Exception {
		// newFolder with two names creates nested folders, so from the work folder ../data/tempdp
		// resolves to this one.
		Path tempdp = tmp.newFolder("data", "tempdp").toPath();
		for (String name : new String[] { "cluster.korean.txt", "bigram.korean.freq.txt", "embedding.txt" })
			Files.copy(Paths.get("data/tempdp", name), tempdp.resolve(name));
		Files.copy(Paths.get(DpModelFixture.env().ModelName), tempdp.resolve("DP_MODEL_linux.bin"));
		List<String> conll = Files.readAllLines(Paths.get("data/tempdp/sejong.ppos.test.conll"), StandardCharsets.UTF_8);
		// Index 5 makes the space line the sixth line of the CoNLL file.
		conll.add(5, " ");
		Files.write(tempdp.resolve("sejong.ppos.test.conll"), conll, StandardCharsets.UTF_8);

		File out = tmp.newFile("out.txt");
		// The child uses this test's Java and class path, and its error stream is merged into
		// out.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				depparser_arc_eager_reverse.class.getName()).directory(tmp.newFolder("work")).redirectErrorStream(true)
				.redirectOutput(out).start();
		// The child must exit with code 0, which means the bad line did not stop the run.
		assertEquals(0, p.waitFor());

		// the second sentence (4 words) follows the line of spaces and is skipped; 21 words are scored
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		// The lines are matched whole, and the full list is the failure message.
		assertTrue(lines.toString(), lines.contains("Error(main): ") && lines.contains("skip") && lines.contains("all:21"));
	}
}

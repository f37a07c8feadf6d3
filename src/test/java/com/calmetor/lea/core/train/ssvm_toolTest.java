/*
 * Tests training modes of ssvm_tool and the data and prediction code behind them. Each test trains
 * a model from small files in a temporary folder, then reads it back through ModelManager or loads
 * it into a trainer for prediction. Domain training must keep the prior weights of features it
 * never sees, and latent training must recover each sentence's label. File-backed training data
 * must keep every sentence across mixed writes and reads, and a test label never seen in training
 * must be counted as wrong.
 */
package com.calmetor.lea.core.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calmetor.lea.core.resource.ModelInfo;
import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.core.train.dataHandle.FileBaseTrainData;
import com.calmetor.lea.util.data.Syllable;

public class ssvm_toolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes UTF-8 text to a new temporary file and returns its path. newFile throws if the same
	 * name was already used in this test.
	 */
	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/**
	 * Only builds a path inside the temporary folder and creates no file; it is used for files the
	 * tool writes.
	 */
	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private static ModelInfo load(String model) throws Exception {
		ModelManager manager = new ModelManager();
		manager.load_bin(model);
		return manager.getModel();
	}

	@Test
	public void domainTrainingStartsFromThePriorWeights() throws Exception {
		String prior = write("prior.txt", "A w=a\nB w=b\n\nB w=b\nA w=a\nA w=a\n\n");
		// One-item sentences: the domain training touches no transition.
		String domain = write("domain.txt", "C w=q\n\nA w=a\n\nC w=q\n\n");
		// The prior model has 2 outcomes, A and B, hashed into 101 feature slots.
		new ssvm_tool(new String[] { "--pegasos", "--hash=101", "-c", "100", "-i", "10", "--buf=2", "-m",
				path("prior.bin"), prior }).train();
		new ssvm_tool(new String[] { "--domain", "--source=" + path("prior.bin"), "--pegasos", "-c", "1", "-i", "3",
				"--buf=2", "-m", path("domain.bin"), domain, domain }).train();

		ModelInfo p = load(path("prior.bin"));
		ModelInfo d = load(path("domain.bin"));
		// C appears only in the domain data, so the domain model has 3 outcomes.
		assertEquals(3, d.n_outcome);
		ssvm ids = new ssvm();
		// This ssvm serves only to compute the same hashed ids, modulo 101, that the tool used.
		ids.n_pred_num = 101;
		// w=b is not in the domain data: its weights stay those of the prior model.
		int b = ids.make_pid("w=b");
		for (int o = 0; o < 2; o++) {
			// Weights sit at feature id times outcome count plus outcome. The same feature is
			// therefore at b*2+o in the prior model and at b*3+o in the domain model.
			float w = p.getweight(b * 2 + o);
			assertNotEquals(0f, w, 0f);
			// The tolerance is relative: one part in ten thousand of the weight.
			assertEquals(w, d.getweight(b * 3 + o), 1e-4f * Math.abs(w));
		}
		// So does the transition from A to A, kept after the feature weights.
		float e = p.getweight(101 * 2);
		assertNotEquals(0f, e, 0f);
		assertEquals(e, d.getweight(101 * 3), 1e-4f * Math.abs(e));
		// The new feature w=q must have a nonzero weight for C, which is outcome 2.
		assertNotEquals(0f, d.getweight(ids.make_pid("w=q") * 3 + 2), 0f);
	}

	/**
	 * Builds a one-item sentence whose only Syllable has the given outcome, which is enough to
	 * tell the sentences apart.
	 */
	private static ArrayList<Syllable> sentence(int outcome) {
		ArrayList<Syllable> sent = new ArrayList<Syllable>();
		sent.add(new Syllable());
		sent.get(0).outcome = outcome;
		return sent;
	}

	@Test
	public void fileBaseDataKeepsEarlierSentencesWhenAddingAfterARead() throws Exception {
		FileBaseTrainData data = new FileBaseTrainData(new File(path("data.dat")));
		data.set(sentence(1));
		data.set(sentence(2));
		// A read falls between the writes, and the third set must neither overwrite nor lose the
		// first two sentences.
		data.get(0);
		data.set(sentence(3));
		for (int i = 0; i < 3; i++)
			assertEquals(i + 1, data.get(i).get(0).outcome);
	}

	@Test
	public void latentTrainingFindsTheSentenceLabel() throws Exception {
		// Each block is one sentence; only one line in it carries the word that decides its label.
		String data = write("latent.txt", "POS n=0\nPOS s=good\n\nNEG s=bad\nNEG n=0\n\n"
				+ "NEG n=0\nNEG s=bad\n\nPOS s=good\nPOS n=0\n\nPOS n=0\nPOS s=good\n\nNEG n=0\nNEG s=bad\n\n");
		new ssvm_tool(new String[] { "--latent", "-c", "100", "--hash=101", "--buf=2", "-i", "20", "-m",
				path("latent.bin"), data, data }).train();
		new ssvm_tool(new String[] { "--latent", "-p", "-m", path("latent.bin"), data, "-o", path("out.txt") })
				.train();

		List<String> lines = Files.readAllLines(new File(path("out.txt")).toPath(), StandardCharsets.UTF_8);
		// The file must have seven lines: a first line that the loop skips, then one line per
		// sentence for the six sentences.
		assertEquals(7, lines.size());
		for (String line : lines.subList(1, lines.size())) {
			String[] sp = line.split("\t");
			// On each line the first two columns must agree, and the line itself is the failure
			// message.
			assertEquals(line, sp[1], sp[0]);
		}

		latent_ssvm_train svm = new latent_ssvm_train();
		svm.load_bin(path("latent.bin"));
		// Read in memory: the unseen label NEU gets the id one past the last outcome.
		svm.load_test_event(write("neu.txt", "NEU s=good\nNEU n=0\n\n"), false);
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		// The expected return is 0, because the only sentence carries a label the model never saw.
		assertEquals(0, svm.predict(writer));
		writer.close();
		// The output must hold a line with POS, then **UNK** where the unseen label would be, then
		// 0 and 2.
		assertTrue(out.toString(), out.toString().contains("\nPOS\t**UNK**\t0\t2\t"));
	}

	@Test
	public void predictCountsATestLabelUnseenInTrainingAsWrong() throws Exception {
		// Two one-item lines with no blank line between them, read in owps format.
		String train = write("owps.txt", "A w=a\nB w=b\n");
		new ssvm_tool(new String[] { "--pegasos", "--owps_format", "--hash=101", "-c", "100", "-i", "5", "-m",
				path("owps.bin"), train }).train();
		ssvm_train svm = new ssvm_train();
		svm.owps_format = true;
		// owps_format is set by hand on this trainer, as the tool's flag set it for training.
		svm.load_bin(path("owps.bin"));
		// Read in memory: the unseen label C gets the id one past the last outcome.
		svm.load_test_event(write("test.txt", "A w=a\nC w=a\n"), false);
		// Predictions this small take under a millisecond: the tokens per msec divide by no 0.
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		assertEquals(1, svm.predict_owps(writer));
		writer.close();
		// Both items are predicted A. The second line shows **UNK** where the unseen label C would
		// be.
		assertEquals("A\tA\nA\t**UNK**\n", out.toString());
		// A second test file with one A item goes through predict instead of predict_owps and must
		// return 1.
		svm.load_test_event(write("test2.txt", "A w=a\n"), false);
		assertEquals(1, svm.predict(new BufferedWriter(new StringWriter())));
	}
}

/*
 * Tests the structured SVM tagger as a whole and in parts. A toy labelling task, in which one
 * letter's label depends on the previous label, is trained with ssvm_tool and predicted from the
 * command line. It is then tagged again in code through ModelManager and eval, and both results
 * must equal the gold labels. Viterbi decoding is checked against brute force over every label
 * path, with beam 1 matching a greedy decoder. Binary save and load must keep weights, hashing,
 * Korean names and parameter lists.
 */
package com.calmetor.lea.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calmetor.lea.core.resource.ModelInfo;
import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.core.train.ssvm_train;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;
import com.calmetor.lea.util.data.Syllable;
import com.calmetor.lea.util.data.pair;
import com.calmetor.lea.util.data.uDouble;

public class ssvmTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 'a' is A, 'b' is B; 'z' is C after A or C, else B, so it needs the previous label.
	private static final String[] SENTENCES = { "azzb", "bzaz", "zaz", "bzz", "abz", "zza", "azbz", "baz", "zbazz",
			"az", "bz", "zab" };

	/**
	 * A worked example with "zaz": the first z has no previous label, so it is B; a is A; the last
	 * z follows A, so it is C. The result is B A C.
	 */
	private static String[] gold(String words) {
		String[] label = new String[words.length()];
		for (int i = 0; i < label.length; i++) {
			char w = words.charAt(i);
			String prev = (i == 0 ? "" : label[i - 1]);
			label[i] = w == 'a' ? "A" : w == 'b' ? "B" : (prev.equals("A") || prev.equals("C")) ? "C" : "B";
		}
		return label;
	}

	@Test
	public void trainPredictAndTagGiveTheGoldLabels() throws Exception {
		StringBuilder data = new StringBuilder();
		List<String> goldLines = new ArrayList<String>();
		for (String s : SENTENCES) {
			String[] label = gold(s);
			for (int i = 0; i < label.length; i++) {
				// Each line holds the label, then the features w=<letter> and bias. A blank line
				// ends a sentence.
				data.append(label[i]).append(" w=").append(s.charAt(i)).append(" bias\n");
				goldLines.add(label[i]);
			}
			data.append("\n");
		}
		File train = tmp.newFile("train.txt");
		Files.write(train.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		String model = new File(tmp.getRoot(), "model.bin").getPath();
		String out = new File(tmp.getRoot(), "out.txt").getPath();

		// Training uses Pegasos with 1009 hashed feature slots, cost 1000 and 30 iterations, and
		// writes a binary model.
		new ssvm_tool(new String[] { "--pegasos", "--hash=1009", "-c", "1000", "-i", "30", "--buf=5", "-m", model,
				train.getPath() }).train();
		// -p switches the same tool to prediction, which tags the training file with the model
		// into the output file.
		new ssvm_tool(new String[] { "-p", "-m", model, train.getPath(), "-o", out }).train();

		List<String> predicted = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(out).toPath(), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with # are skipped. On every other line the first two
			// tab-separated columns must agree, and the first column is collected.
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] sp = line.split("\t");
			assertEquals(sp[1], sp[0]);
			predicted.add(sp[0]);
		}
		// The predictions must match the gold labels one for one, across all sentences in order.
		assertEquals(goldLines, predicted);

		ModelManager manager = new ModelManager();
		manager.load_bin(model);
		ssvm tagger = new ssvm();
		tagger.loadModel(manager);
		// Beam 0 is used here; in the Viterbi test below, beam 0 yields the exact best path.
		tagger.set_beam(0);
		final int wPrefix = CommonUtil.PreHash("w=");
		final int biPrefix = CommonUtil.PreHash("bi");
		List<String> tagged = new ArrayList<String>();
		for (String s : SENTENCES) {
			// The array has one slot more than the sentence, and eval is given the real length
			// separately.
			IntArrayList[] feature = new IntArrayList[s.length() + 1];
			for (int i = 0; i < s.length(); i++) {
				feature[i] = new IntArrayList(2);
				feature[i].add(tagger.make_pid(wPrefix, s.charAt(i), (char) 0));
				feature[i].add(tagger.make_pid(biPrefix, "a", "s"));
			}
			// The taggers pass reused arrays longer than size: the null slot past it is not read.
			tagger.eval(feature, s.length(), tagged);
		}
		// Features built in code must give the same labels as the command-line prediction.
		assertEquals(predicted, tagged);
	}

	/**
	 * Scores label path y as the first item's own score, plus, for each later item, the transition
	 * from the previous label and that item's own score. r holds n scores per item, and m is n by
	 * n, indexed previous*n+current. For example, with n=3 and y={2,0} the score is
	 * r[2]+m[6]+r[3].
	 */
	private static double pathScore(double[] r, double[] m, int n, int[] y) {
		double s = r[y[0]];
		for (int i = 1; i < y.length; i++)
			s += m[n * y[i - 1] + y[i]] + r[n * i + y[i]];
		return s;
	}

	@Test
	public void viterbiFindsTheBruteForceBestAndBeamOneIsGreedy() {
		final int n = 3, size = 4;
		ssvm model = new ssvm();
		model.n_outcome = n;
		Random rnd = new Random(1);
		model.m_vec = new double[n * n];
		for (int k = 0; k < n * n; k++)
			model.m_vec[k] = rnd.nextGaussian() * 2;
		// r has room for one item more than the sentence, and that extra room stays zero; only the
		// first size*n scores are random.
		double[] r = new double[(size + 1) * n];
		for (int k = 0; k < size * n; k++)
			r[k] = rnd.nextGaussian();
		List<Syllable> sent = new ArrayList<Syllable>();
		for (int i = 0; i < size; i++)
			sent.add(new Syllable());

		int[] best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		// 81 is 3 to the power 4, the number of paths of 4 items over 3 labels. The code is read
		// as base-3 digits, lowest first, so code 11 gives {2,0,1,0}.
		for (int code = 0; code < 81; code++) {
			int[] y = { code % 3, code / 3 % 3, code / 9 % 3, code / 27 };
			double s = pathScore(r, model.m_vec, n, y);
			// The comparison is strict, so among tied paths the first one found is kept.
			if (s > bestScore) {
				bestScore = s;
				best = y;
			}
		}
		// At each item the greedy decoder takes the label with the best own score plus the
		// transition from the greedy label before it. It starts from label 0 and changes only on a
		// strictly better score.
		int[] greedy = new int[size];
		for (int i = 0; i < size; i++)
			for (int j = 1; j < n; j++) {
				double sj = r[n * i + j] + (i > 0 ? model.m_vec[n * greedy[i - 1] + j] : 0);
				double sg = r[n * i + greedy[i]] + (i > 0 ? model.m_vec[n * greedy[i - 1] + greedy[i]] : 0);
				if (sj > sg) greedy[i] = j;
			}
		// The seed must make greedy and exact decoding differ; otherwise the beam 1 check below
		// would prove nothing.
		assertNotEquals(Arrays.toString(best), Arrays.toString(greedy));

		// Beam 0 and a beam as wide as the label count must both give the exact best path and its
		// score.
		for (int beam : new int[] { 0, n }) {
			model.set_beam(beam);
			uDouble prob = new uDouble(0);
			assertArrayEquals(best, model.viterbi(r, sent, prob));
			assertEquals(bestScore, prob.value, 1e-9);
		}
		// With beam 1 the result must equal the greedy path and its score.
		model.set_beam(1);
		uDouble prob = new uDouble(0);
		assertArrayEquals(greedy, model.viterbi(r, sent, prob));
		assertEquals(pathScore(r, model.m_vec, n, greedy), prob.value, 1e-9);
	}

	@Test
	public void saveAndLoadKeepTheWeights() throws Exception {
		// The test runs once with hash_feature 1 and once with 2, and each run seeds its own
		// random weights.
		for (int hash : new int[] { 1, 2 }) {
			ssvm_train t = new ssvm_train();
			t.hash_feature = hash;
			t.n_pred_num = 5;
			for (String o : new String[] { "X", "Y" }) {
				t.outcome_map.put(o, t.outcome_vec.size());
				t.outcome_vec.add(o);
			}
			t.n_outcome = 2;
			t.add_edge();
			Random rnd = new Random(hash);
			// Steps of 1 or 2 leave some weights at zero, and the loaded array must still match
			// the saved one entry for entry.
			for (int i = 0; i < t.n_theta; i += 1 + rnd.nextInt(2))
				t.theta[i] = (float) rnd.nextGaussian();
			String file = new File(tmp.getRoot(), "m" + hash + ".bin").getPath();
			t.save_bin(file);

			ssvm loaded = new ssvm();
			loaded.load_bin(file);
			assertEquals(hash, loaded.hash_feature);
			assertEquals(Arrays.asList("X", "Y"), loaded.outcome_vec);
			assertArrayEquals(t.theta, loaded.theta, 0f);
			// With 5 predicates and 2 outcomes the feature weights fill theta 0 to 9. The 2 by 2
			// transition weights at 10 to 13 must load as m_vec.
			for (int k = 0; k < 4; k++)
				assertEquals(t.theta[10 + k], loaded.m_vec[k], 0.0);
		}
	}

	@Test
	public void saveAndLoadKeepKoreanNamesAndEveryParameterList() throws Exception {
		ModelInfo info = new ModelInfo();
		info.hash_feature = 0;
		info.n_pred_num = 2;
		// The Korean names check that the binary format keeps non-ASCII text intact.
		info.pred_vec = Arrays.asList("w=사과", "w=학교");
		info.outcome_vec = Arrays.asList("긍정", "부정");
		info.support_feature = true;
		info.params = new ArrayList<List<pair<Short, Integer>>>();
		info.params.add(Arrays.asList(new pair<Short, Integer>((short) 0, 0), new pair<Short, Integer>((short) 1, 1)));
		info.params.add(Arrays.asList(new pair<Short, Integer>((short) 1, 2)));
		info.initTheta(new float[] { 1, 2, 3, 4, 5, 6, 7 }, null, null);
		String file = new File(tmp.getRoot(), "names.bin").getPath();
		ModelManager.save_bin(info, file);

		ModelManager manager = new ModelManager();
		manager.load_bin(file);
		ModelInfo loaded = manager.getModel();
		assertEquals(info.outcome_vec, loaded.outcome_vec);
		// On load, pred_map gives each predicate name its position in pred_vec, so the second name
		// maps to 1.
		assertEquals(Integer.valueOf(1), loaded.pred_map.get("w=학교"));
		assertEquals("[[0:0, 1:1], [1:2]]", loaded.params.toString());
		assertArrayEquals(info.getTheta(), loaded.getTheta(), 0f);
	}
}

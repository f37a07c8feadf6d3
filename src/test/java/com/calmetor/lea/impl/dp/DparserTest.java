/*
 * Tests Dparser with the model that DpModelFixture trains. The tests cover parsing a corpus
 * sentence, taking dependency text from restored words, merging StringFeatures, matching the
 * feature ids from D1's data maker against the parser's own, and reading two corpus formats alike.
 * The DpResourceManager singleton is reset before it is built with this class's settings and again
 * after the class, so that other classes get their own.
 */
package com.calmetor.lea.impl.dp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.util.Tag.Dependency;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Word;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.core.train.dataHandle.MakeDParserTrainData;
import com.calmetor.lea.impl.pos.PosModelFixture;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;

/**
 * A parser model made by D1's data maker and the trainer from the shipped corpus, used behind
 * the licence check.
 */
public class DparserTest {
	/**
	 * As a ClassRule, one temporary folder serves the whole class, and JUnit requires the field to
	 * be static.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static EnvParser env;
	private static DpResourceManager manager;

	@BeforeClass
	public static void setUp() throws Exception {
		env = DpModelFixture.env();
		// env() resets the singleton itself, but it is reset again so that getInstance below takes
		// this env whatever ran before.
		DpModelFixture.reset();
		manager = DpResourceManager.getInstance(env);
	}

	@AfterClass
	public static void release() throws Exception {
		DpModelFixture.reset();
	}

	@Test
	public void parsesACorpusSentenceWithTheGoldHeads() throws Exception {
		EnvPos pos = PosModelFixture.env();
		// The parser gets its own POS tagger, so it can start from raw text.
		Dparser parser = new Dparser(env, manager, new Postagger(pos, PosResourceManager.getinstance(pos)));

		parser.setSource("우리는 도서관에서 책을 읽었다.", 0);
		List<String> got = new ArrayList<String>();
		// Each dependency is flattened to id, text, head and label so that one list comparison
		// checks them all.
		for (Dependency d : parser.call().getResult().dependency)
			got.add(d.id + " " + d.text + " " + d.head + " " + d.label);

		// Ids and heads count the words from 0; the root word's head is -1.
		assertEquals(Arrays.asList("0 우리는 3 NP_SBJ", "1 도서관에서 3 NP_AJT", "2 책을 3 NP_OBJ", "3 읽었다. -1 VP"), got);
	}

	@Test
	public void takesTheDependencyTextFromTheWordsItParses() throws Exception {
		// two plain words, four restored ones: the parser reads the restored words
		Sentence sent = new Sentence();
		sent.word.add(new Word("이책은", "이/MM 책/NNG 은/JX"));
		sent.word.add(new Word("정말재미있다.", "정말/MAG 재미있/VA 다/EF ./SF"));
		String[] words = { "이", "이/MM", "책은", "책/NNG 은/JX", "정말", "정말/MAG", "재미있다.", "재미있/VA 다/EF ./SF" };
		// The pairs from words become four restored words, each a text and its tags, for the two
		// plain words.
		for (int i = 0; i < words.length; i += 2)
			sent.word_r.add(new Word(words[i], words[i + 1]));
		// No POS tagger is given, since the sentence is already tagged.
		Dparser parser = new Dparser(env, manager, null);
		List<String[]> dep_list = new ArrayList<String[]>();
		List<String[]> buffer = new ArrayList<String[]>();
		List<String> got = new ArrayList<String>();
		// MakeDefList fills dep_list and buffer from the sentence, and call parses with them. The
		// expected texts are those of the restored words.
		for (Dependency d : parser.call(parser.MakeDefList(sent, dep_list, buffer), dep_list, buffer).getResult().dependency)
			got.add(d.id + " " + d.text);
		assertEquals(Arrays.asList("0 이", "1 책은", "2 정말", "3 재미있다."), got);
	}

	@Test
	public void stringFeaturesReadAndMergedTwiceStayAsAdded() {
		StringFeature one = new StringFeature();
		one.add("S0f=책");
		StringFeature all = new StringFeature();
		all.addAll(one);
		all.addAll(one);
		// Adding the same feature set twice keeps both copies, and an empty string comes before
		// them. The second getFeature call must return the same array, so reading leaves the list
		// unchanged.
		assertArrayEquals(new String[] { "", "S0f=책", "S0f=책" }, all.getFeature());
		assertArrayEquals(new String[] { "", "S0f=책", "S0f=책" }, all.getFeature());
	}

	@Test
	public void trainingFeaturesHashToTheParsersPids() throws Exception {
		// Each row has five tab fields: word id, head id, label, text and morphemes joined by |.
		// Ids start at 1, and head 0 marks the root.
		String[] corpus = { "1\t2\tDP\t이\t이/MM", "2\t4\tNP_SBJ\t책은\t책/NNG|은/JX", "3\t4\tAP\t정말\t정말/MAG",
				"4\t0\tVP\t재미있다.\t재미있/VA|다/EF|./SF" };
		File source = tmp.newFile("one.txt");
		Files.write(source.toPath(), (String.join("\n", corpus) + "\n\n").getBytes(StandardCharsets.UTF_8));
		File feature = tmp.newFile("one.feature.txt");
		new MakeDParserTrainData(true, false).MakeTrainData(source.getPath(), DpModelFixture.CLUSTER,
				DpModelFixture.NGRAM, null, null, feature.getPath());

		// The parser's rows come from the tagged words, as they do after POS tagging.
		Sentence sent = new Sentence();
		for (String row : corpus) {
			String[] sp = row.split("\t");
			sent.word.add(new Word(sp[3], sp[4].replace('|', ' ')));
		}
		Dparser parser = new Dparser(env, manager, null);
		List<String[]> dep_list = new ArrayList<String[]>();
		List<String[]> buffer = new ArrayList<String[]>();
		parser.MakeDefList(sent, dep_list, buffer);
		// The stack starts with the ROOT entry only, while the buffer holds every word.
		List<String[]> stack = new ArrayList<String[]>(Arrays.asList(new String[][] { FeatureMaker.ROOT }));
		List<String[]> arc = new ArrayList<String[]>();

		// The model is loaded for its n_pred_num, the modulus used below to check ids.
		ssvm model = new ssvm();
		model.loadModel(manager.getModel());
		FeatureMaker fm = new FeatureMaker(model, manager.getClusterDic(), manager.getNgramDic(),
				manager.getEmbeddingDic(), manager.getSemDic());

		// Each row of D1 is a gold transition and the features of the state before it; the
		// parser's state follows the same transitions.
		int states = 0;
		for (String line : Files.readAllLines(feature.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// A D1 row is the transition name followed by its feature strings, split on spaces.
			String[] sp = line.split(" ");
			IntArrayList pids = fm.make_feature(false, dep_list, stack, buffer, arc).getPid();
			// The parser must produce as many ids as D1 lists features. Each id must equal the
			// hash of D1's feature text modulo n_pred_num, in the same order.
			assertEquals(line, sp.length - 1, pids.size());
			for (int k = 1; k < sp.length; k++)
				assertEquals(sp[k], (int) (CommonUtil.hash(sp[k]) % model.n_pred_num), pids.get(k - 1));

			// Only the gold transition moves the state. Right-Arc moves the buffer front onto the
			// stack and records an arc from the stack top, with the label after the 10-character
			// prefix. Reduce pops the stack.
			String[] S = stack.get(stack.size() - 1);
			String[] B = buffer.get(0);
			if (sp[0].startsWith("Right-Arc:")) {
				stack.add(buffer.remove(0));
				arc.add(new String[] { S[0], sp[0].substring(10), B[0] });
			} else if (sp[0].equals("Reduce")) {
				stack.remove(stack.size() - 1);
			} else {
				// Any other transition fails the test, so this sentence must parse with these two
				// only.
				throw new AssertionError("unexpected transition " + sp[0]);
			}
			states++;
		}
		// Requiring at least five checked states stops the loop from passing on an empty or
		// near-empty file.
		assertTrue(states >= 5);
	}

	/**
	 * Writes the corpus to a new uniquely named temporary file, runs D1's data maker on it with
	 * the shipped cluster and n-gram dictionaries, and returns the feature lines.
	 */
	private static List<String> d1(String corpus) throws Exception {
		File source = tmp.newFile();
		Files.write(source.toPath(), corpus.getBytes(StandardCharsets.UTF_8));
		File feature = tmp.newFile();
		new MakeDParserTrainData(true, false).MakeTrainData(source.getPath(), DpModelFixture.CLUSTER,
				DpModelFixture.NGRAM, null, null, feature.getPath());
		return Files.readAllLines(feature.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void d1ReadsTheTenFieldFormatLikeTheFiveFieldOne() throws Exception {
		List<String> five = d1("1\t3\tNP_SBJ\t철수가\t철수/NNP|가/JKS\n2\t3\tNP_OBJ\t책을\t책/NNG|을/JKO\n"
				+ "3\t0\tVP\t읽는다\t읽/VV|는다/EF\n\n");
		// id form lemma gpos pos split_form split_lemma split_pos head label; with two morphemes a
		// word's FORM2, which this format lacks, is "_"
		List<String> ten = d1("1\t철수/NNP\t가/JKS\tNNP\tJKS\t_\t_\tNNP|JKS\t3\tNP_SBJ\n"
				+ "2\t책/NNG\t을/JKO\tNNG\tJKO\t_\t_\tNNG|JKO\t3\tNP_OBJ\n3\t읽/VV\t는다/EF\tVV\tEF\t_\t_\tVV|EF\t0\tVP\n\n");
		// More than three lines are required, so that the two lists cannot be equal just by both
		// being nearly empty.
		assertTrue(five.size() > 3);
		// The two formats must give the same feature lines, one for one.
		assertEquals(five, ten);
	}
}

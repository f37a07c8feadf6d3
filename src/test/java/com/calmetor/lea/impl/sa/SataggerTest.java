/*
 * Checks the sentiment tagger in two modes: model mode runs over the dependency parser, and rule
 * mode over the POS tagger alone. It also checks the negation rule, that SA1 and SD1 read the
 * dictionaries passed to them, and that run-time features hash to the same ids as the lines of the
 * training files. setUp takes the fixture's envs and feature files, then resets the DP and SA
 * managers so the next getInstance takes this class's envs. release resets them again so a later
 * class can install its own.
 */
package com.calmetor.lea.impl.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.dp.DpModelFixture;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.sa.train.SA1_MakeTrainData;
import com.calmetor.lea.sa.train.SD1_MakeTrainData;
import com.calmetor.lea.util.CommonUtil;

/**
 * Sentiment and detection models made by SA1/SA2 and SD1/SD2 from the shipped data, used behind the
 * licence check with a parser model made from the shipped DP corpus.
 */
public class SataggerTest {
	private static final String RSC = SaModelFixture.RSC;
	private static final String SENTIDIC = SaModelFixture.SENTIDIC;
	private static final String SA_TRAIN = SaModelFixture.SA_TRAIN;
	private static final String SD_TRAIN = SaModelFixture.SD_TRAIN;

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static EnvPos pos;
	private static EnvParser dp;
	private static EnvSa sa;
	private static DpResourceManager dpResource;
	private static SaResourceManager saResource;
	private static String saFeature, sdFeature;

	@BeforeClass
	public static void setUp() throws Exception {
		// The first call to the fixture trains both models; later calls only return fresh settings
		// pointing at them.
		sa = SaModelFixture.env();
		dp = sa.parserParam;
		pos = sa.posParam;
		// Both feature paths come from the fixture's folder; getting them also makes sure the
		// models exist.
		saFeature = SaModelFixture.saFeature().getPath();
		sdFeature = SaModelFixture.sdFeature().getPath();
		// The managers keep the first env they got, so they are cleared before being created with
		// this class's envs.
		DpModelFixture.reset();
		SaModelFixture.reset();
		dpResource = DpResourceManager.getInstance(dp);
		saResource = SaResourceManager.getInstance(sa);
	}

	@AfterClass
	public static void release() throws Exception {
		DpModelFixture.reset();
		SaModelFixture.reset();
	}

	private static Postagger postagger() throws Exception {
		return new Postagger(pos, PosResourceManager.getinstance(pos));
	}

	private static Sentence tag(Satagger tagger, String text) throws Exception {
		tagger.setSource(text, 0);
		return tagger.call().getResult();
	}

	@Test
	public void modelModeGivesTheTrainedPolarityWithAspects() throws Exception {
		Satagger tagger = new Satagger(sa, saResource, new Dparser(dp, dpResource, postagger()));

		// Each head votes; with two words only one word can be a head, whatever the parse.
		Sentence good = tag(tagger, "서비스가 최고였다.");
		// A polarity of 1 means a positive sentence and -1 a negative one; the aspect must carry
		// an opinion.
		assertEquals(1, good.sa.polarity);
		assertFalse(good.sa.aspects.isEmpty());
		assertNotNull(good.sa.aspects.get(0).opinion);

		Sentence bad = tag(tagger, "서비스가 최악이었다.");
		assertEquals(-1, bad.sa.polarity);
		assertFalse(bad.sa.aspects.isEmpty());
	}

	@Test
	public void theDetectionModelStopsANeutralSentence() throws Exception {
		Satagger tagger = new Satagger(sa, saResource, new Dparser(dp, dpResource, postagger()));

		Sentence neutral = tag(tagger, "나는 아침에 우유를 마셨다.");
		// The detection model rejects the sentence, so sa stays null while the tagged morphs are
		// still filled in.
		assertNull(neutral.sa);
		assertFalse(neutral.morp.isEmpty());
	}

	@Test
	public void ruleModeScoresByTheDictionaries() throws Exception {
		// Built over a Postagger instead of a Dparser, the tagger scores by the sentiment and
		// pattern dictionaries.
		Satagger tagger = new Satagger(sa, saResource, postagger());

		Sentence good = tag(tagger, "부산은 바다가 아름답다.");
		assertEquals(1, good.sa.polarity);
		// sentiword lists the dictionary entries that matched, as lemma/type.
		assertEquals(Arrays.asList("아름답/VA"), good.sa.sentiword);

		// a pattern of the pattern dictionary, not a word
		Sentence bad = tag(tagger, "한강 공원은 사람이 많다.");
		assertEquals(-1, bad.sa.polarity);
		// A pattern entry joins its morphs with '+', and its score sets the sentence score to
		// -1.0.
		assertEquals(Arrays.asList("사람/NNG+이/JKS+많/VA"), bad.sa.sentiword);
		assertEquals(-1.0, bad.sa.score, 0.0);
	}

	@Test
	public void ruleModeTurnsADictionaryWordAfterANegator() throws Exception {
		// 음식이 안 좋다.
		Sentence sent = new Sentence();
		// The morphs are built by hand from "lemma/type" pairs, so neither the tagger nor a model
		// takes part.
		for (String m : "음식/NNG 이/JKS 안/MAG 좋/VA 다/EF ./SF".split(" "))
			sent.morp.add(new Morph(m.split("/")[0], m.split("/")[1]));
		RuleBaseSaResult r = new RuleBaseSaTagger(saResource.getMatcher()).predictOMSentence(sent, saResource.getSentiDic());
		assertEquals(-1, r.polarity);
		// NegList holds the negated word prefixed by its negator; the negation turns the polarity
		// to -1.
		assertEquals(new HashSet<String>(Arrays.asList("안 좋/VA")), r.NegList);
	}

	@Test
	public void sa1AndSd1UseTheDictionariesTheyAreGiven() throws Exception {
		File pattern = tmp.newFile("pattern.txt");
		// The pattern dictionary holds only 사과/NNG, and the input holds one labelled sentence
		// containing 사과.
		Files.write(pattern.toPath(), "사과/NNG\t1\n".getBytes(StandardCharsets.UTF_8));
		File input = tmp.newFile("one.txt");
		Files.write(input.toPath(), "1\t동생이 사과를 먹는다.\n".getBytes(StandardCharsets.UTF_8));
		File saOut = new File(tmp.getRoot(), "one.sa.txt");
		File sdOut = new File(tmp.getRoot(), "one.sd.txt");
		// SA1 and SD1 each create the SA manager from their own arguments, so it is cleared
		// before, between and after them.
		SaModelFixture.reset();
		try {
			SA1_MakeTrainData.main(new String[] { RSC, SENTIDIC, pattern.getPath(), input.getPath(), saOut.getPath() });
			// each takes the manager of its own init
			SaModelFixture.reset();
			SD1_MakeTrainData.main(new String[] { RSC, SENTIDIC, pattern.getPath(), input.getPath(), sdOut.getPath() });
		} finally {
			SaModelFixture.reset();
		}

		// a positive match of the pattern dictionary
		assertTrue(new String(Files.readAllBytes(saOut.toPath()), StandardCharsets.UTF_8).contains(" senti_dic=0 "));
		assertTrue(new String(Files.readAllBytes(sdOut.toPath()), StandardCharsets.UTF_8).contains(" senti_dic=0 "));
	}

	/** The pids of each feature line of a training file, as the trainer hashes them. */
	private static List<List<Integer>> trainedPids(String file, int n_pred_num) throws Exception {
		List<List<Integer>> pids = new ArrayList<List<Integer>>();
		for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with '#' carry no features and are skipped.
			if (line.isEmpty() || line.charAt(0) == '#')
				continue;
			// Tokens are split on spaces or tabs; token 0 is the label, and each other token is
			// hashed modulo n_pred_num.
			String[] sp = line.split(" |\t");
			List<Integer> one = new ArrayList<Integer>();
			for (int k = 1; k < sp.length; k++)
				one.add((int) (CommonUtil.hash(sp[k]) % n_pred_num));
			pids.add(one);
		}
		return pids;
	}

	/** The pids Satagger gives a feature string at run time. */
	private static List<Integer> runtimePids(ssvm model, SaFeature feature) {
		List<Integer> one = new ArrayList<Integer>();
		// The feature string is split on spaces, and the model's make_pid turns each token into an
		// id.
		StringTokenizer tokenizer = new StringTokenizer(feature.Feature.toString(), " ");
		while (tokenizer.hasMoreTokens())
			one.add(model.make_pid(tokenizer.nextToken()));
		return one;
	}

	private static List<String> sentences(String file) throws Exception {
		List<String> text = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8))
			text.add(line.split("\t")[1]);
		return text;
	}

	@Test
	public void sa1FeaturesHashToTheRuntimePids() throws Exception {
		ssvm model = new ssvm();
		model.loadModel(saResource.getModel(false));
		Postagger tagger = postagger();
		Dparser parser = new Dparser(dp, dpResource, postagger());
		FeatureMaker fm = new FeatureMaker(saResource);

		// Satagger parses the tagged sentence and makes one feature per selected head.
		List<List<Integer>> runtime = new ArrayList<List<Integer>>();
		for (String text : sentences(SA_TRAIN)) {
			tagger.setSource(text, 0);
			Sentence sent = tagger.call().getResult();
			parser.setSource(text, 0);
			List<String[]> dep_list = new ArrayList<String[]>();
			List<String[]> buffer = new ArrayList<String[]>();
			// MakeDefList fills dep_list and buffer, which the parser call then takes along with
			// its result.
			sent = parser.call(parser.MakeDefList(sent, dep_list, buffer), dep_list, buffer).getResult();
			// setMethod(false) selects the sentiment features; the detection test uses true.
			fm.setMethod(false);
			for (SaFeature f : fm.FeatureMake(sent, null, null))
				runtime.add(runtimePids(model, f));
		}
		// The lists must match in order and count, so each sentence must yield as many features as
		// SA1 wrote lines for it.
		assertEquals(trainedPids(saFeature, model.n_pred_num), runtime);
	}

	@Test
	public void sd1FeaturesHashToTheRuntimePids() throws Exception {
		ssvm model = new ssvm();
		model.loadModel(saResource.getModel(true));
		Postagger tagger = postagger();
		FeatureMaker fm = new FeatureMaker(saResource);

		// Detection takes the one sentence-wide feature of the tagged sentence.
		List<List<Integer>> runtime = new ArrayList<List<Integer>>();
		for (String text : sentences(SD_TRAIN)) {
			tagger.setSource(text, 0);
			// Detection features take empty sets where the sentiment path passes null.
			fm.setMethod(true);
			runtime.add(runtimePids(model,
					fm.FeatureMake(tagger.call().getResult(), new HashSet<String>(), new HashSet<String>()).get(0)));
		}
		assertEquals(trainedPids(sdFeature, model.n_pred_num), runtime);
	}
}

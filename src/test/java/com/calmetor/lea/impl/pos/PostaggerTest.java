/*
 * Tags sentences with the shared POS resources and checks morphs, words, restored morphs and raw
 * outcome tags. The model and dictionaries come once from the fixture through res. Most tests
 * build a Postagger over a fresh EnvPos that only sets the post-process and XP/XS merge flags, so
 * each case switches just those while using the same resources.
 */
package com.calmetor.lea.impl.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Word;
import com.calmetor.lea.core.resource.PosResourceManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PostaggerTest {
	private static PosResourceManager res;

	@BeforeClass
	public static void setUp() throws Exception {
		// The manager keeps the first env it is given, so it must be taken with the fixture's env
		// before any tagger is made.
		res = PosResourceManager.getinstance(PosModelFixture.env());
	}

	private static EnvPos flags(boolean postProcess, boolean mergeXpXs) {
		// A default EnvPos is used only for its flags, since the resources come from res.
		EnvPos params = new EnvPos();
		params.usePostProcess = postProcess;
		params.useMergeXpXs = mergeXpXs;
		return params;
	}

	private static ResultInfo run(Postagger tagger, String text) throws Exception {
		tagger.setSource(text, 0);
		return tagger.call();
	}

	private static Sentence tag(EnvPos params, String text) throws Exception {
		return run(new Postagger(params, res), text).getResult();
	}

	private static String morphs(List<Morph> morphs) {
		StringBuilder buf = new StringBuilder();
		for (Morph m : morphs)
			buf.append(buf.length() > 0 ? " " : "").append(m.lemma).append('/').append(m.type);
		return buf.toString();
	}

	private static String words(List<Word> words) {
		StringBuilder buf = new StringBuilder();
		for (Word w : words)
			buf.append(buf.length() > 0 ? " | " : "").append(w.tagged_text);
		return buf.toString();
	}

	@Test
	public void tagsCorpusSentenceWithShippedResources() throws Exception {
		EnvPos shipped = PosModelFixture.env();
		Postagger tagger = new Postagger(shipped, res);
		// Restoring follows the shipped setting; morp_r at the end of this test depends on it.
		tagger.setRestoreMorpheme(shipped.useRestoreMorpheme);
		Sentence s = run(tagger, "어제 공부를 열심히 했다.").getResult();

		assertEquals("어제 공부를 열심히 했다.", s.text);
		assertEquals("어제/NNG 공부/NNG 를/JKO 열심히/MAG 했/VV 다/EF ./SF", morphs(s.morp));
		assertEquals("어제/NNG | 공부/NNG 를/JKO | 열심히/MAG | 했/VV 다/EF ./SF", words(s.word));
		assertEquals("공부를", s.word.get(1).text);
		// A word's begin and end are morph indices: 공부 is morph 1 and 를 is morph 2.
		assertEquals(1, s.word.get(1).begin);
		assertEquals(2, s.word.get(1).end);
		// two rules for 했/VV 다/EF: the more frequent one restores the morphemes
		assertEquals("어제/NNG 공부/NNG 를/JKO 열심히/MAG 하/VV 였/EP 다/EF ./SF", morphs(s.morp_r));
	}

	@Test
	public void restoreRulesForOneMorphemeWordAndStemSuffix() throws Exception {
		Postagger tagger = new Postagger(flags(false, false), res);
		Sentence s = run(tagger, "난 오늘 친구를 만났다.").getResult();
		assertEquals("난/NP 오늘/NNG 친구/NNG 를/JKO 만났/VV 다/EF ./SF", morphs(s.morp));
		// Restoring splits 난 into 나/NP ㄴ/JX and 만났 into 만나/VV 았/EP; word_r keeps the restored form
		// per word.
		assertEquals("나/NP ㄴ/JX 오늘/NNG 친구/NNG 를/JKO 만나/VV 았/EP 다/EF ./SF", morphs(s.morp_r));
		assertEquals("나/NP ㄴ/JX", s.word_r.get(0).tagged_text);

		// A tagger over a fresh EnvPos restores, as shown above, until it is switched off here;
		// then both restored lists stay empty.
		tagger.setRestoreMorpheme(false);
		s = run(tagger, "난 오늘 친구를 만났다.").getResult();
		assertTrue(s.morp_r.isEmpty());
		assertTrue(s.word_r.isEmpty());
	}

	@Test
	public void preAnalysisReplacesTheModelsMorphemes() throws Exception {
		Postagger tagger = new Postagger(flags(false, false), res);
		Sentence s = run(tagger, "서울역 앞에 사람이 많다.").getResult();
		// The per-syllable outcome shows the model split off 역, yet the result has 서울역/NNP, so
		// pre-analysis overrides the model.
		assertEquals("[B-NNP, I-NNP, B-NNG]", tagger.getOutCome().subList(0, 3).toString());
		assertEquals("서울역/NNP", s.word.get(0).tagged_text);
		assertEquals("서울역/NNP 앞/NNG 에/JKB", morphs(s.morp.subList(0, 3)));

		s = run(tagger, "이 책은 정말 재미있다.").getResult();
		assertEquals("재미/NNG 있/VA 다/EF ./SF", s.word.get(3).tagged_text);
	}

	@Test
	public void jjRuleJoinsTheMatchedMorphemeToTheNoun() throws Exception {
		Postagger tagger = new Postagger(flags(false, false), res);
		Sentence s = run(tagger, "민수씨가 시장에서 과일을 샀다.").getResult();
		// The model tags 씨 as B-NNB, and the joined word ends at morph 1, so 가 moves to index 1.
		assertEquals("[B-NNP, I-NNP, B-NNB, B-JKS]", tagger.getOutCome().subList(0, 4).toString());
		assertEquals("민수씨/NNP 가/JKS", s.word.get(0).tagged_text);
		assertEquals(1, s.morp.get(1).id);
		assertEquals(1, s.word.get(0).end);
	}

	@Test
	public void userDictionaryPostProcessing() throws Exception {
		String text = "김하늘이 노래를 불렀다.";
		assertEquals("김/NNP 하늘/NNP 이/JKS", tag(flags(false, false), text).word.get(0).tagged_text);
		// the word less its one-syllable particle is a PS entry of the user NE dictionary
		assertEquals("김하늘/NNP 이/JKS", tag(flags(true, false), text).word.get(0).tagged_text);

		// a short input found whole in the user noun dictionary skips the model
		Postagger tagger = new Postagger(flags(true, false), res);
		ResultInfo r = run(tagger, "별빛마을");
		assertEquals("별빛마을/NNP", morphs(r.getResult().morp));
		// A score of 1.0 and a null outcome show the model was never run for this input.
		assertEquals(1.0, r.getScore(), 0.0);
		assertEquals(null, tagger.getOutCome());
	}

	@Test
	public void xpnAndXsnMergeIntoTheNoun() throws Exception {
		// With merging off the prefix stays separate; turning only useMergeXpXs on joins 맨 and 발
		// into one NNG.
		assertEquals("맨/XPN 발/NNG 로/JKB", tag(flags(false, false), "맨발로 바닷가를 걸었다.").word.get(0).tagged_text);
		assertEquals("맨발/NNG 로/JKB", tag(flags(false, true), "맨발로 바닷가를 걸었다.").word.get(0).tagged_text);

		String text = "선생님께서 학생들에게 책을 주셨다.";
		assertEquals("선생/NNG 님/XSN 께서/JKS | 학생/NNG 들/XSN 에게/JKB", words(tag(flags(false, false), text).word.subList(0, 2)));
		// Suffixes 님 and 들 merge into the noun before them, and the particle stays a separate
		// morph.
		assertEquals("선생님/NNG 께서/JKS | 학생들/NNG 에게/JKB", words(tag(flags(false, true), text).word.subList(0, 2)));
	}
}

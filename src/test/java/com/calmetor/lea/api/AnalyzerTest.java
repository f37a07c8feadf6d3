/*
 * Tests Analyzer without its init: analyzer() writes a started runner of each type straight into
 * the private RunnerMap by reflection, with environments from the model fixtures. setUp shares
 * that one instance across the tests. The tests send a two-sentence text with different type masks
 * and check which parts of each sentence come back.
 */
package com.calmetor.lea.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.NamedEntity;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.impl.dp.DpModelFixture;
import com.calmetor.lea.impl.ne.NeModelFixture;
import com.calmetor.lea.impl.pos.PosModelFixture;
import com.calmetor.lea.impl.sa.SaModelFixture;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyzerTest {
	/**
	 * The first sentence holds a person name, a date and a place for the entity and parse checks;
	 * the second, praising a service, is the one expected to get polarity 1.
	 */
	static final String TEXT = "박지훈 선수는 7월 1일에 부산으로 옮긴다. 서비스가 최고였다.";
	/**
	 * Masks are combined with | to ask for several analyses in one call.
	 */
	static final long SA = Analyzer.TYPE_SA_STR, DP = Analyzer.TYPE_DP_STR, NE = Analyzer.TYPE_NE_STR,
			POS = Analyzer.TYPE_POS_STR;

	private static Analyzer analyzer;

	/** An Analyzer with a runner of each type, each given what init sets after the licence check. */
	static Analyzer analyzer() throws Exception {
		// The SA environment is taken before the resets, and its parserParam also configures the
		// DP runner.
		EnvSa sa = SaModelFixture.env();
		DpModelFixture.reset();
		SaModelFixture.reset();
		Analyzer analyzer = new Analyzer();
		Field f = Analyzer.class.getDeclaredField("RunnerMap");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Long, SingleRunner> runners = (Map<Long, SingleRunner>) f.get(analyzer);
		runners.put(POS, RunnerFixture.start(new PosTagger(), PosModelFixture.env()));
		runners.put(NE, RunnerFixture.start(new NeTagger(), NeModelFixture.env()));
		runners.put(DP, RunnerFixture.start(new DParser(), sa.parserParam));
		runners.put(SA, RunnerFixture.start(new SaTagger(), sa));
		return analyzer;
	}

	/** The first entity of a sentence as "TAG text". */
	static String firstEntity(Sentence sent) {
		NamedEntity ne = sent.ne.get(0);
		return ne.tag + " " + ne.text;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		analyzer = analyzer();
	}

	@AfterClass
	public static void release() throws Exception {
		// Resets the DP and SA fixtures once the tests end, as analyzer() does before building.
		DpModelFixture.reset();
		SaModelFixture.reset();
	}

	@Test
	public void mergesTheEntitiesIntoTheSentiment() throws Exception {
		String json = analyzer.getAnalyzedJson(TEXT, null, SA | NE);
		// Reading the JSON back with Gson checks the result through the string form that
		// getAnalyzedJson returns.
		Analysis anal = new Gson().fromJson(json, Analysis.class);

		assertEquals(2, anal.sentence.size());
		assertEquals("PS 박지훈", firstEntity(anal.sentence.get(0)));
		assertEquals(1, anal.sentence.get(1).sa.polarity);
	}

	@Test
	public void choosesOneRunnerInTheOrderSaDpNePos() throws Exception {
		// With every type requested, the SA result is present. Each later call drops the highest
		// type and expects that part to vanish while the parts of the lower types stay.
		Analysis anal = analyzer.getAnalyzedObject(TEXT, null, SA | DP | NE | POS);
		assertEquals(1, anal.sentence.get(1).sa.polarity);

		anal = analyzer.getAnalyzedObject(TEXT, null, DP | NE | POS);
		assertNull(anal.sentence.get(1).sa);
		assertFalse(anal.sentence.get(1).dependency.isEmpty());
		assertEquals("PS 박지훈", firstEntity(anal.sentence.get(0)));

		anal = analyzer.getAnalyzedObject(TEXT, null, NE | POS);
		assertTrue(anal.sentence.get(0).dependency.isEmpty());
		assertEquals("PS 박지훈", firstEntity(anal.sentence.get(0)));

		anal = analyzer.getAnalyzedObject(TEXT, null, POS);
		assertTrue(anal.sentence.get(0).ne.isEmpty());
		assertFalse(anal.sentence.get(0).morp.isEmpty());
	}
}

/*
 * Checks that a MultiAnalyzer working over two analyzer runners adds sentiment and named entities
 * to an Analysis that POS tagging has already filled in. It checks this once on the returned
 * object and once on JSON read back with Gson. The instance is made with no runners, and
 * reflection then gives it its runner array and thread count, so the test never calls init. After
 * the class, the fixtures' cached resource managers are cleared.
 */
package com.calmetor.lea.api;

import static org.junit.Assert.assertEquals;

import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.impl.dp.DpModelFixture;
import com.calmetor.lea.impl.sa.SaModelFixture;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Test;

public class MultiAnalyzerTest {
	@AfterClass
	public static void release() throws Exception {
		// Both fixtures are reset so that the next test class starts from fresh managers.
		// DpModelFixture.reset sets the DpResourceManager singleton field to null.
		DpModelFixture.reset();
		SaModelFixture.reset();
	}

	@Test
	public void mergesTheEntitiesIntoTheSentimentOfAGivenAnalysis() throws Exception {
		// with no runners getInstance starts none; two analyzers are then given what init sets
		MultiAnalyzer multi = MultiAnalyzer.getInstance(0);
		Field runner = MultiAnalyzer.class.getDeclaredField("runner");
		runner.setAccessible(true);
		// The private field gets an array of two analyzers, and MaxThread is set to the same
		// count, 2.
		runner.set(multi, new Analyzer[] { AnalyzerTest.analyzer(), AnalyzerTest.analyzer() });
		multi.MaxThread = 2;

		// the sentences come tagged, as another analysis left them
		Analysis in = multi.getAnalyzedObject(AnalyzerTest.TEXT, AnalyzerTest.POS);
		// The flags combine by bitwise OR, so a single call on the already tagged input asks for
		// both sentiment and entities.
		Analysis out = multi.getAnalyzedObject(in, AnalyzerTest.SA | AnalyzerTest.NE);
		assertEquals("PS 박지훈", AnalyzerTest.firstEntity(out.sentence.get(0)));
		assertEquals(1, out.sentence.get(1).sa.polarity);

		in = multi.getAnalyzedObject(AnalyzerTest.TEXT, AnalyzerTest.POS);
		// The JSON path gets the same check: the string is parsed back into an Analysis so that
		// the same two assertions apply.
		out = new Gson().fromJson(multi.getAnalyzedJson(in, AnalyzerTest.SA | AnalyzerTest.NE), Analysis.class);
		assertEquals("PS 박지훈", AnalyzerTest.firstEntity(out.sentence.get(0)));
		assertEquals(1, out.sentence.get(1).sa.polarity);
	}
}

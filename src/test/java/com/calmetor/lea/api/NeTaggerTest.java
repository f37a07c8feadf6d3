/*
 * Runs a NeTagger started by RunnerFixture on two sentences and reads its JSON back to check the
 * first entity of the first sentence and the last entity of the second. It then installs two
 * runners into a MultiNeTagger by reflection and expects that instance to return the identical
 * JSON on two calls in a row.
 */
package com.calmetor.lea.api;

import static org.junit.Assert.assertEquals;

import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.NamedEntity;
import com.calmetor.lea.impl.ne.NeModelFixture;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.Test;

public class NeTaggerTest {
	@Test
	public void returnsTheEntitiesOfEachSentenceAsJson() throws Exception {
		String text = "박지훈 선수는 7월 1일에 부산으로 옮긴다. 우리는 어제 별빛 축제에 갔다.";
		String json = RunnerFixture.start(new NeTagger(), NeModelFixture.env()).getTaggedString(text);
		Analysis anal = new Gson().fromJson(json, Analysis.class);

		assertEquals(2, anal.sentence.size());
		NamedEntity first = anal.sentence.get(0).ne.get(0);
		assertEquals("PS 박지훈", first.tag + " " + first.text);
		// The index size()-1 picks the final entity of the second sentence, whatever number of
		// entities comes before it.
		NamedEntity last = anal.sentence.get(1).ne.get(anal.sentence.get(1).ne.size() - 1);
		assertEquals("EVENT 별빛 축제", last.tag + " " + last.text);

		// with no runners getInstance starts none; two runners are then given what init sets
		MultiNeTagger multi = MultiNeTagger.getInstance(NeModelFixture.env(), 0);
		Field runner = MultiNeTagger.class.getDeclaredField("runner");
		runner.setAccessible(true);
		runner.set(multi, new NeTagger[] { RunnerFixture.start(new NeTagger(), NeModelFixture.env()),
				RunnerFixture.start(new NeTagger(), NeModelFixture.env()) });
		multi.MaxThread = 2;
		// The single tagger's JSON is the reference, and the repeated call checks that the multi
		// tagger gives it again.
		assertEquals(json, multi.getTaggedString(text));
		assertEquals(json, multi.getTaggedString(text));
	}
}

/*
 * Checks that a MultiPosTagger over two runners gives the same JSON as a single PosTagger, keeps
 * the Sentence objects it is given, and rereads the user noun dictionary on ReloadResource. Setup
 * makes the multi tagger with no runners and installs two runners started by RunnerFixture through
 * reflection. It also starts a separate single tagger as the reference. Both static fields are
 * shared by the two tests.
 */
package com.calmetor.lea.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.impl.pos.PosModelFixture;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class MultiPosTaggerTest {
	private static MultiPosTagger multi;
	private static PosTagger single;

	@BeforeClass
	public static void setUp() throws Exception {
		// with no runners getInstance starts none; two runners are then given what init sets
		multi = MultiPosTagger.getInstance(PosModelFixture.env(), 0);
		Field runner = MultiPosTagger.class.getDeclaredField("runner");
		runner.setAccessible(true);
		runner.set(multi, new PosTagger[] { RunnerFixture.start(new PosTagger(), PosModelFixture.env()),
				RunnerFixture.start(new PosTagger(), PosModelFixture.env()) });
		multi.MaxThread = 2;
		single = RunnerFixture.start(new PosTagger(), PosModelFixture.env());
	}

	@Test
	public void answersAsOnePosTagger() throws Exception {
		String text = "맨발로 바닷가를 걸었다. 김하늘이 노래를 불렀다.";
		String json = single.getTaggedString(text);
		// The call is made twice, so a second request on the same instance must return the same
		// JSON as the first.
		assertEquals(json, multi.getTaggedString(text));
		assertEquals(json, multi.getTaggedString(text));

		Analysis in = new Analysis();
		in.sentence.add(new Sentence());
		in.sentence.add(new Sentence());
		// The sentences are empty, and the returned analysis must hold the very same Sentence
		// objects at the same positions.
		Analysis out = multi.getTaggedObject(in);
		assertSame(in.sentence.get(1), out.sentence.get(1));
	}

	@Test
	public void reloadResourceReadsTheUserDictionaryAgain() throws Exception {
		String text = "동생이 사과를 먹는다.";
		// The reload goes through the multi tagger, but the tagging is done by the single tagger,
		// which must then see the added noun. The helper restores the file and reloads again in
		// its finally block.
		assertEquals("동생/NNP 이/JKS", PosTaggerTest.firstWordWithUserNoun("동생", multi::ReloadResource, single, text));
		// After that restore and second reload, the multi tagger must tag the word NNG again.
		assertEquals("동생/NNG 이/JKS", multi.getTaggedObject(text).sentence.get(0).word.get(0).tagged_text);
	}
}

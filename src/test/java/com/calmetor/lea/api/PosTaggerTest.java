/*
 * Exercises PosTagger through runners that RunnerFixture sets up after the licence check. The
 * tests cover the sentence order and ids in its JSON, the identity of sentences passed in, and a
 * failing sentence that makes a call return null without spoiling the next call. They also cover
 * how the shared settings supply the user-modify tag class, and how the user noun dictionary is
 * reread. Each test that starts a tagger shuts its work pool down at the end. The static helper is
 * shared with MultiPosTaggerTest, which passes its own reload method.
 */
package com.calmetor.lea.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.api.common.Environment;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.common.UserModifyTag;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.pos.PosModelFixture;
import com.calmetor.lea.impl.pos.Postagger;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class PosTaggerTest {
	/** Adds word to the user noun dictionary, runs reload and tags; the shipped file is then put back. */
	static String firstWordWithUserNoun(String word, Runnable reload, PosTagger tagger, String text) throws Exception {
		File dic = new File(PosModelFixture.dir(), PosModelFixture.env().UserNounDicName);
		// The whole file is kept as bytes so that the finally block can write back exactly what
		// was there, even when tagging throws.
		byte[] shipped = Files.readAllBytes(dic.toPath());
		try {
			// APPEND adds the word as one new line at the end of the shipped dictionary.
			Files.write(dic.toPath(), (word + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			reload.run();
			return tagger.getTaggedObject(text).sentence.get(0).word.get(0).tagged_text;
		} finally {
			Files.write(dic.toPath(), shipped);
			// Reloading after the restore gives later tests the shipped dictionary again. If this
			// reload throws, its exception replaces the value or exception from the try block.
			reload.run();
		}
	}

	@Test
	public void initStopsAtTheLicenceCheck() throws Exception {
		try {
			// init is expected to throw with the exact message checked below.
			new PosTagger().init("data/rsc", EnvPos.class);
			// fail throws AssertionError, which is an Error and not an Exception, so the catch
			// below does not swallow it.
			fail();
		} catch (Exception e) {
			assertEquals("certification failure", e.getMessage());
		}
	}

	@Test
	public void tagsTheSentencesOfATextInOrderAsJson() throws Exception {
		PosTagger tagger = RunnerFixture.start(new PosTagger(), PosModelFixture.env());
		// Two sentences end in periods and a third follows a newline, so the tagger must return
		// three sentences.
		String json = tagger.getTaggedString("오늘은 날씨가 맑다. 동생이 사과를 먹는다.\n난 오늘 친구를 만났다.");
		Analysis anal = new Gson().fromJson(json, Analysis.class);

		assertEquals(3, anal.sentence.size());
		assertEquals("오늘은 날씨가 맑다.", anal.sentence.get(0).text);
		assertEquals("동생이 사과를 먹는다.", anal.sentence.get(1).text);
		// Sentence ids count from 0, so the second sentence has id 1.
		assertEquals(1, anal.sentence.get(1).id);
		assertEquals("사과/NNG 를/JKO", anal.sentence.get(1).word.get(1).tagged_text);
		// LEA.MA.KOR.RESTORE.MORPHEME=true reaches the runners
		assertEquals("나", anal.sentence.get(2).morp_r.get(0).lemma);
		// The pool that RunnerFixture created is shut down so that its threads do not outlive the
		// test.
		tagger.workThreadPool.shutdown();
	}

	@Test
	public void returnsTheSentencesOfAGivenAnalysis() throws Exception {
		PosTagger tagger = RunnerFixture.start(new PosTagger(), PosModelFixture.env());
		Analysis in = new Analysis();
		for (int i = 0; i < 4; i++)
			in.sentence.add(new Sentence());
		// The four empty sentences must come back as the same objects, in order, with none added
		// or dropped.
		Analysis out = tagger.getTaggedObject(in);
		assertEquals(4, out.sentence.size());
		for (int i = 0; i < 4; i++)
			assertSame(in.sentence.get(i), out.sentence.get(i));
		tagger.workThreadPool.shutdown();
	}

	@Test
	public void aSentenceThatFailsFailsTheCallAndLeavesNothingForTheNext() throws Exception {
		final EnvPos env = PosModelFixture.env();
		PosTagger tagger = RunnerFixture.start(new PosTagger(), env);
		// the runners' task throws on one sentence
		for (int i = 0; i < tagger.ThreadRunners.length; i++) {
			// Each runner is replaced by a Postagger subclass whose call throws on a sentence that
			// starts with the given word. All other sentences go through the normal call.
			tagger.ThreadRunners[i] = new Postagger(env, PosResourceManager.getinstance(env)) {
				@Override
				public synchronized ResultInfo call() throws Exception {
					if (SourceString.startsWith("실패")) throw new IllegalStateException(SourceString);
					return super.call();
				}
			};
			// Each replacement gets its thread number again, as RunnerFixture did for the original
			// runners.
			tagger.ThreadRunners[i].setThreadNum(i);
		}
		// One failing sentence among four makes the whole call return null.
		assertNull(tagger.getTaggedObject("오늘은 날씨가 맑다. 실패한 문장이다. 동생이 사과를 먹는다. 난 친구를 만났다."));
		// The next call must hold only its own single sentence, so nothing from the failed call
		// may remain queued.
		Analysis anal = tagger.getTaggedObject("바다가 아름답다.");
		assertEquals(1, anal.sentence.size());
		assertEquals("바다가 아름답다.", anal.sentence.get(0).text);
		tagger.workThreadPool.shutdown();
	}

	@Test
	public void laterSettingsGetTheTagClassNameOfTheSharedProperties() throws Exception {
		// Environment keeps its settings in the static field prop. The test saves it, sets it to
		// null so that EnvPos reads the new resource.ini, and puts it back in finally.
		Field shared = Environment.class.getDeclaredField("prop");
		shared.setAccessible(true);
		Object before = shared.get(null);
		Path dir = PosModelFixture.tempDir("lea-env");
		Files.write(dir.resolve("resource.ini"), ("USER.MODIFY.TAGGER=" + UserModifyTag.class.getName() + "\n").getBytes(StandardCharsets.ISO_8859_1));
		try {
			shared.set(null, null);
			assertEquals(UserModifyTag.class.getName(), new EnvPos(dir.toString()).getUserModifyTagClassName());
			// The second EnvPos is built after the first has filled the shared properties, and it
			// must still get the same class name.
			assertEquals(UserModifyTag.class.getName(), new EnvPos(dir.toString()).getUserModifyTagClassName());
		} finally {
			shared.set(null, before);
		}
	}

	@Test
	public void reloadResourcesReadsTheUserDictionaryAgain() throws Exception {
		final PosTagger tagger = RunnerFixture.start(new PosTagger(), PosModelFixture.env());
		String text = "동생이 사과를 먹는다.";
		// The expected tags go NNG before the change, NNP while the word is in the file, and NNG
		// again once the file is restored and reloaded.
		assertEquals("동생/NNG 이/JKS", tagger.getTaggedObject(text).sentence.get(0).word.get(0).tagged_text);
		assertEquals("동생/NNP 이/JKS", firstWordWithUserNoun("동생", tagger::ReloadResources, tagger, text));
		assertEquals("동생/NNG 이/JKS", tagger.getTaggedObject(text).sentence.get(0).word.get(0).tagged_text);
		tagger.workThreadPool.shutdown();
	}
}

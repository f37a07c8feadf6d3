/*
 * Runs the NE tagger on short sentences with the fixture's model and checks each entity's tag,
 * text and morph span. The post-process and word-match flags and the tag aliases are switched per
 * case. Each env is fresh but points at the fixture's folder, so a test can change flags without
 * touching the shared env. Expected spans are given as syllable offsets and turned into morph
 * indices, so they follow whatever segmentation the tagger produced.
 */
package com.calmetor.lea.impl.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.util.Tag.NamedEntity;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.pos.Postagger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NetaggerTest {
	private static EnvNe env(boolean postProcess, boolean wordMatch) throws Exception {
		// Reusing the fixture env's ResourcePath points the fresh env at the same model and
		// dictionaries.
		EnvNe env = NeModelFixture.env(NeModelFixture.env().ResourcePath);
		env.usePostProcess = postProcess;
		env.useWordMatch = wordMatch;
		return env;
	}

	private static Sentence tag(EnvNe env, String text) throws Exception {
		// A new tagger pair is built for every call, so no state carries over between texts or
		// envs.
		Netagger tagger = new Netagger(env, NeResourceManager.getInstance(env),
				new Postagger(env.posParam, PosResourceManager.getinstance(env.posParam)));
		tagger.setSource(text, 0);
		return tagger.call().getResult();
	}

	/** Each entity as "tag text sp ep". */
	private static List<String> entities(Sentence sent) {
		List<String> out = new ArrayList<String>();
		for (NamedEntity ne : sent.ne)
			out.add(ne.tag + " " + ne.text + " " + ne.sp + " " + ne.ep);
		return out;
	}

	/** The index of the morph that holds the syllable at offset (spaces not counted). */
	private static int morph(Sentence sent, int offset) {
		// The loop adds lemma lengths until the running sum passes offset. With lemmas 박지훈, 선수, 는,
		// offset 2 gives 0 and offset 3 gives 1. The offset must be less than the total lemma
		// length, or the index runs off the list.
		int m = 0;
		for (int len = sent.morp.get(0).lemma.length(); len <= offset; len += sent.morp.get(m).lemma.length())
			m++;
		return m;
	}

	@Test
	public void tagsTheEntitiesOfACorpusSentence() throws Exception {
		// <박지훈:PS> 선수는 <7월 1일:DT>에 <부산:LC>으로 옮긴다.
		Sentence sent = tag(NeModelFixture.env(), "박지훈 선수는 7월 1일에 부산으로 옮긴다.");
		// Offsets skip spaces: 박지훈 is 0-2, 선수는 3-5, 7월 6-7, 1일 8-9, 에 10 and 부산 11-12.
		assertEquals(Arrays.asList("PS 박지훈 0 " + morph(sent, 2), "DT 7월 1일 " + morph(sent, 6) + " " + morph(sent, 9),
				"LC 부산 " + morph(sent, 11) + " " + morph(sent, 12)), entities(sent));
	}

	@Test
	public void userDictionaryMatchesAfterAQuoteOnlyWithoutWordMatch() throws Exception {
		// user_ne_dic.txt: 별빛 축제 EV; resource.ini: LEA.NE.TAG.ALIAS.1=EV,EVENT
		String text = "우리는 ‘별빛 축제’에 갔다.";
		// The result is the same with both flags off and with both on; only post-process without
		// word match adds the dictionary entity.
		List<String> model = entities(tag(env(false, false), text));
		assertEquals(model, entities(tag(env(true, true), text)));
		Sentence sent = tag(env(true, false), text);
		assertNotEquals(model, entities(sent));
		// In the offsets, 우리는 is 0-2 and the quote mark is 3, so 별빛 축제 spans 4 to 7.
		assertTrue(entities(sent).contains("EVENT 별빛 축제 " + morph(sent, 4) + " " + morph(sent, 7)));
	}

	@Test
	public void aliasesRenameTheTags() throws Exception {
		String text = "우리는 어제 별빛 축제에 갔다.";
		Sentence sent = tag(env(true, true), text);
		// 우리는 is 0-2 and 어제 3-4, so 별빛 축제 spans offsets 5 to 8.
		String span = " 별빛 축제 " + morph(sent, 5) + " " + morph(sent, 8);
		assertTrue(entities(sent).contains("EVENT" + span));
		EnvNe noAlias = env(true, true);
		// With AliasTag null the dictionary's own tag EV is reported, so the rename to EVENT comes
		// from the alias table.
		noAlias.AliasTag = null;
		assertTrue(entities(tag(noAlias, text)).contains("EV" + span));
	}
}

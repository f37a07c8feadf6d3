package com.calmetor.lea.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each tag of the 44-tag set to the coarser 25- and 16-tag sets.
 *
 * 25 tags: the two-letter class of each tag (NNG, NNP and NNB become NN, MAG and MAJ become MA,
 * the JK* case particles JK, ETN and ETM ET, XSN, XSV and XSA XS, VCP and VCN VC), with the
 * symbols SP, SS, SE, SO and the unanalysed NA folded into SW.
 *
 * 16 tags: NN (all nouns, pronouns and numerals), VV (VV, VX), VA, VC, MM, MA, IC, JK (case and
 * conjunctive particles), JX, EP, EF, EC, ET, XS (prefixes, suffixes and roots), SL (foreign
 * words, Chinese characters and numbers) and SW (every other symbol and NA).
 */
public class TagMap {

	public static final Map<String, String> M44TO25;
	public static final Map<String, String> M44TO16;

	private static final String[][] TAGS = {
		// 44, 25, 16
		{ "NNG", "NN", "NN" }, { "NNP", "NN", "NN" }, { "NNB", "NN", "NN" },
		{ "NP", "NP", "NN" }, { "NR", "NR", "NN" },
		{ "VV", "VV", "VV" }, { "VA", "VA", "VA" }, { "VX", "VX", "VV" },
		{ "VCP", "VC", "VC" }, { "VCN", "VC", "VC" },
		{ "MM", "MM", "MM" }, { "MAG", "MA", "MA" }, { "MAJ", "MA", "MA" },
		{ "IC", "IC", "IC" },
		{ "JKS", "JK", "JK" }, { "JKC", "JK", "JK" }, { "JKG", "JK", "JK" }, { "JKO", "JK", "JK" },
		{ "JKB", "JK", "JK" }, { "JKV", "JK", "JK" }, { "JKQ", "JK", "JK" },
		{ "JX", "JX", "JX" }, { "JC", "JC", "JK" },
		{ "EP", "EP", "EP" }, { "EF", "EF", "EF" }, { "EC", "EC", "EC" },
		{ "ETN", "ET", "ET" }, { "ETM", "ET", "ET" },
		{ "XPN", "XP", "XS" }, { "XSN", "XS", "XS" }, { "XSV", "XS", "XS" }, { "XSA", "XS", "XS" },
		{ "XR", "XR", "XS" },
		{ "SF", "SF", "SW" }, { "SP", "SW", "SW" }, { "SS", "SW", "SW" }, { "SE", "SW", "SW" },
		{ "SO", "SW", "SW" }, { "SW", "SW", "SW" },
		{ "SL", "SL", "SL" }, { "SH", "SH", "SL" }, { "SN", "SN", "SL" },
		{ "NA", "SW", "SW" } };

	static {
		Map<String, String> m25 = new HashMap<String, String>();
		Map<String, String> m16 = new HashMap<String, String>();
		for (String[] t : TAGS) {
			m25.put(t[0], t[1]);
			m16.put(t[0], t[2]);
		}
		M44TO25 = Collections.unmodifiableMap(m25);
		M44TO16 = Collections.unmodifiableMap(m16);
	}
}

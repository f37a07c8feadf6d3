/*
 * Turns a corpus of space-separated word/tag tokens into character-level training lines for a
 * sequence labeller. Make loads up to two word dictionaries into one shared map, opens the input
 * and output as UTF-8 and hands them to ProcessMakeTrain. ProcessMakeTrain collects characters,
 * B-/I- tag labels and space labels until a line ends in '.', '?' or '!', then writes one line per
 * collected character. Each line holds the label, character n-gram features built inline, and the
 * type and dictionary features from make_feature; the dictionary part is skipped when no
 * dictionary file loaded. setTagSet must be called before Make to change the tag set.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.TagMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakePosTrainData {
	/**
	 * Word-to-tag map shared by LoadDic and FindDic; it stays null unless at least one dictionary
	 * file exists, and make_feature omits every dictionary feature while it is null.
	 */
	private Map<String, String> Dic = null;
	/**
	 * Tag set size read by convertTag; 44 keeps corpus tags unchanged.
	 */
	private int TagSet = 44;

	public void setTagSet(int TagSet) {
		// Only 25 and 16 are accepted; any other value, including 44, leaves the current setting,
		// so the default cannot be restored through this setter once changed.
		if (TagSet == 25 || TagSet == 16) {
			this.TagSet = TagSet;
		}
	}

	/**
	 * Adds one dictionary file's entries to Dic: a line with one space-separated field maps to
	 * "n", two fields map the word to the given tag, and other lines are printed and skipped. A
	 * null or empty name returns silently, a missing or unreadable file is reported and skipped,
	 * and a word seen again overwrites its earlier tag.
	 */
	private void LoadDic(String DicFileName) {

		if (DicFileName == null || DicFileName.length() == 0) {
			return;
		}

		File f = new File(DicFileName);

		try {
			// Throwing here lands in the catch below, so the method reports and returns before Dic
			// is created.
			if (!(f.exists() && f.isFile())) {
				throw new Exception("file open Error");
			}

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(f), "UTF-8"));

			// entries of several dictionary files are merged into one map
			if (Dic == null) {
				Dic = new HashMap<String, String>();
			}

			String line = null;
			String[] word = null;

			while ((line = reader.readLine()) != null) {
				word = line.split(" ");

				if (word.length == 1) {
					Dic.put(word[0], "n");
				} else if (word.length == 2) {
					Dic.put(word[0], word[1]);
				} else {
					System.out.println("Error: " + line);
					continue;
				}
			}
			reader.close();
		} catch (Exception e) {
			System.out.println("File Open or Read Error skip NeDic File use");
		}
	}

	/**
	 * Reads the corpus line by line and writes the feature lines; the three lists stay parallel,
	 * one entry per character, and persist across input lines until a sentence end flushes them.
	 */
	private void ProcessMakeTrain(BufferedReader reader, BufferedWriter writer)
			throws Exception {
		String line = null;
		String[] tokens = null;
		String[] word_tag = null;
		char prev_c = 0;

		List<String> pos_label = new ArrayList<String>();
		List<Character> lexical = new ArrayList<Character>();
		List<Character> space_label = new ArrayList<Character>();

		while ((line = reader.readLine()) != null) {
			tokens = line.split(" ");
			// prev_c is reset per input line, so only the first character of each line gets space
			// label 'B'; every later character, even at a token start, gets 'I'.
			prev_c = 0;
			for (int i = 0; i < tokens.length; i++) {
				word_tag = tokens[i].split("\\/");

				String w, tag;

				if (word_tag.length == 2) {
					w = word_tag[0];
					tag = word_tag[1];
				} else if (word_tag.length == 3) { // '/'가 잘못 2개 들어간
					// 경우(/slash/sl)
					w = "/";
					// A token such as "//sl" splits into "", "" and "sl", so a three-part token is
					// taken as the slash character itself, tagged with the last part.
					tag = word_tag[2];
				} else {
					System.out.println("error in " + line + "[" + word_tag
							+ "]");
					// Tokens that split into one part or four or more parts are reported and
					// dropped without adding characters.
					continue;
				}

				int wlength = w.length();

				// For example "/sl" splits into "" and "sl", giving an empty word that is skipped.
				if (wlength == 0) {
					continue;
				}

				tag = convertTag(tag);

				for (int j = 0; j < wlength; j++) {
					char c = w.charAt(j);
					// Example: "ab/nng" adds B-nng for 'a' and I-nng for 'b', one entry per
					// character.
					pos_label.add(((j == 0) ? "B-" : "I-") + tag);
					space_label.add((prev_c == 0) ? 'B' : 'I');
					lexical.add(Character.valueOf(c));
					prev_c = c;
				}
			}

			// A sentence is flushed only when the last character of the current line is '.', '?'
			// or '!'; otherwise lines keep accumulating into one sequence, and anything pending at
			// end of input is never written.
			if (pos_label.size() > 0
					&& (prev_c == '.' || prev_c == '?' || prev_c == '!')) {
				for (int j = 0; j < pos_label.size(); j++) {
					char nnn = 0;
					char nn = 0;
					char n = 0;
					char c = 0;
					char p = 0;
					char pp = 0;
					char ppp = 0;

					char nnns = 0;
					char nns = 0;
					char ns = 0;
					char cs = 0;
					char ps = 0;
					char pps = 0;
					char ppps = 0;

					// current char
					c = lexical.get(j);
					// '_' marks a character whose space label is 'B'; 0 means absent, and
					// makeStrFromChar drops it.
					if (space_label.get(j) == 'B') {
						cs = '_';
					}

					// prev char
					if ((j - 3) >= 0) {
						ppp = lexical.get(j - 3);
						if (space_label.get(j - 3) == 'B') {
							ppps = '_';
						}
					}

					if ((j - 2) >= 0) {
						pp = lexical.get(j - 2);
						if (space_label.get(j - 2) == 'B') {
							pps = '_';
						}
					}

					if ((j - 1) >= 0) {
						p = lexical.get(j - 1);
						if (space_label.get(j - 1) == 'B') {
							ps = '_';
						}
					}

					// next char
					if ((j + 1) < pos_label.size()) {
						n = lexical.get(j + 1);
						if (space_label.get(j + 1) == 'B') {
							ns = '_';
						}
					}

					if ((j + 2) < pos_label.size()) {
						nn = lexical.get(j + 2);
						if (space_label.get(j + 2) == 'B') {
							nns = '_';
						}
					}

					if ((j + 3) < pos_label.size()) {
						nnn = lexical.get(j + 3);
						if (space_label.get(j + 3) == 'B') {
							nnns = '_';
						}
					}

					String curr_pos_label = pos_label.get(j);
					String feature = make_feature(lexical, space_label, j);

					StringBuilder buf = new StringBuilder();

					buf.append(curr_pos_label);
					buf.append(' ');

					// Worked case: for a line starting "abc", the entry for 'b' has p='a' with
					// ps='_', n='c' and cs=ns=0, giving L0=b, L-1=a, L1=c, L-2-1=_a, L-10=ab and
					// L01=bc.
					buf.append("L").append("0").append("=");
					buf.append(c);
					buf.append(' ');

					buf.append("L").append("-1").append("=");
					makeStrFromChar(buf, p, cs);
					buf.append(' ');

					buf.append("L").append("1").append("=");
					makeStrFromChar(buf, ns, n);
					buf.append(' ');

					buf.append("L").append("-2-1").append("=");
					makeStrFromChar(buf, pp, ps, p, cs);
					buf.append(' ');

					buf.append("L").append("-10").append("=");
					makeStrFromChar(buf, p, cs, c);
					buf.append(' ');

					buf.append("L").append("01").append("=");
					makeStrFromChar(buf, c, ns, n);
					buf.append(' ');

					buf.append("L").append("12").append("=");
					makeStrFromChar(buf, ns, n, nns, nn);
					buf.append(' ');

					buf.append("L").append("-3-1").append("=");
					makeStrFromChar(buf, ppp, pps, pp, ps, p, cs);
					buf.append(' ');

					buf.append("L").append("-20").append("=");
					makeStrFromChar(buf, pp, ps, p, cs, c);
					buf.append(' ');

					buf.append("L").append("-11").append("=");
					makeStrFromChar(buf, p, cs, c, ns, n);
					buf.append(' ');

					buf.append("L").append("02").append("=");
					makeStrFromChar(buf, c, ns, n, nns, nn);
					buf.append(' ');

					buf.append("L").append("13").append("=");
					makeStrFromChar(buf, ns, n, nns, nn, nnns, nnn);

					// Each part of make_feature's result starts with its own space, so no
					// separator is appended here.
					buf.append(feature);

					writer.write(buf.toString());

					writer.write("\n");
				} // end of char
				// A blank line separates sentences; the lists are cleared only after a flush.
				writer.write("\n");
				pos_label.clear();
				space_label.clear();
				lexical.clear();
			}
		}
	}

	/**
	 * Maps a corpus tag into the chosen set through TagMap; an unsupported TagSet value throws,
	 * though setTagSet only lets 25 or 16 replace the default 44.
	 */
	private String convertTag(String OrgTag) {
		if (TagSet == 44) {
			return OrgTag;
		} else if (TagSet == 25) {
			return TagMap.M44TO25.get(OrgTag);
		} else if (TagSet == 16) {
			return TagMap.M44TO16.get(OrgTag);
		} else {
			throw new RuntimeException("UnsupportedTagSetException");
		}
	}

	/**
	 * Appends each character except the 0 used for absent, so missing neighbours and unset '_'
	 * markers vanish from the feature.
	 */
	private void makeStrFromChar(StringBuilder tStr, char... input) {
		for (char str : input) {
			if (str != 0) {
				tStr.append(str);
			}
		}
	}

	/**
	 * Applies the same skipping rule to Character arguments and appends Strings and other objects
	 * by their string form, which lets make_feature mix the ' ' separator, prefixes, markers,
	 * types and dictionary tags in one call.
	 */
	private void makeStrFromStreamObject(StringBuilder tStr, Object... input) {
		for (Object str : input) {
			if (str instanceof Character) {
				if (((Character) str).charValue() != 0) {
					tStr.append(str);
				}
			} else {
				tStr.append(str);
			}
		}
	}

	/**
	 * Joins the non-zero characters into a key and looks it up in Dic; callers must make sure Dic
	 * is not null.
	 */
	private String FindDic(char... input) {
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < input.length; i++) {
			if (input[i] != 0) {
				buf.append(input[i]);
			}
		}

		return Dic.get(buf.toString());
	}

	private String FindDic(String input) {
		return Dic.get(input);
	}

	/**
	 * Builds the character-type and dictionary features for position idx as a string whose parts
	 * each start with a space. It gathers the same seven-character window as ProcessMakeTrain,
	 * pairing each present character with its '_' space marker and its CommonUtil.get_str_type
	 * value.
	 */
	private String make_feature(List<Character> lexical,
			List<Character> space_label, int idx) {

		StringBuilder feature = new StringBuilder();
		char nnn = 0;
		char nn = 0;
		char n = 0;
		char c = 0;
		char p = 0;
		char pp = 0;
		char ppp = 0;

		char nnnt = 0;
		char nnt = 0;
		char nt = 0;
		char ct = 0;
		char pt = 0;
		char ppt = 0;
		char pppt = 0;

		char nnns = 0;
		char nns = 0;
		char ns = 0;
		char cs = 0;
		char ps = 0;
		char pps = 0;
		char ppps = 0;

		// current char
		c = lexical.get(idx);
		ct = CommonUtil.get_str_type(c);
		if (space_label.get(idx) == 'B') {
			cs = '_';
		}

		// prev char
		if ((idx - 3) >= 0) {
			ppp = lexical.get(idx - 3);
			pppt = CommonUtil.get_str_type(ppp);
			if (space_label.get(idx - 3) == 'B') {
				ppps = '_';
			}
		}

		if ((idx - 2) >= 0) {
			pp = lexical.get(idx - 2);
			ppt = CommonUtil.get_str_type(pp);
			if (space_label.get(idx - 2) == 'B') {
				pps = '_';
			}
		}

		if ((idx - 1) >= 0) {
			p = lexical.get(idx - 1);
			pt = CommonUtil.get_str_type(p);
			if (space_label.get(idx - 1) == 'B') {
				ps = '_';
			}
		}

		// next char
		if ((idx + 1) < lexical.size()) {
			n = lexical.get(idx + 1);
			nt = CommonUtil.get_str_type(n);
			if (space_label.get(idx + 1) == 'B') {
				ns = '_';
			}
		}

		if ((idx + 2) < lexical.size()) {
			nn = lexical.get(idx + 2);
			nnt = CommonUtil.get_str_type(nn);
			if (space_label.get(idx + 2) == 'B') {
				nns = '_';
			}
		}

		if ((idx + 3) < lexical.size()) {
			nnn = lexical.get(idx + 3);
			nnnt = CommonUtil.get_str_type(nnn);
			if (space_label.get(idx + 3) == 'B') {
				nnns = '_';
			}
		}

		// Each present position contributes up to three n-grams of (marker, type) pairs starting
		// there, tagged with its offset prefix; the n2 group stops at two and n3 at one because
		// the window ends at idx+3.
		if (ppp != 0) {
			makeStrFromStreamObject(feature, ' ', "p3", ppps, pppt);
			makeStrFromStreamObject(feature, ' ', "p3", ppps, pppt, pps, ppt);
			makeStrFromStreamObject(feature, ' ', "p3", ppps, pppt, pps, ppt,
					ps, pt);
		}

		if (pp != 0) {
			makeStrFromStreamObject(feature, ' ', "p2", pps, ppt);
			makeStrFromStreamObject(feature, ' ', "p2", pps, ppt, ps, pt);
			makeStrFromStreamObject(feature, ' ', "p2", pps, ppt, ps, pt, cs,
					ct);
		}

		if (p != 0) {
			makeStrFromStreamObject(feature, ' ', "p", ps, pt);
			makeStrFromStreamObject(feature, ' ', "p", ps, pt, cs, ct);
			makeStrFromStreamObject(feature, ' ', "p", ps, pt, cs, ct, ns, nt);
		}

		if (c != 0) {
			makeStrFromStreamObject(feature, ' ', "c", cs, ct);
			makeStrFromStreamObject(feature, ' ', "c", cs, ct, ns, nt);
			makeStrFromStreamObject(feature, ' ', "c", cs, ct, ns, nt, nns,
					nnt);
		}

		if (n != 0) {
			makeStrFromStreamObject(feature, ' ', "n", ns, nt);
			makeStrFromStreamObject(feature, ' ', "n", ns, nt, nns, nnt);
			makeStrFromStreamObject(feature, ' ', "n", ns, nt, nns, nnt, nnns,
					nnnt);
		}

		if (nn != 0) {
			makeStrFromStreamObject(feature, ' ', "n2", nns, nnt);
			makeStrFromStreamObject(feature, ' ', "n2", nns, nnt, nnns, nnnt);

		}

		if (nnn != 0) {
			makeStrFromStreamObject(feature, ' ', "n3", nnns, nnnt);
		}

		String tStr = null;
		final int lsize = lexical.size();

		if (Dic != null) {
			// e1
			String eojeol = "";
			// The eojeol runs from the nearest 'B' at or before idx up to the last 'I' before the
			// next 'B'; with the space labels ProcessMakeTrain sets, this is the characters of
			// idx's input line.
			int e_end = idx;
			int e_begin = idx;

			int e_i = idx;
			for (; e_i >= 0; --e_i) {
				eojeol = lexical.get(e_i) + eojeol;
				e_begin = e_i;
				if (space_label.get(e_i) == 'B') {
					break;
				}
			}

			e_i = idx + 1;
			for (; e_i < lsize; ++e_i) {
				if (space_label.get(e_i) == 'I') {
					eojeol = eojeol + lexical.get(e_i);
					e_end = e_i;
				} else {
					break;
				}
			}

			// A dictionary hit on the whole run adds 'e', its length, idx's space label and the
			// tag, e.g. " e3In" for a three-character run tagged n with idx not at its start.
			if ((tStr = FindDic(eojeol)) != null) {
				makeStrFromStreamObject(feature, ' ', 'e',
						Integer.toString(eojeol.length()),
						space_label.get(idx), tStr);
			}

			// next_pos is how far right of idx the latest match reached, plus one (4 means idx+3),
			// with -3 meaning no stage ran yet; each later stage, whose window starts nearer idx,
			// runs only if no earlier match already reaches its window.
			int next_pos = -3;

			// d4
			if ((idx - 3) >= 0 && (idx - 3) >= e_begin) {
				if ((idx + 3) < lsize && (idx + 3) <= e_end
						&& (tStr = FindDic(ppp, pp, p, c, n, nn, nnn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-33", tStr);
					next_pos = 4;
				} else if ((idx + 2) < lsize && (idx + 2) <= e_end
						&& (tStr = FindDic(ppp, pp, p, c, n, nn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-32", tStr);
					next_pos = 3;
				} else if ((idx + 1) < lsize && (idx + 1) <= e_end
						&& (tStr = FindDic(ppp, pp, p, c, n)) != null) {
					makeStrFromStreamObject(feature, ' ', "-31", tStr);
					next_pos = 2;
				} else if ((tStr = FindDic(ppp, pp, p, c)) != null) {
					makeStrFromStreamObject(feature, ' ', "-30", tStr);
					next_pos = 1;
				} else if ((tStr = FindDic(ppp, pp, p)) != null) {
					makeStrFromStreamObject(feature, ' ', "-3-1", tStr);
					next_pos = 0;
				} else {
					next_pos = -2;
				}
			}

			// d3
			if ((idx - 2) >= 0 && (idx - 2) >= e_begin && (next_pos <= -2)) {
				if ((idx + 3) < lsize && (idx + 3) <= e_end
						&& (tStr = FindDic(pp, p, c, n, nn, nnn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-23", tStr);
					next_pos = 4;
				} else if ((idx + 2) < lsize && (idx + 2) <= e_end
						&& (tStr = FindDic(pp, p, c, n, nn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-22", tStr);
					next_pos = 3;
				} else if ((idx + 1) < lsize && (idx + 1) <= e_end
						&& (tStr = FindDic(pp, p, c, n)) != null) {
					makeStrFromStreamObject(feature, ' ', "-21", tStr);
					next_pos = 2;
				} else if ((tStr = FindDic(pp, p, c)) != null) {
					makeStrFromStreamObject(feature, ' ', "-20", tStr);
					next_pos = 1;
				} else if ((tStr = FindDic(pp, p)) != null) {
					makeStrFromStreamObject(feature, ' ', "-2-1", tStr);
					next_pos = 0;
				} else {
					next_pos = -1;
				}

			}

			// d2
			if ((idx - 1) >= 0 && (idx - 1) >= e_begin && (next_pos <= -1)) {
				if ((idx + 3) < lsize && (idx + 3) <= e_end
						&& (tStr = FindDic(p, c, n, nn, nnn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-13", tStr);
					next_pos = 4;
				} else if ((idx + 2) < lsize && (idx + 2) <= e_end
						&& (tStr = FindDic(p, c, n, nn)) != null) {
					makeStrFromStreamObject(feature, ' ', "-12", tStr);
					next_pos = 3;
				} else if ((idx + 1) < lsize && (idx + 1) <= e_end
						&& (tStr = FindDic(p, c, n)) != null) {
					makeStrFromStreamObject(feature, ' ', "-11", tStr);
					next_pos = 2;
				} else if ((tStr = FindDic(p, c)) != null) {
					makeStrFromStreamObject(feature, ' ', "-10", tStr);
					next_pos = 1;
				} else {
					next_pos = 0;
				}
			}
			// d1
			if (next_pos <= 0) {
				// d1 starts at idx, so it needs no left-bound check; it has no single-character
				// lookup, so 1 means it found nothing.
				if ((idx + 3) < lsize && (idx + 3) <= e_end
						&& (tStr = FindDic(c, n, nn, nnn)) != null) {
					makeStrFromStreamObject(feature, ' ', "03", tStr);
					next_pos = 4;
				} else if ((idx + 2) < lsize && (idx + 2) <= e_end
						&& (tStr = FindDic(c, n, nn)) != null) {
					makeStrFromStreamObject(feature, ' ', "02", tStr);
					next_pos = 3;
				} else if ((idx + 1) < lsize && (idx + 1) <= e_end
						&& (tStr = FindDic(c, n)) != null) {
					makeStrFromStreamObject(feature, ' ', "01", tStr);
					next_pos = 2;
				} else {
					next_pos = 1;
				}
			}

			// d-1
			if (next_pos <= 1) {
				// Runs only if no match so far reached past idx, looking at windows that start at
				// the next character.
				if ((idx + 3) < lsize && (idx + 3) <= e_end
						&& (tStr = FindDic(n, nn, nnn)) != null) {
					makeStrFromStreamObject(feature, ' ', "13", tStr);
					next_pos = 4;
				} else if ((idx + 2) < lsize && (idx + 2) <= e_end
						&& (tStr = FindDic(n, nn)) != null) {
					makeStrFromStreamObject(feature, ' ', "12", tStr);
					next_pos = 3;
				} else {
					next_pos = 2;
				}
			}
		}
		return feature.toString();
	}

	/**
	 * Both dictionaries go into the same map, so an entry in the second file replaces the first
	 * file's tag for the same word. Validation and I/O errors are printed rather than thrown.
	 */
	public void Make(String InputFileName, String NounDicFileName,
			String NeDicFileName, String OutputFileName) {
		LoadDic(NounDicFileName);
		LoadDic(NeDicFileName);

		File inf = new File(InputFileName);
		File outf = new File(OutputFileName);
		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			if (InputFileName == null || InputFileName.length() == 0) {
				throw new Exception(InputFileName + " is null");
			}

			if (OutputFileName == null || OutputFileName.length() == 0) {
				throw new Exception(OutputFileName + " is null");
			}

			if (!(inf.exists() && inf.isFile())) {
				throw new Exception("file open Error " + InputFileName);
			}

			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(inf), "UTF-8"));
			writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outf), "UTF-8"));

			ProcessMakeTrain(reader, writer);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the writer flushes its buffer; without it the tail of the output would
				// be lost.
				if (writer != null) writer.close();
				if (reader != null) reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

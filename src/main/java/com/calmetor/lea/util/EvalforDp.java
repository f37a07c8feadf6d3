/*
 * Reads the corpus one sentence at a time and converts each five-column line with
 * FeatureMaker.sejong2conll2008 into a row indexed by FeatureMaker's constants. At each blank line
 * it hands the rows to Dparser.localcall, which fills a list of arcs. Each word's arc is matched
 * back by ID to print the prediction and to count unlabeled and labeled hits, which give UAS and
 * LAS at the end.
 */
package com.calmetor.lea.util;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.dp.FeatureMaker;
import com.calmetor.lea.impl.dp.wordInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses every sentence of a five-column dependency corpus with Dparser, from the morphemes the
 * file gives, and prints each word's predicted head and label, then UAS and LAS.
 */
public class EvalforDp {

	/**
	 * The dictionary and model names open under ResourcePath; a null name leaves that dictionary
	 * empty.
	 */
	public void eval(String TestDataFile, String ResourcePath, String ClusterDicName, String EmbeddingDicName, String NgramDicName, String SemDicName, String ModelFile) throws Exception {
		EnvParser params = new EnvParser();
		params.ResourcePath = ResourcePath;
		params.ClusterDicName = ClusterDicName;
		params.EmbeddingDicName = EmbeddingDicName;
		params.NgramDicName = NgramDicName;
		params.SemDicName = SemDicName;
		params.ModelName = ModelFile;

		Dparser parser = new Dparser(params, DpResourceManager.getInstance(params), null);

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(TestDataFile), "UTF-8"));
		long start_time = System.currentTimeMillis();
		int correct = 0;
		int correct_label = 0;
		int all = 0;
		int i = 0;
		boolean is_error = false;

		List<String[]> dep_list = new ArrayList<String[]>();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Fields split on a single space or tab, so two delimiters in a row give an empty
			// field and change the column count.
			String[] word = line.split(" |\t");
			if (line.length() == 0) {
				// A sentence with a malformed line is skipped whole.
				if (is_error) {
					System.out.println("skip");
				} else if (dep_list.size() > 0) {
					List<String[]> buffer = new ArrayList<String[]>();
					// The buffer holds the words in reverse order, with the first word last.
					for (int j = dep_list.size() - 1; j >= 0; j--)
						buffer.add(dep_list.get(j));
					List<String[]> arc = new ArrayList<String[]>();
					parser.localcall(dep_list, buffer, arc);

					for (String[] dep : dep_list) {
						String phead = "", pdeprel = "";
						for (String[] arcS : arc) {
							// If several arcs share this modifier ID, the last one is printed; a
							// word with none prints an empty head and label.
							if (dep[FeatureMaker.ID].equals(arcS[FeatureMaker.A_MOD])) {
								phead = arcS[FeatureMaker.A_HEAD];
								pdeprel = arcS[FeatureMaker.A_DEPREL];
							}
						}
						System.out.println(dep[FeatureMaker.ID] + " " + dep[FeatureMaker.FORM] + " " + dep[FeatureMaker.LEMMA] + " " + phead + " " + pdeprel);

						for (String[] arcS : arc) {
							// An arc counts as correct when it has the word's ID as modifier and
							// its gold head, and also as labeled when the relation matches. Every
							// word adds to all, whether or not it got an arc.
							if (dep[FeatureMaker.ID].equals(arcS[FeatureMaker.A_MOD]) && dep[FeatureMaker.HEAD].equals(arcS[FeatureMaker.A_HEAD])) {
								correct++;
								if (dep[FeatureMaker.DEPREL].equals(arcS[FeatureMaker.A_DEPREL]))
									correct_label++;
							}
						}
						all++;
					}
					System.out.println();
					i++;
				}
				dep_list.clear();
				is_error = false;
				continue;
			}

			if (word[0].charAt(0) == ';' || word[0].charAt(0) == '#') continue;

			if (word.length == 5) {
				wordInfo w = new wordInfo();
				w.id = word[0];
				w.head = word[1];
				w.deprel = word[2];
				w.gpos = word[3];
				// The fifth column is a '|'-separated morpheme list.
				w.ppos = word[4].split("\\|");
				dep_list.add(FeatureMaker.sejong2conll2008(w));
			} else {
				System.out.println("Error(main):" + line);
				is_error = true;
			}
		}
		reader.close();

		System.out.println();
		System.out.println("correct_label:" + correct_label);
		System.out.println("correct:" + correct);
		System.out.println("all:" + all);
		// With no words counted, both scores print NaN, from the float division 0/0.
		System.out.println("UAS=" + (100.0F * correct / all));
		System.out.println("LAS=" + (100.0F * correct_label / all));
		long total_time = System.currentTimeMillis() - start_time;
		// The rate counts only parsed sentences, per elapsed millisecond scaled to seconds.
		System.out.println("Time:" + (total_time / 1000) + " sec," + " " + ((double) i / total_time * 1000.0) + " sent/sec");
	}
}

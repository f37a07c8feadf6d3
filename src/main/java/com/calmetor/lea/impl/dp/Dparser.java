/*
 * Dependency parser task: call() takes the Sentence, or POS-tags SourceString first, turns each
 * word into a row, parses greedily with the ssvm model, and adds the resulting arcs to the
 * Sentence as Dependency entries. MakeDefList fills dep_list and a reversed buffer, parse_sentence
 * consumes the buffer while appending to arc, and getResult reads dep_list and arc, so the same
 * lists pass through these steps in that order. Features come from a FeatureMaker built over the
 * resource dictionaries.
 */
package com.calmetor.lea.impl.dp;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Dependency;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Word;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.List;

public class Dparser extends SingleCallable {

	private final ssvm parser;
	private final Postagger pos;

	public class Config implements Comparable<Config> {
		public double score;
		public List<Integer> stack;
		public int b_id;
		public List<Integer> head;
		public List<String> label;
		public List<String> action;
		public List<Feature> feature;

		public Config() {
			this.stack = new ArrayList<Integer>();
			this.head = new ArrayList<Integer>();
			this.label = new ArrayList<String>();
			this.action = new ArrayList<String>();
			this.feature = new ArrayList<Feature>();
		}

		/**
		 * Copies each list into a new ArrayList, so changing the copy's lists leaves the
		 * original's alone; the elements are shared.
		 */
		public Config(Config a) {
			this.stack = new ArrayList<Integer>();
			this.head = new ArrayList<Integer>();
			this.label = new ArrayList<String>();
			this.action = new ArrayList<String>();
			this.feature = new ArrayList<Feature>();
			this.score = a.score;
			this.b_id = a.b_id;
			this.stack.addAll(a.stack);
			this.head.addAll(a.head);
			this.label.addAll(a.label);
			this.action.addAll(a.action);
			this.feature.addAll(a.feature);
		}

		@Override
		public int compareTo(Config o) {
			if (this.score > o.score)
				return -1;
			if (this.score < o.score)
				return 1;
			return 0;
		}

		/**
		 * Takes a Config rather than Object, so it overloads Object.equals. States match on b_id,
		 * the top of the stack and each head and label at this state's indices; both stacks must
		 * be non-empty and a's lists at least as long.
		 */
		public boolean equals(Config a) {
			if (b_id != a.b_id)
				return false;
			if (!stack.get(stack.size() - 1).equals(a.stack.get(a.stack.size() - 1)))
				return false;
			for (int i = 0; i < head.size(); i++) {
				if (!head.get(i).equals(a.head.get(i)))
					return false;
				if (!label.get(i).equals (a.label.get(i)))
					return false;
			}

			return true;
		}

	}

	private boolean is_labeled = true;

	private final FeatureMaker fm;

	public Dparser(EnvParser ParserParams, DpResourceManager DpResource,
			Postagger pos) throws Exception {

		this.pos = pos;
		this.parser = new ssvm();

		this.parser.loadModel(DpResource.getModel());

		this.parser.set_beam(ParserParams.BeamSize);

		fm = new FeatureMaker(this.parser, DpResource.getClusterDic(),
				DpResource.getNgramDic(), DpResource.getEmbeddingDic(),
				DpResource.getSemDic());
	}

	public Postagger getPosTagger() {
		return pos;
	}

	private boolean debug = false;

	@Override
	public ResultInfo call() throws Exception {
		
		List<String[]> dep_list = new ArrayList<String[]>();
		List<String[]> buffer = new ArrayList<String[]>();
		
		// A null sent makes MakeDefList POS-tag SourceString, so this works after either setSource
		// overload.
		Sentence sentence = MakeDefList(sent, dep_list, buffer);
		
		return call(sentence, dep_list, buffer);
	}
	

	/**
	 * Synchronized, so calls on one instance, which share the parser and FeatureMaker, run one at
	 * a time. A sentence with no words comes back without dependencies.
	 */
	public synchronized ResultInfo call(Sentence sent, List<String[]> dep_list, List<String[]> buffer) {
		ResultInfo result = new ResultInfo(ThreadNum);
			
		List<String[]> Root = new ArrayList<String[]>();
		Root.add(FeatureMaker.ROOT);
		
		sent.id = this.id;
		result.setSentence(sent);

		if (dep_list.size() == 0) {
			return result;
		}

		List<String[]> arc = new ArrayList<String[]>();

		if(debug) {
			for (String[] wI : dep_list) {

				for (String e : wI) {
					System.out.print(e + ", ");
				}
				System.out.println();
			}
		}
		
		parse_sentence(dep_list, Root, buffer, arc);

		getResult(dep_list, arc,sent);
		
		return result;
	}

	public void localcall(List<String[]> dep_list, List<String[]> buffer, List<String[]> arc)
	{
		List<String[]> Root = new ArrayList<String[]>();
		Root.add(FeatureMaker.ROOT);
		
		parse_sentence(dep_list, Root, buffer, arc);
	}
	
	private Sentence RunPosTagging() throws Exception {
		pos.setSource(this.SourceString, this.id);
		
		return pos.call().getResult();

	}
	
	public Sentence MakeDefList(Sentence result, List<String[]> dep_list, List<String[]> buffer) throws Exception {
	
		if (result == null) {
			result = RunPosTagging();
		}
		
		List<Word> wordlist = result.word;

		if (result.word_r.size() > 0) {
			wordlist = result.word_r;
		}

		// One wordInfo is refilled for every word, each field reset before sejong2conll2008 reads
		// it; ids are 1-based strings, so the third word gets "3".
		wordInfo word = new wordInfo();

		for (int i = 0; i < wordlist.size(); i++) {
			word.id = Integer.toString(i + 1);
			word.head = "_";
			word.deprel = "_";
			word.gpos = "_";
			word.ppos = wordlist.get(i).tagged_text.split(" ");
			
			dep_list.add(FeatureMaker.sejong2conll2008(word));

		}

		// buffer holds the rows in reverse, so buffer.get(0) is the last word and parsing moves
		// from the end of the sentence toward the start.
		for (int i = dep_list.size() - 1; i >= 0; i--)
			buffer.add(dep_list.get(i));
		
		return result;
	}

	private void getResult(List<String[]> dep_list, List<String[]> arc, Sentence sent) {

		try {
			for (int i = 0; i < dep_list.size(); i++) {
				Dependency result = new Dependency();
				String[] dep = dep_list.get(i);

				String phead = "", pdeprel = "";
				// Every arc is scanned and the last one whose modifier id matches wins; a word
				// with no arc gets no Dependency.
				for (String[] arcS : arc) {
					if (dep[FeatureMaker.ID].equals(arcS[FeatureMaker.A_MOD])) {
						phead = arcS[FeatureMaker.A_HEAD];
						pdeprel = arcS[FeatureMaker.A_DEPREL];
					}
				}

				if (phead.length() > 0) {

					// Ids and heads go from 1-based to 0-based: id "2" with head "3" becomes id 1
					// and head 2.
					result.id = Integer.parseInt(dep[FeatureMaker.ID]) - 1;
					result.head = Integer.parseInt(phead) - 1;
					// The ids count the words MakeDefList parsed: word_r when it is non-empty.
					result.text = (sent.word_r.size() > 0 ? sent.word_r : sent.word).get(result.id).text;
					result.label = pdeprel;

					sent.dependency.add(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(sent.text);
		}
	}

	private void parse_sentence(List<String[]> dep_list, List<String[]> stack,
			List<String[]> buffer, List<String[]> arc) {

		// reStart tells make_feature that ROOT was just pushed back onto an empty stack;
		// stackEmptyCount counts those refills since the last forced Shift.
		boolean reStart = false;
		int stackEmptyCount = 0;

		while (true) {
			
			if (stack.size() == 0) {
				stack.add(FeatureMaker.ROOT);
				reStart = true;
				stackEmptyCount++;
			}

			if (buffer.size() == 0)
				break;

			String[] S = stack.get(stack.size() - 1);
			String[] B = buffer.get(0);

			// make feature

			IntArrayList feature = fm.make_feature(false, dep_list, stack,
					buffer, arc,reStart).getPid();

			List<String> outcome = new ArrayList<String>();

			this.parser.eval(new IntArrayList[] { feature }, 1, outcome);

			String label = outcome.get(0);

			// Without a ":" the label is "R"; with one, it is the text after the first colon, so
			// "Right-Arc:X" gives "X".
			String deprel = "R";

			// Just For Labeled ResultInfo
			if (is_labeled && label.indexOf(":") > -1) {
				String[] sp = label.split(":");
				deprel = sp[1];
			}
			
			// The second time the stack empties, the model's choice is replaced by Shift and an
			// arc is first recorded in the Right-Arc order {S, deprel, B}, so the parse keeps
			// moving.
			if( stackEmptyCount > 1 )
			{
				label = "Shift";
				stackEmptyCount = 0;
				
				arc.add(new String[] { S[FeatureMaker.ID], deprel, B[FeatureMaker.ID] });
			}

			// Labels match by substring and are tested in this order. Left-Arc and Reduce pop the
			// stack, Right-Arc and Shift move B from the buffer onto it, so only the last two
			// bring the loop nearer to its end.
			if (label.indexOf("Left-Arc") > -1) {
				stack.remove(stack.size() - 1);

				// Arc 생성
				arc.add(new String[] { B[FeatureMaker.ID], deprel, S[FeatureMaker.ID] });

			} else if (label.indexOf("Right-Arc") > -1) {
				stack.add(buffer.remove(0));

				// Arc 생성
				arc.add(new String[] { S[FeatureMaker.ID], deprel, B[FeatureMaker.ID] });

			} else if (label.indexOf("Shift") > -1) {
				System.out.println("## Shift");
				stack.add(buffer.remove(0));

			} else if (label.indexOf("Reduce") > -1) {
				stack.remove(stack.size() - 1);

			} else {
				// An unrecognized label ends parsing early, leaving words still in the buffer
				// without arcs.
				return;
			}

			reStart = false;
		}

	}

	/**
	 * Pops a's stack, adds prob to its score and logs the action; the stack must be non-empty.
	 */
	public void reduce(Config a, String action, double prob) {
		a.stack.remove(a.stack.size() - 1);
		a.score += prob;
		a.action.add(action);
	}

}

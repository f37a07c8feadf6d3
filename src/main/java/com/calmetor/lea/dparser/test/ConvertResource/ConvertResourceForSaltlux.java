/*
 * Rewrites dictionary resources whose entries contain a term/tag token, replacing each lowercase
 * source tag with an uppercase tag from convertTable, and scans tagged training data for tags
 * outside sejongTagNames. The static block fills CovertMaptoEtrisejong and sejongTag before any
 * method runs, and the methods only read them. ConvertBigramDic and ConvertClusterDic map tags,
 * ConvertEmbeddingDic only keeps or drops lines by tag, and CheckTrainData only prints. Each
 * method reads its input line by line as UTF-8, prints any rejected line and moves on, and closes
 * its files after the loop.
 */
package com.calmetor.lea.dparser.test.ConvertResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Converts dictionary resources from lowercase source tags to uppercase tags, and checks that
 * training data uses only tags listed in sejongTagNames.
 */
public class ConvertResourceForSaltlux {

	/**
	 * Pairs of source tag and target tag, loaded into CovertMaptoEtrisejong; a source tag missing
	 * here makes the converters drop the line. The "nn" pair is never looked up, since both
	 * converters handle "nn" themselves.
	 */
	private static final String[][] convertTable = { { "jx", "JX" }, { "np", "NP" },
			{ "nn", "NR" }, { "xp", "XPN" }, { "etn", "ETN" }, { "etm", "ETM" },
			{ "jm", "JKG" }, { "ec", "EC" }, { "jj", "JC" }, { "maj", "MAJ" },
			{ "mag", "MAG" }, { "mm", "MM" }, { "xsm", "XR" },
			{ "xsn", "XSN" }, { "ii", "IC" }, { "xsv", "XSV" },
			{ "jc", "JK" }, { "co", "VCN" }, { "ef", "EF" }, { "nb", "NNB" },
			{ "s", "S" }, { "px", "VX" }, { "nc", "NNG" }, { "pa", "VA" },
			{ "ep", "EP" }, { "pv", "VV" } };
	
	/**
	 * Allowed target tags, loaded into sejongTag; ConvertEmbeddingDic and CheckTrainData test tags
	 * against it, while the converters do not.
	 */
	private static final String []sejongTagNames = {"NNG","NNP","NNB","NP","NR","VV","VA","VX","VCP","VCN","MM","MAG","MAJ","IC","JKS","JKC","JKG","JKO","JKB","JKV","JKQ","JX","JC","EP","EF","EC","ETN","ETM","XPN","XSN","XSV","XSA","XR","SF","SP","SS","SE","SO","SL","SH","SW","SN","NA"};

	private static final HashMap<String, String> CovertMaptoEtrisejong = new HashMap<String, String>();
	
	private static final HashSet<String> sejongTag = new HashSet<String>();

	static {

		for (int i = 0; i < convertTable.length; i++) {
			CovertMaptoEtrisejong.put(convertTable[i][0], convertTable[i][1]);
		}
		
		for (int i = 0; i < sejongTagNames.length; i++) {
			sejongTag.add(sejongTagNames[i]);
		}
	}

	public void ConvertBigramDic(String SourceFile, String TargetFile)
			throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(SourceFile), "UTF-8"));

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(TargetFile), "UTF-8"));
		
		Set<String> checkTag = new HashSet<String>();
		

		String line = null;
		while ((line = reader.readLine()) != null) {
			// Splitting on one space means a doubled space adds an empty field and the line fails
			// the two-field check; trailing empty fields are dropped by split.
			String[] sp = line.split(" ");
			if (sp.length != 2) {
				System.out.println("Error(word bigram):" + line);
				continue;
			}

			// The "@@all@@" entry has no term/tag form and is copied unchanged.
			if (sp[0].equals("@@all@@")) {
				writer.write(line);
				writer.write("\n");
				continue;
			}

			// lastIndexOf keeps any earlier slash inside the term, so "a/b/nn" gives term "a/b"
			// and tag "nn".
			int l = sp[0].lastIndexOf("/");
			if (l == -1) {
				System.out.println("Error(word bigram):" + line);
				continue;
			}

			String tag = sp[0].substring(l + 1);
			
			// Every source tag is recorded before mapping, so the list printed at the end also
			// shows tags that had no mapping.
			checkTag.add(tag);
			
			// An "nn" term containing any ASCII digit becomes "SN", otherwise "NR": "3rd/nn 5"
			// becomes "3rd/SN 5" and "abc/nn 5" becomes "abc/NR 5".
			if (tag.equals("nn")) {
				String term = sp[0].substring(0, l);
				boolean findnum = false;
				for (int i = 0; i < term.length(); i++) {
					char ch = term.charAt(i);
					if (ch >= '0' && ch <= '9') {
						findnum = true;
						break;
					}
				}

				if (findnum) {
					tag = "SN";
				} else {
					tag = "NR";
				}

			} else {
				tag = CovertMaptoEtrisejong.get(tag);
			}
			if (tag == null) {
				System.out.println("Error(word bigram):" + line);
				continue;
			}

			// The term and its slash are written back unchanged, so only the text after the last
			// slash changes; "x/pv 2" becomes "x/VV 2".
			writer.write(sp[0].substring(0, l + 1));
			writer.write(tag);
			writer.write(" ");
			writer.write(sp[1]);
			writer.write("\n");
		}
		reader.close();
		writer.close();
		
		for (String tag : checkTag) {
			System.out.println(tag);
		}
	}

	public void ConvertClusterDic(String SourceFile, String TargetFile)
			throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(SourceFile), "UTF-8"));

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(TargetFile), "UTF-8"));

		Set<String> checkTag = new HashSet<String>();
		
		System.out.println("Start load Cluster Dic");

		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] sp = line.split(" ");
			
			if (sp.length != 3) {
				System.out.println("Error(word cluster):" + line);
				continue;
			}

			// Cluster lines hold three space-separated fields with the term/tag token last; the
			// "root" and "<unk>" entries carry no tag and are copied as they are.
			if (sp[2].equals("root") || sp[2].equals("<unk>")) {
				writer.write(line);
				writer.write("\n");
				continue;
			}

			int l = sp[2].lastIndexOf("/");
			if (l == -1) {
				System.out.println("Error(word cluster):" + line);
				continue;
			}

			String tag = sp[2].substring(l + 1);
			
			checkTag.add(tag);

			if (tag.equals("nn")) {
				String term = sp[2].substring(0, l);
				boolean findnum = false;
				for (int i = 0; i < term.length(); i++) {
					char ch = term.charAt(i);
					if (ch >= '0' && ch <= '9') {
						findnum = true;
						break;
					}
				}

				if (findnum) {
					tag = "SN";
				} else {
					tag = "NR";
				}

			} else {
				tag = CovertMaptoEtrisejong.get(tag);
			}
			if (tag == null) {
				System.out.println("Error(word cluster):" + line);
				continue;
			}

			// The first two fields pass through untouched; only the tag in the third changes, by
			// the same rules as ConvertBigramDic.
			writer.write(sp[0]);
			writer.write(" ");
			writer.write(sp[1]);
			writer.write(" ");
			writer.write(sp[2].substring(0, l + 1));
			writer.write(tag);
			writer.write("\n");
		}
		reader.close();
		writer.close();
		
		for (String tag : checkTag) {
			System.out.println(tag);
		}
	}

	public void ConvertEmbeddingDic(String SourceFile, String TargetFile)
			throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(SourceFile), "UTF-8"));

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(TargetFile), "UTF-8"));

		Set<String> checkTag = new HashSet<String>();
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] sp = line.split(" ");
			if (sp.length < 3) {
				System.out.println("Error(word embedding):" + line);
				continue;
			}

			if (sp[0].equals("PADDING") || sp[0].equals("UNK")) {
				writer.write(line);
				writer.write("\n");
				continue;
			}

			int l = sp[0].lastIndexOf("/");
			if (l == -1) {
				System.out.println("Error(word embedding):" + line);
				continue;
			}
			
			// No tag is converted here: a line is copied verbatim when its tag is already in
			// sejongTag and dropped with a printed error otherwise.
			String tag = sp[0].substring(l + 1);
			if (!sejongTag.contains(tag)) {
				System.out.println("Error(word embedding):" + line);
				continue;
			}

			writer.write(line);
			writer.write("\n");
		}
		reader.close();
		writer.close();
		
		for (String tag : checkTag) {
			System.out.println(tag);
		}
	}
	
	public void CheckTrainData(String SourceFile)
			throws Exception {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(SourceFile), "UTF-8"));
		
		String line =null;
		while ((line = reader.readLine()) != null) {
			if (line.length()==0)
				continue;
			if (line.startsWith(";"))
				continue;
			
			// A data line needs exactly five tab-separated fields; the fifth holds term/tag items
			// joined by "|", which must be escaped because split takes a regular expression.
			String []sp = line.split("\t");
			if (sp.length != 5)
			{
				System.out.println("Error in "+line);
				continue;
			}
			
			String maybeTags = sp[4];
			String []tsp = maybeTags.split("\\|");
			for (int i = 0; i < tsp.length; i++) {
				int l = tsp[i].lastIndexOf("/");
				if (l == -1) {
					System.out.println("Error in "+line);
					continue;
				}
				String tag = tsp[i].substring(l + 1);
				
				// A tag not in sejongTag is printed with the whole line; nothing is written
				// anywhere, so this method only reports.
				if (!sejongTag.contains(tag))
				{
					System.out.println(tag+" Error in "+line);
					continue;
				}
			}
		}
		
		reader.close();
	}

	public static void main(String[] args) throws Exception {

		ConvertResourceForSaltlux runner = new ConvertResourceForSaltlux();
		
		
		// Relative paths resolve against the working directory.
		String TestData = "../data/tempdp/sejong.ppos.test.data";
		String TrainData = "../data/tempdp/sejong.ppos.train.data";
		
		runner.CheckTrainData(TrainData);

		runner.CheckTrainData(TestData);

	}

}

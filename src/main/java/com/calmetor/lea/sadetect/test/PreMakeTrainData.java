/*
 * Reads tab-separated label and sentence files and sorts each sentence into a neutral, positive or
 * negative list. The lists are then shuffled, and each class is split 80/20 into
 * outfile_TrainData.txt and outfile_TestData.txt under outPath. addFiles calls addSentence once
 * per file, then calls write once. In two-class mode, negatives are merged into the positive
 * class. minSizeCut trims every class to the size of the smallest one.
 */
package com.calmetor.lea.sadetect.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreMakeTrainData {
	private void write(List<String> neu_list, List<String> pos_list, List<String> neg_list, 
			String outPath, String outfile, boolean use3Class, boolean minSizeCut) throws Exception {
		
		// The shuffle has no seed, so train and test membership changes from run to run.
		Collections.shuffle(neu_list);
		Collections.shuffle(pos_list);
		Collections.shuffle(neg_list);

		int totalMax = -1;
		if (use3Class == false) {
			// Negatives are appended to the positive list and written with label 1. Emptying
			// neg_list makes the negative loop below skip.
			pos_list.addAll(neg_list);
			neg_list.clear();
			totalMax = (pos_list.size() > neu_list.size()) ? neu_list.size() : pos_list.size();
		} else {
			// totalMax becomes the smallest class size; for example, sizes 500, 300 and 200 give
			// 200.
			totalMax = (pos_list.size() > neu_list.size()) ? neu_list.size() : pos_list.size();
			totalMax = (totalMax > neg_list.size()) ? neg_list.size() : totalMax;
		}
		
		// The limits truncate toward zero. With minSizeCut and totalMax 200, each class sends its
		// first 160 shuffled sentences to train and the next 40 to test. Without it, 500 neutral
		// sentences split 400 and 100.
		int neu_limit = (int) ((minSizeCut ? totalMax : neu_list.size()) * 0.8);
		int pos_limit = (int) ((minSizeCut ? totalMax : pos_list.size()) * 0.8);
		int neg_limit = (int) ((minSizeCut ? totalMax : neg_list.size()) * 0.8);

		BufferedWriter train_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( new File(outPath, outfile + "_TrainData.txt")), "UTF-8"));
		BufferedWriter test_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( new File(outPath, outfile + "_TestData.txt")), "UTF-8"));

		int mx = 0;
		// With minSizeCut, sentences past totalMax in the larger classes are not written to either
		// file.
		mx = minSizeCut ? totalMax : neu_list.size();
		for (int i = 0; i < mx; i++) {
			if (i < neu_limit) {
				train_writer.write("0\t");
				train_writer.write(neu_list.get(i));
				train_writer.write("\n");
			} else {
				test_writer.write("0\t");
				test_writer.write(neu_list.get(i));
				test_writer.write("\n");
			}
		}

		mx = minSizeCut ? totalMax : pos_list.size();
		for (int i = 0; i < mx; i++) {
			if (i < pos_limit) {
				train_writer.write("1\t");
				train_writer.write(pos_list.get(i));
				train_writer.write("\n");
			} else {
				test_writer.write("1\t");
				test_writer.write(pos_list.get(i));
				test_writer.write("\n");
			}
		}

		// This loop is skipped in two-class mode, and also whenever no negative lines were read.
		if (neg_list.size() > 0) {
			mx = minSizeCut ? totalMax : neg_list.size();
			for (int i = 0; i < mx; i++) {
				if (i < neg_limit) {
					train_writer.write("-1\t");
					train_writer.write(neg_list.get(i));
					train_writer.write("\n");
				} else {
					test_writer.write("-1\t");
					test_writer.write(neg_list.get(i));
					test_writer.write("\n");
				}
			}
		}

		train_writer.close();
		test_writer.close();
	}

	public void addFiles(File[] files, String outPath, String outfile, boolean use3Class, boolean minSizeCut) throws Exception {
		List<String> neu_list = new ArrayList<String>();
		List<String> pos_list = new ArrayList<String>();
		List<String> neg_list = new ArrayList<String>();

		// Sentences are collected in array order, and the shuffle in write removes any effect of
		// that order.
		for (int i = 0; i < files.length; i++)
			addSentence(neu_list, pos_list, neg_list, files[i]);
		
		
		
		write(neu_list, pos_list, neg_list, outPath, outfile, use3Class, minSizeCut);
	}

	private void addSentence(List<String> neu_list, List<String> pos_list, List<String> neg_list, File InputFile) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(InputFile), "UTF-8"));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String sp[] = line.split("\t");
			// Lines without exactly one tab or with an empty label are reported and skipped. Lines
			// with an empty sentence are dropped silently.
			if (sp.length != 2 || sp[0].length() == 0) {
				System.out.println("Error in " + line);
				continue;
			}
			if (sp[1].length() == 0) continue;
			// Only the first character of the label decides the class: '0' means neutral, '1'
			// means positive, and anything else, such as "-1", means negative.
			if (sp[0].charAt(0) == '0') neu_list.add(sp[1]);
			else if (sp[0].charAt(0) == '1') pos_list.add(sp[1]);
			else neg_list.add(sp[1]);
		}
		reader.close();
		
	}
	
	public static void main(String[] args) throws Exception {
		PreMakeTrainData runner = new PreMakeTrainData();
		
		// listFiles returns null when the path is not a readable directory, and addFiles would
		// then fail on files.length.
		File f = new File("E:\\WORK_HOME\\WORK_RECENT\\LEA_KTagger_2_0_SRC\\data\\train\\train_data\\SA\\ORG_DATA");
		File[] files = f.listFiles();
		
		// These settings give two classes and no size cap, and write the SA_DETECT train and test
		// files that SD1_MakeTrainData reads.
		boolean use3Class = false;
		boolean minSizeCut = false;
		runner.addFiles(files, "E:\\WORK_HOME\\WORK_RECENT\\LEA_KTagger_2_0_SRC\\data\\train\\train_data\\SA", "SA_DETECT", use3Class, minSizeCut);
	}
	
}

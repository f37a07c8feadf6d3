/*
 * Parses command-line options for a noun dictionary, a named-entity dictionary, an input file, an
 * output file and an optional tag set size. It then passes them to MakePosTrainData to build POS
 * tagging training data and prints the elapsed milliseconds.
 */
package com.calmetor.lea.pos.train;

import com.calmetor.lea.core.train.dataHandle.MakePosTrainData;

/**
 * 
 * 1. POS 태깅에 대한 Train 데이터 생성
 *
 */
public class P1_MakeTrainData {
	public static void main(String args[]){
		int argc = args.length;
		
		// Six arguments is three option/value pairs; the loop below does not check that each of
		// -i, -d, -n and -o was given, so an option left out reaches Make as null.
		if( argc < 6 ) { 
			System.out.println("USE [options] -d noun_dic -n ne_dic -i input_file -o output_file");
			System.exit(-1);
		}

		String InputFile = null;
		String OutputFile = null;
		String NounDicFile = null;
		String NeDicFile = null;
		// Stays 44 unless -t overrides it; Integer.parseInt throws NumberFormatException for a
		// non-numeric value.
		int TagSet = 44;//default
		
		for(int cnt = 0; cnt < argc; cnt++ ) {
			String arg = args[cnt];

			if( arg.equals("-i")) {
				// The pre-increment consumes the option's value, so the loop's own increment then
				// moves to the next option; an option with no value after it exits with -1.
				if( ++cnt >= argc ) {
					System.out.println("-i option must have input_file Value");
					System.exit(-1);
				}
				InputFile = args[cnt];
			} else if( arg.equals("-d")) {
				if( ++cnt >= argc ) {
					System.out.println("-d option must have noun_dic Value");
					System.exit(-1);
				}
				NounDicFile = args[cnt];
			} else if( arg.equals("-n")) {
				if( ++cnt >= argc ) {
					System.out.println("-n option must have ne_dic Value");
					System.exit(-1);
				}
				NeDicFile = args[cnt];
			} else if( arg.equals("-o")) {
				if( ++cnt >= argc ) {
					System.out.println("-o option must have OutputFileName Value");
					System.exit(-1);
				}
				OutputFile = args[cnt];
			} else if( arg.equals("-t")) {//-t 44,25,16
				if( ++cnt >= argc ) {
					System.out.println("-t option must have TagSet Value...44/25/16");
					System.exit(-1);
				}
				TagSet = Integer.parseInt(args[cnt]);
			} else {
				System.out.println("make_train_data: unknown argument " + arg);
				System.exit(-1);
			}
		}
		
		MakePosTrainData runner = new MakePosTrainData();
		long time1 = System.currentTimeMillis();
		// The tag set is set before Make runs so generation uses it.
		runner.setTagSet(TagSet);
		runner.Make(InputFile, NounDicFile, NeDicFile, OutputFile);
		System.out.println("Make Train Data " + (System.currentTimeMillis() - time1));
	}
}

/*
 * Runs one command-line session of a structural SVM: the constructor parses the arguments, and
 * train builds a trainer, copies the parsed settings onto it and dispatches on the mode. Predict
 * and show load a saved model to tag a data file or print its features; domain loads a prior model
 * from the source file before training; every other mode loads training and optional test events,
 * trains with the chosen estimate method and saves the model.
 */
package com.calmetor.lea.core.train;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

public class ssvm_tool {

	private final ssvm_cmdline option;
	private ssvm_train svm = null;

	/**
	 * Parsing may end the process through System.exit on help, version or bad input, in which case
	 * no instance is returned.
	 */
	public ssvm_tool(String[] args) {
		option = new ssvm_cmdline();
		option.parse_option(args);
	}

	public void train() throws Exception {
		// true 면 file base 로 읽기
		boolean TrainDataUseFileBase = true;
		// --latent selects the latent trainer; all settings below go to the same fields either
		// way.
		if (option.latent) {
			svm = new latent_ssvm_train();
		} else {
			svm = new ssvm_train();
		}

		if (option.hashSize >= 0) {
			svm.hash_feature = 2;
			svm.n_pred_num = option.hashSize;
		}

		String source_file = null;
		String out_file = null;

		// command line loading
		svm.model_file = option.model_file;
		out_file = option.output_file;
		source_file = option.source_file;

		svm.period = option.period;

		// Each numeric setting replaces the trainer's value only when positive, since zero in the
		// options means the option was absent.
		if (option.rm_inactive > 0)
			svm.rm_inactive = option.rm_inactive;
		if (option.bufSize > 0)
			svm.buf = option.bufSize;
		if (option.iterCount > 0)
			svm.iter = option.iterCount;
		if (option.cost > 0)
			svm.cost = option.cost;
		if (option.threshold > 0)
			svm.threshold = option.threshold;
		if (option.epsilon > 0)
			svm.eps = option.epsilon;
		if (option.beamSize > 0)
			svm.beam = option.beamSize;
		if (option.train_num > 0)
			svm.train_num = option.train_num;

		svm.verbose = option.verbose;
		svm.binary = option.binary;
		svm.use_comment = option.useComment;
		svm.owps_format = option.owps_format;
		svm.support_feature = option.support_feature;
		svm.general_feature = option.general_feature;
		svm.final_opt_check = option.final_opt_check;
		svm.skip_eval = option.skip_eval;
		svm.useShuffle = option.shuffle;

		String test_file = null;
		String in_file = null;

		// Inputs beyond the second are ignored; with no inputs only a named mode may go on,
		// leaving in_file null.
		if (option.inputs.size() > 0) {
			in_file = option.inputs.get(0);
			if (option.inputs.size() > 1) {
				test_file = option.inputs.get(1);
			}
		} else if (option.Mode.length() == 0) {
			throw new RuntimeException("Option mode is null");
		}

		if (option.Mode.equals("predict")) {
			if (svm.model_file == null)
				throw new RuntimeException("model name not given");
			svm.load_bin(svm.model_file);
			// loading data + tagging
			System.out
					.println("Loading predicting events from " + in_file);
			svm.load_test_event(in_file, TrainDataUseFileBase);

			BufferedWriter writer = null;
			try {
				// Files are written as UTF-8; console output uses the platform default charset.
				OutputStreamWriter w = null;
				// 저장할 출력스트림 정의
				if (out_file != null) {
					w = new OutputStreamWriter(new FileOutputStream(out_file),
							"UTF-8");
				}
				// 저장 할 지정 없을 경우 콘솔 출력
				else
					w = new OutputStreamWriter(System.out);

				writer = new BufferedWriter(w);

				// nbest above 1 selects N-best output in either format.
				if (svm.owps_format) {
					if (option.nbest > 1)
						svm.predict_nbest(writer, option.nbest);
					else
						svm.predict_owps(writer);
				} else {
					if (option.nbest > 1)
						svm.predict_nbest(writer, option.nbest);
					else
						svm.predict(writer);
				}
				writer.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// Releases the output file also when prediction throws.
				if (writer != null && out_file != null) writer.close();
			}
		} else if (option.Mode.equals("show")) {
			if (svm.model_file == null)
				throw new RuntimeException("model name not given");
			svm.load_bin(svm.model_file);
			svm.show_feature();
		} else if (option.Mode.equals("domain")) {
			// The prior model is loaded before the training events, and domain_adaptation is set
			// before train runs.
			if (source_file == null)
				throw new RuntimeException("Prior model not given!");
			svm.load_bin(source_file);
			svm.domain_adaptation = true;
			System.out.format("\nLoading training events from %s\n", in_file);
			svm.load_event(in_file, TrainDataUseFileBase);
			System.out.println("load_event is done!");
			if (option.random != 0) {
				// Seeded, so the same --random value gives the same shuffled order.
				Random rnd = new Random(option.random);
				svm.random_shuffle_train_data(rnd);
				System.out.println("random_shuffle is done!");
			}
			// testdata loading
			if (test_file != null) {
				System.out.format("\nLoading testing events from %s\n",
						test_file);
				svm.load_test_event(test_file, TrainDataUseFileBase);
			}
			svm.train(option.estimate);
			if (svm.model_file != null) {
				System.out.print("model saving ... ");
				svm.save_bin(svm.model_file);
				System.out.println("done.");
			} else {
				System.out
						.println("Warning: model name not given, no model saved");
			}

		} else {
			// Taken for an empty Mode and for any Mode not matched above, including convert,
			// convert2, convert3 and modify.
			System.out.format("\nLoading training events from %s\n", in_file);
			svm.load_event(in_file, TrainDataUseFileBase);
			System.out.println("load_event is done!");
			if (option.random != 0) {
				Random rnd = new Random(option.random);
				svm.random_shuffle_train_data(rnd);
				System.out.println("random_shuffle is done!");
			}
			// testdata loading
			if (test_file != null) {
				System.out.format("\nLoading testing events from %s\n",
						test_file);
				svm.load_test_event(test_file, TrainDataUseFileBase);
			}
			svm.train(option.estimate);
			// Unlike the domain branch, an empty model name also skips saving here.
			if (svm.model_file != null && !svm.model_file.isEmpty()) {
				System.out.print("model saving ... ");
				svm.save_bin(svm.model_file);
				System.out.println("done.");
			} else {
				System.out
						.println("Warning: model name not given, no model saved");
			}
		}
	}
}

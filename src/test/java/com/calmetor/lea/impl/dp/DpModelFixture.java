package com.calmetor.lea.impl.dp;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.train.dataHandle.MakeDParserTrainData;
import com.calmetor.lea.core.train.ssvm_tool;
import com.calmetor.lea.impl.pos.PosModelFixture;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A small parser model that D1's data maker and the trainer make once per JVM in a temp folder
 * from the shipped DP corpus and dictionaries. DpResourceManager keeps the first env it is given,
 * so a test class that uses it calls reset() before and after.
 */
public final class DpModelFixture {
	public static final String TRAIN = "data/train/train_data/DP/sejong.ppos2.train.data2.txt";
	public static final String CLUSTER = "data/rsc/cluster.kor_phrase.1000.txt";
	public static final String NGRAM = "data/rsc/bigram.korean.freq.txt";

	private static String model = null;

	/** Fresh settings over the model, the shipped dictionaries and the POS fixture. */
	public static synchronized EnvParser env() throws Exception {
		if (model == null) {
			final Path dir = PosModelFixture.tempDir("lea-dp");
			String feature = dir.resolve("dp.txt").toString();
			String bin = dir.resolve("dp.bin").toString();
			reset();
			new MakeDParserTrainData(true, false).MakeTrainData(TRAIN, CLUSTER, NGRAM, null, null, feature);
			new ssvm_tool(new String[] { "--pegasos", "--owps_format", "--hash=10007", "-c", "100", "-i", "10", "-noshuffle",
					"-m", bin, feature }).train();
			reset();
			model = bin;
		}
		EnvParser env = new EnvParser();
		env.ClusterDicName = CLUSTER;
		env.NgramDicName = NGRAM;
		env.ModelName = model;
		env.posParam = PosModelFixture.env();
		return env;
	}

	/** Lets the next DpResourceManager.getInstance take its env. */
	public static void reset() throws Exception {
		Field f = DpResourceManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}

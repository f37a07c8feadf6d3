package com.calmetor.lea.impl.pos;

import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.pos.train.P1_MakeTrainData;
import com.calmetor.lea.pos.train.P2_Train;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * The POS resources named by data/rsc/resource.ini, copied into a temp folder together with a
 * small model that P1 and P2 make there from the shipped training corpus. Made once per JVM,
 * because PosResourceManager keeps the first env it is given; every test that needs the POS
 * resources takes them from here.
 */
public final class PosModelFixture {
	private static EnvPos env = null;

	public static synchronized EnvPos env() throws Exception {
		if (env != null)
			return env;
		final Path dir = tempDir("lea-pos");

		EnvPos shipped = new EnvPos("data/rsc");
		for (String name : new String[] { shipped.NounDicName, shipped.NeDicName, shipped.UserNounDicName,
				shipped.UserNeDicName, shipped.PreAnalysisName, shipped.Morph_rule, shipped.Morph_rule_lp,
				shipped.jjRuleName })
			Files.copy(new File("data/rsc", name).toPath(), dir.resolve(name));

		String train = dir.resolve("train.txt").toString();
		P1_MakeTrainData.main(new String[] { "-t", "44", "-d", "data/rsc/" + shipped.NounDicName, "-n",
				"data/rsc/" + shipped.NeDicName, "-i", "data/train/train_data/POS/pos_train.txt", "-o", train });
		P2_Train.main(new String[] { "--pegasos", "-c", "1e5", train, "--hash=100003", "--buf=30", "-i", "100",
				"-noshuffle", "-m", dir.resolve(shipped.ModelName).toString() });

		env = new EnvPos(dir.toString());
		return env;
	}

	/** A temp folder that is deleted when the JVM ends. */
	public static Path tempDir(String prefix) throws Exception {
		final Path dir = Files.createTempDirectory(prefix);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return dir;
	}

	/** The folder of env(): its dictionaries may be edited to test reloading. */
	public static File dir() throws Exception {
		return new File(env().ResourcePath);
	}
}

package com.calmetor.lea.impl.ne;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.pos.PosModelFixture;
import com.calmetor.lea.ne.train.N1_MakeTrainData;
import com.calmetor.lea.ne.train.N2_Train;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The NE resources named by data/rsc/resource.ini, copied into a temp folder together with a
 * small model that N1 (with the POS fixture's model) and N2 make there from the shipped NE
 * training corpus. Made once per JVM, because NeResourceManager and PosResourceManager keep the
 * first env they are given: both get the run-time env before N1 runs, so N1 and the taggers read
 * the same resources.
 */
public final class NeModelFixture {
	public static final String CORPUS = "data/train/train_data/NER/NeEtriDataForTrain.txt";

	private static EnvNe env = null;

	public static synchronized EnvNe env() throws Exception {
		if (env != null)
			return env;
		EnvPos pos = PosModelFixture.env();
		PosResourceManager.getinstance(pos);

		final Path dir = PosModelFixture.tempDir("lea-ne");

		EnvNe shipped = new EnvNe("data/rsc");
		for (String name : new String[] { shipped.ClusterDicName, shipped.UserNeDicName })
			Files.copy(new File("data/rsc", name).toPath(), dir.resolve(name));
		EnvNe ne = env(dir.toString());
		NeResourceManager.getInstance(ne);

		N1_MakeTrainData.main(new String[] { "-p", new File(pos.ResourcePath, pos.ModelName).getPath(),
				"-d", new File(pos.ResourcePath, pos.NounDicName).getPath(),
				"-pn", new File(pos.ResourcePath, pos.NeDicName).getPath(),
				"-c", dir.resolve(ne.ClusterDicName).toString(), "-i", CORPUS, "-o", trainData(ne).getPath() });
		N2_Train.main(new String[] { "--pegasos", "-c", "10000", trainData(ne).getPath(), "--hash=100003", "-i", "60", "-noshuffle",
				"-m", dir.resolve(ne.ModelName).toString() });
		env = ne;
		return env;
	}

	/** A fresh env with the shipped settings over the fixture's folder, to be changed by a test. */
	public static EnvNe env(String dir) throws Exception {
		EnvNe ne = new EnvNe(dir);
		ne.posParam = PosModelFixture.env();
		return ne;
	}

	/** N1's output for CORPUS. */
	public static File trainData(EnvNe env) {
		return new File(env.ResourcePath, "train.txt");
	}
}

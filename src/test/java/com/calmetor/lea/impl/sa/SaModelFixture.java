package com.calmetor.lea.impl.sa;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.impl.dp.DpModelFixture;
import com.calmetor.lea.impl.pos.PosModelFixture;
import com.calmetor.lea.sa.train.SA1_MakeTrainData;
import com.calmetor.lea.sa.train.SA2_Train;
import com.calmetor.lea.sa.train.SD1_MakeTrainData;
import com.calmetor.lea.sa.train.SD2_Train;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small sentiment and detection models that SA1/SA2 and SD1/SD2 make once per JVM in a temp
 * folder from the shipped data, over the DP and POS fixtures. SaResourceManager keeps the first
 * env it is given, so a test class that uses it calls reset() before and after.
 */
public final class SaModelFixture {
	public static final String RSC = "data/rsc";
	public static final String SENTIDIC = "data/rsc/sentidic.txt";
	public static final String PATTERNDIC = "data/rsc/sentipatterndic.txt";
	public static final String SA_TRAIN = "data/train/train_data/SA/SA_ALL_TrainData.txt";
	public static final String SD_TRAIN = "data/train/train_data/SA/SA_DETECT_TrainData.txt";

	private static File dir = null;

	/** Fresh settings over the models and the shipped dictionaries, with the DP and POS fixtures. */
	public static synchronized EnvSa env() throws Exception {
		EnvSa sa = new EnvSa();
		sa.SentiDicName = SENTIDIC;
		sa.SentiPatternName = PATTERNDIC;
		sa.parserParam = DpModelFixture.env();
		sa.posParam = sa.parserParam.posParam;
		if (dir == null) {
			final Path tmp = PosModelFixture.tempDir("lea-sa");
			// SA1 and SD1 take the resource managers made here.
			PosResourceManager.getinstance(sa.posParam);
			DpModelFixture.reset();
			DpResourceManager.getInstance(sa.parserParam);
			reset();
			SaResourceManager.getInstance(sa);
			String saFeature = tmp.resolve("sa.txt").toString();
			String sdFeature = tmp.resolve("sd.txt").toString();
			SA1_MakeTrainData.main(new String[] { RSC, SENTIDIC, PATTERNDIC, SA_TRAIN, saFeature });
			SD1_MakeTrainData.main(new String[] { RSC, SENTIDIC, PATTERNDIC, SD_TRAIN, sdFeature });
			// the latent trainer needs a test file; the training file serves
			SA2_Train.main(new String[] { "--latent", "--comment", "-c", "1000", saFeature, saFeature, "--hash=10007",
					"--buf=10", "-i", "20", "-m", tmp.resolve("sa.bin").toString() });
			SD2_Train.main(new String[] { "--owps_format", "--pegasos", "-c", "10000", sdFeature, "--hash=10007",
					"--buf=10", "-i", "20", "-m", tmp.resolve("detect.bin").toString() });
			DpModelFixture.reset();
			reset();
			dir = tmp.toFile();
		}
		sa.ModelName = new File(dir, "sa.bin").getPath();
		sa.DtectName = new File(dir, "detect.bin").getPath();
		return sa;
	}

	/** SA1's output for SA_TRAIN. */
	public static File saFeature() throws Exception {
		env();
		return new File(dir, "sa.txt");
	}

	/** SD1's output for SD_TRAIN. */
	public static File sdFeature() throws Exception {
		env();
		return new File(dir, "sd.txt");
	}

	/** Lets the next SaResourceManager.getInstance take its env. */
	public static void reset() throws Exception {
		Field f = SaResourceManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}

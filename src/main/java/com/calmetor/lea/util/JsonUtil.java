package com.calmetor.lea.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calmetor.lea.api.util.Tag.Analysis;

/**
 * JSON text of an analysis result, by Gson from the public fields of Analysis and its parts.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();
	private static final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

	/** One-line JSON, as the runners return it. */
	public static String TaggedObjectToJson(Analysis anal) {
		return gson.toJson(anal);
	}

	/** Indented JSON, for printing. */
	public static String print(Analysis anal) {
		return prettyGson.toJson(anal);
	}
}

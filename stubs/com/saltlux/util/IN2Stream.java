// Stand-in (stubs/) for the maker's record reader com.saltlux.util.IN2Stream, which can't be had.
package com.saltlux.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's record reader, which can't be had. It reads a UTF-8 file of one record
 * a line, the fields separated by tabs.
 */
public class IN2Stream {

	public static IN2InputStream getReader(String path) throws IOException {
		return new IN2InputStream(path);
	}

	public static class IN2InputStream {
		private final BufferedReader reader;
		private String line;

		IN2InputStream(String path) throws IOException {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			line = reader.readLine();
		}

		public boolean hasNext() {
			return line != null;
		}

		/** The fields of the next record, or null after the last one. */
		public List<String> read() throws IOException {
			if (line == null)
				return null;
			List<String> fields = new ArrayList<String>();
			int s = 0;
			for (int e; (e = line.indexOf('\t', s)) != -1; s = e + 1)
				fields.add(line.substring(s, e));
			fields.add(line.substring(s));
			line = reader.readLine();
			return fields;
		}

		public void close() throws IOException {
			reader.close();
		}
	}
}

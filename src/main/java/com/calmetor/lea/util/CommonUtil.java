package com.calmetor.lea.util;

/**
 * Static helpers shared by the trainers and the taggers: the feature hash, character classes,
 * the 4-byte number layout of the model and training files, and a memory report.
 */
public class CommonUtil {

	private static final int HASH_SEED = 5381;

	/**
	 * Running state of the feature hash after the chars of s. make_pid continues this state over
	 * more chars, so PreHash(a) continued over b gives the same state as the hash of a + b.
	 */
	public static int PreHash(String s) {
		return PreHash(HASH_SEED, s);
	}

	/** Continues the running state seed over the chars of s. */
	public static int PreHash(int seed, String s) {
		for (int i = 0, length = s.length(); i < length; i++)
			seed = PreHash(seed, s.charAt(i));
		return seed;
	}

	/** Continues the running state seed over one char. */
	public static int PreHash(int seed, char ch) {
		return ch + (seed << 6) + (seed << 16) - seed;
	}

	/** Turns a running state into the hash value: non-negative, below 2^32. */
	public static long HashValue(int seed) {
		return seed & 0xFFFFFFFFL;
	}

	/** The feature hash of s: non-negative. */
	public static long hash(String s) {
		return HashValue(PreHash(s));
	}

	/**
	 * The class of a character, as used in the character-type features: 'K' Hangul, 'J' Hangul
	 * jamo, 'H' Hanja, 'E' Latin letter, 'N' digit, 'S' space, 'P' punctuation, 'O' any other.
	 * Never 0.
	 */
	public static char get_str_type(char c) {
		if (c >= '\uAC00' && c <= '\uD7A3')
			return 'K';
		if ((c >= '\u3131' && c <= '\u318E') || (c >= '\u1100' && c <= '\u11FF'))
			return 'J';
		if ((c >= '\u4E00' && c <= '\u9FFF') || (c >= '\uF900' && c <= '\uFAFF'))
			return 'H';
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '\uFF21' && c <= '\uFF3A') || (c >= '\uFF41' && c <= '\uFF5A'))
			return 'E';
		if ((c >= '0' && c <= '9') || (c >= '\uFF10' && c <= '\uFF19'))
			return 'N';
		if (Character.isWhitespace(c))
			return 'S';
		switch (Character.getType(c)) {
		case Character.CONNECTOR_PUNCTUATION:
		case Character.DASH_PUNCTUATION:
		case Character.START_PUNCTUATION:
		case Character.END_PUNCTUATION:
		case Character.INITIAL_QUOTE_PUNCTUATION:
		case Character.FINAL_QUOTE_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
			return 'P';
		default:
			return 'O';
		}
	}

	/** Writes v into buf[off..off+3], most significant byte first. */
	public static void encodeInt(int v, byte[] buf, int off) {
		buf[off] = (byte) (v >>> 24);
		buf[off + 1] = (byte) (v >>> 16);
		buf[off + 2] = (byte) (v >>> 8);
		buf[off + 3] = (byte) v;
	}

	/** Reads the int that encodeInt wrote at buf[off]. */
	public static int decodeInt(byte[] buf, int off) {
		return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16) | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
	}

	/** Writes the bits of v into buf[off..off+3], as encodeInt does. */
	public static void encodeFloat(float v, byte[] buf, int off) {
		encodeInt(Float.floatToIntBits(v), buf, off);
	}

	/** Reads the float that encodeFloat wrote at buf[off]. */
	public static float decodeFloat(byte[] buf, int off) {
		return Float.intBitsToFloat(decodeInt(buf, off));
	}

	/** The JVM's used, free, total and max memory in megabytes. */
	public static String showMemory() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024L * 1024L;
		return String.format("memory used=%dMB free=%dMB total=%dMB max=%dMB", (rt.totalMemory() - rt.freeMemory()) / mb,
				rt.freeMemory() / mb, rt.totalMemory() / mb, rt.maxMemory() / mb);
	}
}

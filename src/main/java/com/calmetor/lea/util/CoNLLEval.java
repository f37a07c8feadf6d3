/*
 * Scores chunking by reading predicted and gold labels line by line: label turns each into a tag
 * and a type, endOfChunk and startOfChunk compare it with the previous line, and eval counts gold
 * chunks, guessed chunks and the chunks both sides open and close on the same lines with the same
 * type, overall and per type. eval resets every count first, so one instance can score several
 * files in turn.
 */
package com.calmetor.lea.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Chunk scores of a predict file, printed in the layout of the CoNLL evaluation report.
 *
 * The file starts with "# output answer"; each other line is PREDICTED and GOLD separated by the
 * delimiter, and a blank line ends a sentence. Lines starting with '#' are skipped. Labels are
 * B-TYPE, I-TYPE or the outside tag ("O" when outsideTag is null). In raw mode every label other
 * than the outside tag is a chunk of its own line.
 */
public class CoNLLEval {

	private int correctChunk, foundCorrect, foundGuessed, correctTags, tokenCounter;
	private final Map<String, int[]> perType = new TreeMap<String, int[]>(); // correct, foundCorrect, foundGuessed

	public void eval(boolean latex, boolean raw, String delimiter, String outsideTag, String file) throws IOException {
		String oTag = (outsideTag == null) ? "O" : outsideTag;
		// A null delimiter splits on runs of whitespace; any other delimiter is matched literally,
		// not read as a regex.
		Pattern split = (delimiter == null) ? Pattern.compile("\\s+") : Pattern.compile(Pattern.quote(delimiter));

		correctChunk = foundCorrect = foundGuessed = correctTags = tokenCounter = 0;
		perType.clear();

		// inCorrect holds while a gold chunk and a guessed chunk of one type, started on the same
		// line, are both still open; the last* values start as outside.
		boolean inCorrect = false;
		String lastCorrect = "O", lastCorrectType = "", lastGuessed = "O", lastGuessedType = "";

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			int lineNo = 0;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				// A blank line acts as an outside label on both sides, which closes any open
				// chunk, and it is not counted as a token.
				boolean boundary = (line.trim().length() == 0);
				if (!boundary && line.charAt(0) == '#')
					continue;

				String guessed = "O", guessedType = "", correct = "O", correctType = "";
				if (!boundary) {
					String[] f = split.split(line.trim());
					if (f.length < 2)
						throw new IOException("line " + lineNo + " of " + file + " has no predicted and gold label: " + line);
					String[] g = label(f[0], raw, oTag);
					String[] c = label(f[1], raw, oTag);
					guessed = g[0]; guessedType = g[1];
					correct = c[0]; correctType = c[1];
				}

				// Ends are checked before starts, so a chunk closing on this line is scored before
				// one opening on it.
				boolean endCorrect = endOfChunk(lastCorrect, correct, lastCorrectType, correctType);
				boolean endGuessed = endOfChunk(lastGuessed, guessed, lastGuessedType, guessedType);
				if (inCorrect) {
					// Both sides must end together with the same type: gold B-PER I-PER O against
					// guess B-PER I-PER O reaches this on the O line and counts one PER.
					if (endCorrect && endGuessed && lastGuessedType.equals(lastCorrectType)) {
						inCorrect = false;
						correctChunk++;
						count(lastCorrectType, 0);
					} else if (endCorrect != endGuessed || !guessedType.equals(correctType)) {
						inCorrect = false;
					}
				}

				boolean startCorrect = startOfChunk(lastCorrect, correct, lastCorrectType, correctType);
				boolean startGuessed = startOfChunk(lastGuessed, guessed, lastGuessedType, guessedType);
				if (startCorrect && startGuessed && guessedType.equals(correctType))
					inCorrect = true;
				if (startCorrect) {
					foundCorrect++;
					count(correctType, 1);
				}
				if (startGuessed) {
					foundGuessed++;
					count(guessedType, 2);
				}
				if (!boundary) {
					if (correct.equals(guessed) && guessedType.equals(correctType))
						correctTags++;
					tokenCounter++;
				}

				lastGuessed = guessed; lastGuessedType = guessedType;
				lastCorrect = correct; lastCorrectType = correctType;
			}
		}
		// A match still open when a file ends without a blank line is counted here.
		if (inCorrect) {
			correctChunk++;
			count(lastCorrectType, 0);
		}

		if (latex)
			printLatex();
		else
			printReport();
	}

	/** Splits a label into its chunk tag (B, I or O) and its type. */
	private static String[] label(String l, boolean raw, String oTag) {
		// The outside tag is checked first, so it never becomes a chunk, even in raw mode, where
		// every other label becomes tag B and each line is a chunk of its own. Otherwise B-PER
		// gives B and PER, and a label without '-' is all tag, with an empty type.
		if (l.equals(oTag))
			return new String[] { "O", "" };
		if (raw)
			return new String[] { "B", l };
		int d = l.indexOf('-');
		if (d == -1)
			return new String[] { l, "" };
		return new String[] { l.substring(0, d), l.substring(d + 1) };
	}

	private static boolean endOfChunk(String prevTag, String tag, String prevType, String type) {
		if (prevTag.equals("B") && (tag.equals("B") || tag.equals("O")))
			return true;
		if (prevTag.equals("I") && (tag.equals("B") || tag.equals("O")))
			return true;
		// Any non-outside tag followed by a new type also ends a chunk, so I-PER then I-LOC closes
		// the PER chunk.
		return !prevTag.equals("O") && !prevType.equals(type);
	}

	private static boolean startOfChunk(String prevTag, String tag, String prevType, String type) {
		if (tag.equals("B") && (prevTag.equals("B") || prevTag.equals("I") || prevTag.equals("O")))
			return true;
		if (prevTag.equals("O") && tag.equals("I"))
			return true;
		// Likewise a non-outside tag of a new type starts a chunk, even when it is an I.
		return !tag.equals("O") && !prevType.equals(type);
	}

	private void count(String type, int which) {
		int[] c = perType.get(type);
		if (c == null) {
			c = new int[3];
			perType.put(type, c);
		}
		c[which]++;
	}

	/**
	 * Percentages, 0 when nothing was guessed or found. For example, 8 correct of 10 guessed and
	 * 16 gold give precision 80, recall 50 and FB1 8000/130 = 61.54.
	 */
	private static double precision(int correct, int guessed) {
		return guessed > 0 ? 100.0 * correct / guessed : 0;
	}

	private static double recall(int correct, int found) {
		return found > 0 ? 100.0 * correct / found : 0;
	}

	private static double fb1(double precision, double recall) {
		return (precision + recall > 0) ? 2 * precision * recall / (precision + recall) : 0;
	}

	private void printReport() {
		double p = precision(correctChunk, foundGuessed), r = recall(correctChunk, foundCorrect);
		System.out.printf("processed %d tokens with %d phrases; found: %d phrases; correct: %d.%n", tokenCounter,
				foundCorrect, foundGuessed, correctChunk);
		// With no tokens read, the accuracy line is left out.
		if (tokenCounter > 0) {
			System.out.printf("accuracy: %6.2f%%; precision: %6.2f%%; recall: %6.2f%%; FB1: %6.2f%n",
					100.0 * correctTags / tokenCounter, p, r, fb1(p, r));
		}
		for (Map.Entry<String, int[]> e : perType.entrySet()) {
			int[] c = e.getValue();
			double tp = precision(c[0], c[2]), tr = recall(c[0], c[1]);
			// The last number counts the chunks of that type that were guessed.
			System.out.printf("%17s: precision: %6.2f%%; recall: %6.2f%%; FB1: %6.2f  %d%n", e.getKey(), tp, tr,
					fb1(tp, tr), c[2]);
		}
	}

	private void printLatex() {
		System.out.println("\\begin{table}[!htb]");
		System.out.println("\\begin{center}");
		System.out.println("\\begin{tabular}{|l|r|r|r|}");
		System.out.println("\\hline");
		System.out.println(" & Precision &  Recall  & F$_{\\beta=1}$\\\\");
		System.out.println("\\hline");
		for (Map.Entry<String, int[]> e : perType.entrySet()) {
			int[] c = e.getValue();
			double tp = precision(c[0], c[2]), tr = recall(c[0], c[1]);
			System.out.printf("%-7s &  %6.2f\\%% & %6.2f\\%% & %6.2f \\\\%n", e.getKey(), tp, tr, fb1(tp, tr));
		}
		System.out.println("\\hline");
		double p = precision(correctChunk, foundGuessed), r = recall(correctChunk, foundCorrect);
		System.out.printf("Overall &  %6.2f\\%% & %6.2f\\%% & %6.2f \\\\%n", p, r, fb1(p, r));
		System.out.println("\\hline");
		System.out.println("\\end{tabular}");
		System.out.println("\\end{center}");
		System.out.println("\\end{table}");
	}
}

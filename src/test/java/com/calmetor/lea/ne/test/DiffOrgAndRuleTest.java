/*
 * Checks that DiffOrgAndRule.diff, given two one-line files whose bracketed records differ only in
 * the final field of the second record (5 against 6), writes five lines: two empty lines, the org
 * line, the jj line and a closing empty line.
 */
package com.calmetor.lea.ne.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffOrgAndRuleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linesThatDifferOnlyOutsideTheTaggedTextGiveEmptyDetailLines() throws Exception {
		String org = "[0;오늘;오늘/NNG;0;2, 1;맑다;맑/VA+다/EF;3;5]";
		String jj = "[0;오늘;오늘/NNG;0;2, 1;맑다;맑/VA+다/EF;3;6]";
		File orgFile = tmp.newFile("org.txt");
		File jjFile = tmp.newFile("jj.txt");
		File diff = new File(tmp.getRoot(), "diff.txt");
		Files.write(orgFile.toPath(), Arrays.asList(org), StandardCharsets.UTF_8);
		Files.write(jjFile.toPath(), Arrays.asList(jj), StandardCharsets.UTF_8);

		// The diff file is not created beforehand, so diff must create it from the path alone.
		new DiffOrgAndRule().diff(orgFile.getPath(), jjFile.getPath(), diff.getPath());

		assertEquals(Arrays.asList("", "", org, jj, ""), Files.readAllLines(diff.toPath(), StandardCharsets.UTF_8));
	}
}

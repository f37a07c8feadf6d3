/*
 * Builds a Lucene index from a small bigram dictionary with IndexDictionary, then has
 * LoadDictionary look up the file's terms against it. It then searches the index directly: a whole
 * LEMMA term returns its CODE, while a part of a term matches nothing.
 */
package com.calmetor.lea.dic;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexDictionaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void indexedTermsAreFoundWithTheirCodes() throws Exception {
		File dic = tmp.newFile("bigram.txt");
		// Each line holds a term and a number, separated by a space.
		Files.write(dic.toPath(), "@@all@@ 7\n학교/nng_에/jkb 3\n가/vv_었/ep 4\n".getBytes(StandardCharsets.UTF_8));
		String index = new File(tmp.getRoot(), "BIGRAM").getPath();
		new IndexDictionary().indexBigramDictionary(dic.getPath(), index);

		// looks up every term of the file, and fails on one it does not find
		new LoadDictionary().LoadBigramDictionary(index, dic.getPath());

		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(new File(index)));
		try {
			IndexSearcher searcher = new IndexSearcher(reader);
			TopDocs td = searcher.search(new TermQuery(new Term("LEMMA", "학교/nng_에/jkb")), 1);
			assertEquals(1, td.totalHits);
			assertEquals("3", searcher.doc(td.scoreDocs[0].doc).get("CODE"));
			// A prefix of a stored term gets no hits, which shows that TermQuery matches LEMMA
			// only as one whole term.
			assertEquals(0, searcher.search(new TermQuery(new Term("LEMMA", "학교/nng")), 1).totalHits);
		} finally {
			// The reader is closed in finally so that the index files are released before the
			// temporary folder is deleted.
			reader.close();
		}
	}
}

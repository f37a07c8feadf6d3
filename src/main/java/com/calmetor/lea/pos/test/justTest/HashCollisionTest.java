/*
 * Counts hash collisions among the words of a training file and a test file, both over all words
 * and separately for each tag. ReadFile hashes every word to an unsigned 32-bit value and a bucket
 * (value modulo Mod), and writes one line per word to a combined temp file and to a per-tag temp
 * file. SplitFile and MergeFile then external-sort each temp file two ways, as bucket-to-hash and
 * as hash-to-word records. CheckCollisionForHash scans each sorted result and appends counts to
 * the report. init must run before any test and close after the last one, because logWriter is the
 * one report sink they share.
 */
package com.calmetor.lea.pos.test.justTest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class HashCollisionTest {
	/**
	 * Written by CheckOrgHashCollisionTest and CheckCollisionForHash, and opened by init. Buffered
	 * report text is only sure to reach disk once close runs.
	 */
	private BufferedWriter logWriter = null;
	/**
	 * Reads "word\thash\tbucket" lines and writes sorted chunks of "hash\tword" (.ls<n>) and
	 * "bucket\thash" (.il<n>). The chunk names are queued in creation order for MergeFile.
	 */
	private void SplitFile(String OutFile,File TempPath,LinkedList<String> IntegerLongList,LinkedList<String> LongStringList) throws Exception
	{
		// The capacity matches the 5,000,000-line chunk size, so the lists never grow while a
		// chunk fills.
		ArrayList<LongString> lsList = new ArrayList<LongString>(5000000);
		ArrayList<IntLong> ilList = new ArrayList<IntLong>(5000000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(TempPath,OutFile)),"UTF-8"));
		
		int fnum = 0;
		String sFile = OutFile + ".ls" +  Integer.toString(fnum);
		BufferedWriter writerls = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath, sFile)),"UTF-8"));
		// The first chunk pair is created and queued before any line is read, so each list holds
		// at least one name even for empty input, and MergeFile then always has a name to return.
		LongStringList.offer(sFile);
		
		sFile = OutFile + ".il" +  Integer.toString(fnum);
		BufferedWriter writeril = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath, sFile)),"UTF-8"));
		IntegerLongList.offer(sFile);
		
		String line=null;
		int dnum = 0;
		while((line = reader.readLine()) != null)
		{
			String sp[] = line.split("\t");
			// ReadFile writes exactly three tab-separated fields; any other shape aborts the run
			// through the caller's catch.
			if(sp.length != 3) throw new Exception("Error in line " + line);
			LongString infols =  new LongString(Long.parseLong(sp[1]), sp[0]);
			lsList.add(infols);
		
			IntLong infoil = new IntLong(Integer.parseInt(sp[2]), Long.parseLong(sp[1]));
			ilList.add(infoil);
			
			
			// Example: with 12,000,000 lines, chunks 0 and 1 get 5,000,000 each here and chunk 2
			// gets 2,000,000 in the tail code. With exactly 10,000,000 lines the last chunk stays
			// empty but is still queued, which the merge handles.
			if( (++dnum) == 5000000 )
			{
				Collections.sort(lsList);
				for( int i= 0; i < lsList.size(); i++ )
				{
					infols = lsList.get(i);
					writerls.write(Long.toString(infols.hash));
					writerls.write("\t");
					writerls.write(infols.Str);
					writerls.write("\n");
				}
				writerls.close();
				Collections.sort(ilList);
				for( int i= 0; i < ilList.size(); i++ )
				{
					infoil = ilList.get(i);
					writeril.write(Integer.toString(infoil.modhash));
					writeril.write("\t");
					writeril.write(Long.toString(infoil.hash));
					writeril.write("\n");
				}
				writeril.close();
				// At this point sFile names the .il chunk.
				System.out.println("Sort File " + sFile);
				
				++fnum;
				sFile = OutFile + ".ls" +  Integer.toString(fnum);
				writerls = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath, sFile)),"UTF-8"));
				LongStringList.offer(sFile);

				sFile = OutFile + ".il" +  Integer.toString(fnum);
				writeril = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath, sFile)),"UTF-8"));
				IntegerLongList.offer(sFile);

				
				// The lists are reset so the next chunk starts empty, and clear keeps their
				// capacity.
				dnum = 0;
				ilList.clear();
				lsList.clear();
			}
			
		}
		
		// Writes whatever is left after the last flush, possibly nothing, into the last opened
		// pair of chunk files.
		Collections.sort(lsList);
		for( int i= 0; i < lsList.size(); i++ )
		{
			LongString infols = lsList.get(i);
			writerls.write(Long.toString(infols.hash));
			writerls.write("\t");
			writerls.write(infols.Str);
			writerls.write("\n");
		}
		writerls.close();

		Collections.sort(ilList);
		for( int i= 0; i < ilList.size(); i++ )
		{
			IntLong infoil = ilList.get(i);
			writeril.write(Integer.toString(infoil.modhash));
			writeril.write("\t");
			writeril.write(Long.toString(infoil.hash));
			writeril.write("\n");
		}
		writeril.close();
		reader.close();
	}
	/**
	 * Merges the queued files two at a time, appends each output (first name + ".m") to the tail,
	 * and returns the last name left. Example: [a,b,c] merges a and b into a.m, giving [c,a.m];
	 * then c and a.m into c.m, which is returned. inClass needs a public no-arg constructor.
	 */
	private String MergeFile(LinkedList<String> res,File TempPath,Class<? extends CustomValueComparable> inClass) throws Exception
	{
		// Two instances are reused for every line; split overwrites their fields to parse each
		// reader's current line.
		CustomValueComparable comp1 = inClass.newInstance();
		CustomValueComparable comp2 = inClass.newInstance();
		
		
		while(res.size() > 1)
		{
			String f1 = res.poll();
			String f2 = res.poll();

			String tw = f1 + ".m";

			BufferedReader r1 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(TempPath,f1)),"UTF-8"));
			BufferedReader r2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(TempPath,f2)),"UTF-8"));
			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath,tw)),"UTF-8"));
						
			f1 = r1.readLine();
			f2 = r2.readLine();
			
			while( f1 != null && f2 != null)
			{
				comp1.split(f1,"\t");
				comp2.split(f2,"\t");
				// A negative result means f1's record comes first under the chunk comparator, so
				// the output keeps the chunks' order. CheckCollisionForHash relies on that order
				// to find equal keys side by side.
				int l = comp1.compareTo(comp2);
				
				// Equal records are both written and both readers advance, so duplicates survive
				// into the merged file.
				if(l == 0)
				{
					w.write(f1);
					w.write("\n");
					w.write(f2);
					w.write("\n");
				
					f1 = r1.readLine();
					f2 = r2.readLine();
				}
				else if(l < 0)
				{
					w.write(f1);
					w.write("\n");
					f1 = r1.readLine();
				}
				else
				{
					w.write(f2);
					w.write("\n");
					f2 = r2.readLine();
				}
			}
			// Drains the input that still has lines; at most one of these two loops writes
			// anything.
			while(f1!=null){
				w.write(f1);
				w.write("\n");
				f1 = r1.readLine();
			}
			while(f2!=null){
				w.write(f2);
				w.write("\n");
				f2 = r2.readLine();
			}
			
			r1.close();
			r2.close();
			// The writer is closed before its name is queued, so a later pass reads the complete
			// file.
			w.close();
			res.offer(tw);
		}
		
		return res.poll();
	}
	/**
	 * Opens the report, truncating it. On failure the stack trace is printed and logWriter stays
	 * null.
	 */
	public void init(File reportFile)
	{
		try {
			logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void close()
	{
		try {
			if(logWriter != null)
			{
				logWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the full pipeline for one train/test pair, modulus and hash choice, first on all words
	 * and then once for each tag. Exceptions are printed, not thrown, so main goes on to the next
	 * combination.
	 */
	public void CheckOrgHashCollisionTest(File TrainFile,File TestFile,File TempPath,int Mod,boolean useDefaultHashFunction)
	{
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(TrainFile.getName());
			buf.append("\t");
			buf.append(Integer.toString(Mod));
			buf.append("\t");
			buf.append(Boolean.toString(useDefaultHashFunction));
			buf.append("\n\n");
			logWriter.write(buf.toString());

			System.out.println("Start " + buf.toString());
			
			String OutFile = "hash_temp.txt";
			
			System.out.println("Start Dump " + OutFile);
			HashMap<String, BufferedWriter> TagWriterList = new HashMap<String, BufferedWriter>();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath,OutFile)),"UTF-8"));
			// Both files append to the same combined writer and share the tag map, so a tag found
			// in both gets one file with the training words first.
			ReadFile(TrainFile,TempPath,writer,TagWriterList,Mod,useDefaultHashFunction);
			ReadFile(TestFile,TempPath,writer,TagWriterList,Mod,useDefaultHashFunction);
			writer.close();
			
			// Every per-tag writer must be closed before SplitFile reads those files, or their
			// buffered tails would be missing.
			Iterator<String> it = TagWriterList.keySet().iterator();
			while(it.hasNext())
			{
				BufferedWriter w = TagWriterList.get(it.next());
				w.close();
			}
			System.out.println("End Dump " + OutFile);
			
			LinkedList<String> IntegerLongList = new LinkedList<String>();
			LinkedList<String> LongStringList = new LinkedList<String>();
			
			String outputFile,outputFile1;
			
			System.out.println("Dump Sort File Start");
			SplitFile(OutFile,TempPath,IntegerLongList,LongStringList);
			System.out.println("Dump Sort End");
			
			System.out.println("Start Merge Sort 1");
			// The .il result reports distinct hashes that share a bucket; the .ls result reports
			// distinct words that share a full hash.
			outputFile = MergeFile(IntegerLongList,TempPath,IntLong.class);
			System.out.println("Start Merge Sort 2");
			outputFile1 = MergeFile(LongStringList,TempPath,LongString.class);
			System.out.println(outputFile +", " + outputFile1);
			
			System.out.println("Check Collision Start");
			CheckCollisionForHash(outputFile,TempPath);
			CheckCollisionForHash(outputFile1,TempPath);
		
			System.out.println("End All Tag Hash Collistion Check Process!!");
			if(TagWriterList == null) return;


			// Repeats the pipeline for each tag file. Tags come in HashMap order, so their order
			// in the report is unspecified.
			it = TagWriterList.keySet().iterator();
			while(it.hasNext())
			{
				
				OutFile = it.next() + "_hash_temp.txt";
				IntegerLongList = new LinkedList<String>();
				LongStringList = new LinkedList<String>();
				
				System.out.println("Dump Sort File Start");
				SplitFile(OutFile,TempPath,IntegerLongList,LongStringList);
				System.out.println("Dump Sort End");
				
				System.out.println("Start Merge Sort 1");
				outputFile = MergeFile(IntegerLongList,TempPath,IntLong.class);
				System.out.println("Start Merge Sort 2");
				outputFile1 = MergeFile(LongStringList,TempPath,LongString.class);
				System.out.println(outputFile +", " + outputFile1);
				
				System.out.println("Check Collision Start");
				CheckCollisionForHash(outputFile,TempPath);
				CheckCollisionForHash(outputFile1,TempPath);
				System.out.println("End All Tag Hash Collistion Check Process!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs a non-empty file sorted by first column, then second, because the first line is read
	 * before the loop. Lines are grouped by the first column, and each change of the second column
	 * inside a group counts as one collision.
	 */
	private double CheckCollisionForHash(String Sourcefile,File TempPath) throws Exception
	{
		double collision=0.0;

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(TempPath,Sourcefile)),"UTF-8"));
		
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath,Sourcefile+"_diff.txt")),"UTF-8"));
		
		String line=null;
		StringBuilder tBuf = new StringBuilder();

		line = reader.readLine();
		String sp[] = line.split("\t");

		// Equal key/value lines sit next to each other, so a value that differs from the previous
		// line's is a new distinct value for the same key.
		String prvkey = sp[0];
		String prvvalue = sp[1];
		long totalkeyCount = 1 ;
		long collisionCount = 0;
		long dnum=1;
		
		while((line = reader.readLine()) != null)
		{
			sp = line.split("\t");
			// Example: lines "7\t100", "7\t100", "7\t250", "8\t40" count key 7 once and give one
			// collision with the diff line "7\t100\t250". Key 8 then raises the key count to 2,
			// and dnum ends at 4.
			if(prvkey.equals(sp[0]))
			{
				if(!prvvalue.equals(sp[1]))
				{
					// The first collision in a group records the key and the earlier value, so the
					// diff line lists every distinct value of that key.
					if(tBuf.length()==0)
					{
						tBuf.append(prvkey);
						tBuf.append("\t");
						tBuf.append(prvvalue);
					}
					tBuf.append("\t");
					tBuf.append(sp[1]);
					++collisionCount;
				}
			}
			else
			{
				// A new key ends the previous group, so that group's diff line, if any, is written
				// out.
				if(tBuf.length() > 0)
				{
					w.write(tBuf.toString());
					w.write("\n");
					tBuf.setLength(0);
				}
				++totalkeyCount;
			}
			prvkey = sp[0];
			prvvalue = sp[1];
			
			++dnum;
			if( (dnum % 1000000) == 0) System.out.println("Check " + dnum);
		}
		// The last group has no following line to trigger its write, so it is written here.
		if(tBuf.length() > 0)
		{
			w.write(tBuf.toString());
			w.write("\n");
			tBuf.setLength(0);
		}
		w.close();

		// Each key contributes one pair plus one per extra value. In the example this is 2+1=3
		// pairs, and the rate is 1/3*100 ≈ 33.33.
		long VaildKeyCount = totalkeyCount + collisionCount;
		
		StringBuilder logs = new StringBuilder();
		logs.append(Sourcefile);
		logs.append("\t");
		logs.append(dnum);
		logs.append("\t");
		logs.append(totalkeyCount);
		logs.append("\t");
		logs.append(collisionCount);
		logs.append("\t");
		logs.append(VaildKeyCount);
		logs.append("\t");
		logs.append(Double.toString( ((double)collisionCount/VaildKeyCount) * 100.0));
		logs.append("\t");
		logs.append("\n======================================================================================\n");



		System.out.println(logs.toString());
		
		logWriter.write(logs.toString());
		
		reader.close();
		
		
		return collision;
	}
	/**
	 * Decodes the input as EUC-KR and splits each line on spaces or tabs. The first token is the
	 * tag and the rest are the words. A tag's file is created the first time that tag is seen.
	 */
	private void ReadFile(File SourceFile,File TempPath,BufferedWriter writer,HashMap<String, BufferedWriter> TagWriterList,int Mod,boolean useDefaultHashFunction) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(SourceFile),"EUC-KR"));
	
		StringBuilder buf = new StringBuilder();
		String line=null,TagName=null;
		while((line = reader.readLine()) != null)
		{
			String sp[] = line.split("[ \t]+");
			TagName = sp[0];
			// A blank line, or one that starts with a space or tab, yields an empty first token
			// and is skipped entirely.
			if(TagName.length() == 0) continue;
				
			buf.setLength(0);
			
			long value;
			String key;
			int modValue;
			for(int i = 1; i < sp.length; i++)
			{
				key = sp[i];
				if(useDefaultHashFunction) value = hash1(key);
				else value = hash2(key);
				
				// The value lies in 0..2^32-1, so the remainder lies in [0,Mod) and fits in an
				// int. Example: 352988284 % 1000001 = 987932.
				modValue = (int)(value % Mod);
				buf.append(key);
				buf.append("\t");
				buf.append(Long.toString(value));
				buf.append("\t");
				buf.append(Integer.toString(modValue));
				buf.append("\n");
			}
			
			writer.write(buf.toString());
			BufferedWriter TagWriter = TagWriterList.get(TagName);
			if(TagWriter == null){
				TagWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(TempPath,TagName + "_hash_temp.txt")),"UTF-8"));
				TagWriterList.put(TagName,TagWriter);
			}
			TagWriter.write(buf.toString());
			
		}
		reader.close();
	}
	// Hashes the UTF-8 bytes of the key; result is the unsigned 32-bit value
	private long hash1(String key) {
		// -1 is returned only if getBytes throws.
		long result=-1;
		try{
			int seed = 5381;
			byte[] destination = key.getBytes("UTF-8");
			for (int i = 0, length = destination.length; i < length; i++) {
				// Java bytes are signed, so the UTF-8 bytes of non-ASCII characters add negative
				// amounts, and the int arithmetic wraps. Example "A": 65 + 5381*64 + 5381*65536 -
				// 5381 = 352988284.
				seed = destination[i] + (seed << 6) + (seed << 16) - seed;
			}

			// The mask reads the wrapped int as unsigned, so negative seeds become values from
			// 2^31 to 2^32-1.
			result = seed & 0xFFFFFFFFL;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	// Same hash as hash1, but over the UTF-16 chars of the key
	private long hash2(String key)
	{
		long result=-1;
		try{
			int seed = 5381;
			for (int i = 0, length = key.length(); i < length; i++) {
				// Chars range from 0 to 65535 and are never negative. For all-ASCII keys the
				// result therefore equals hash1, and the two differ once a key holds a non-ASCII
				// character.
				int ch = key.charAt(i);
				seed = ch + (seed << 6) + (seed << 16) - seed;
			}

			result = seed & 0xFFFFFFFFL;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	public static void main(String[] args) {
		String [] DataList = { "T16W1DN", "T16W1DY", "T16W2DN", "T16W2DY", "T25W1DN", "T25W1DY", "T25W2DN", "T25W2DY", "T44W1DN", "T44W1DY", "T44W2DN", "T44W2DY" };  
		// useOldHash[1] stays false, so both hash functions run, hash1 first.
		boolean useOldHash[] = new boolean[2];
		useOldHash[0] = true;
		// 2 hash choices × 3 moduli × 12 data sets make 72 runs, all appending to one report.
		int modlist[] = { 900001,1000001,999331 };
		HashCollisionTest runner = new HashCollisionTest();
		runner.init(new File("report.txt"));
		
		String BaseDir = "E:\\WORK_HOME\\WORK_DEV\\TestKorTagger\\data\\train_test_data\\output";
		// FileOutputStream does not create directories, so this directory must already exist.
		// Reused temp names are overwritten on each run.
		String TempPath = "C:\\Temp\\Collisions";
		File TempF = new File(TempPath);
		
		for(int i=0; i<useOldHash.length; i++) {
			for(int j=0; j < modlist.length; j++)
			{
				for(int k=0; k < DataList.length; k++)
				{
					File TrainFile = new File(BaseDir,DataList[k] + "_TRAIN.txt");
					File TestFile = new File(BaseDir,DataList[k] + "_TEST.txt");
					int Mod = modlist[j];
					boolean useDefaultHashFunction = useOldHash[i];
					
					runner.CheckOrgHashCollisionTest(TrainFile,TestFile,TempF,Mod,useDefaultHashFunction);
				}
			}
		}
		runner.close();
	}
	/**
	 * A bucket/hash record from .il files. compareTo puts larger buckets first and breaks ties by
	 * larger hash first; both buckets lie in [0,Mod), so their difference cannot overflow.
	 */
	public static final  class IntLong extends CustomValueComparable {
		public int modhash = -1;
		public long hash = -1;
		public IntLong(){
			modhash = -1;
			hash = -1;
		}
		public IntLong(int modhash,long hash)
		{
			this.modhash = modhash;
			this.hash = hash;
		}
		@Override
		public int compareTo(CustomValueComparable o) {
			IntLong obj = (IntLong)o;
			
			int l = obj.modhash - modhash;
			if( l == 0 )
			{
				long t = obj.hash - hash;
				if( t > 0) return 1;
				if( t < 0) return -1;
				return 0;
			}
			else return l;
		
		}
		@Override
		public void split(String line, String reg) {
			// reg is a regex for String.split; the line is "bucket\thash".
			String sp[] = line.split(reg);
			modhash = Integer.parseInt(sp[0]);
			hash = Long.parseLong(sp[1]);
		}
	}
	/**
	 * A hash/word record from .ls files, ordered by descending hash and then by reverse word
	 * order. Str must be non-null for compareTo.
	 */
	public static final  class LongString extends CustomValueComparable {
		public long hash = -1;
		public String Str = null;
		public LongString(){
			hash = -1;
			Str = null;
		}
		public LongString(long hash,String Str)
		{
			this.hash = hash;
			this.Str = Str;
		}
		@Override
		public int compareTo(CustomValueComparable o) {
			LongString obj = (LongString)o;
			
			long l = obj.hash - hash;
			if( l > 0 ) return 1;
			else if( l == 0 )
			{
				return obj.Str.compareTo(this.Str);
			}
			else return -1;
		}
		@Override
		public void split(String line, String reg) {
			// The line is "hash\tword"; words hold no tab because ReadFile splits on whitespace.
			String sp[] = line.split(reg);
			hash =  Long.parseLong(sp[0]);
			Str = sp[1];
		}
	}
	/**
	 * Gives MergeFile one way to parse and order any record line. Subclasses need a public no-arg
	 * constructor for newInstance.
	 */
	public static abstract class CustomValueComparable implements Comparable<CustomValueComparable> {
		String thisMessage = null;
		public CustomValueComparable(){
			thisMessage = "Create";
		}
		public abstract void split(String line,String reg);
	}
}

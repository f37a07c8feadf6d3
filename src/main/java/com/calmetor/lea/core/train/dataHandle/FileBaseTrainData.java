/*
 * Stores training sentences as binary records appended to a scratch file, and keeps an in-memory
 * list of each record's start offset and byte length so a sentence is read back by index with one
 * seek and one read. set encodes and appends a sentence, and get decodes it again. flip builds an
 * index list that Shuffle permutes and Shuffleget maps through, so flip must run before Shuffle or
 * Shuffleget because that list stays null until then.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.Syllable;
import com.calmetor.lea.util.data.pair;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class FileBaseTrainData extends TrainObject {
	/**
	 * Location of one sentence record: its byte offset in the file and its length in bytes.
	 */
	protected class position {
		protected long start;
		protected int length;
		
		public position(long start, int length) {
			this.start = start;
			this.length = length;
		}
	}
	RandomAccessFile datf = null;
	File dat;             // temporary file....

	// Shuffle
	private ArrayList<Integer> ShuffleIndex = null;          // Shuffle list

	// sentence index
	private ArrayList<position> offsetList = null;
	
	// Constructor
	public FileBaseTrainData(File dat) {
		this.dat = dat;
		init(dat);
	}

	/**
	 * Any existing file at this path is deleted first, so each instance starts from an empty file;
	 * a failure is only printed and leaves datf null.
	 */
	private void init(File dat){
		try{
			offsetList = new ArrayList<position>();
			if(dat.exists()){
				dat.delete();
			}
			datf = new RandomAccessFile(dat,"rw");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int size() {
		return offsetList.size();
	}

	public void flip() {
		makeShuffleIndex();
	}
	
	public void set(ArrayList<Syllable> sent) {
		try {
			// get moves the file pointer, so each record is appended at the end of the file.
			long point = datf.length();
			datf.seek(point);
			
			// Each syllable takes 8 bytes (outcome and feature count) plus 8 per feature (id and
			// value); e.g. two syllables with 3 and 1 features need 2*8 + 4*8 = 48 bytes.
			int bytecount = 0;
			for (int i=0; i<sent.size(); i++) {
				bytecount += 8;
				bytecount += sent.get(i).featureList.size()*8;
			}
			int off = 0;
			byte[] b = new byte[bytecount];
			for (int i=0; i<sent.size(); i++){
				Syllable s = sent.get(i);
				CommonUtil.encodeInt(s.outcome, b, off); off += 4;
				
				List<pair<Integer, Float>> fl = s.featureList;
				CommonUtil.encodeInt(fl.size(), b, off); off += 4;
				for(int j=0; j<fl.size(); j++) {
					pair<Integer, Float> f = fl.get(j);
					CommonUtil.encodeInt(f.first, b, off); off += 4;
					CommonUtil.encodeFloat(f.second, b, off); off += 4;
				}
			}
			datf.write(b, 0, bytecount);
			
			// The position is recorded only after the write returns, so a sentence whose write
			// throws gets no index.
			offsetList.add(new position(point, bytecount));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ArrayList<Syllable> get(int offset) {
		return readSentence(offset);
	}

	private ArrayList<Syllable> readSentence(int offset){
		ArrayList<Syllable> sent = new ArrayList<Syllable>();
		
    	try {
    		position pos = offsetList.get(offset);
    		long start = pos.start;
    		int length = pos.length;
    		datf.seek(start);
    		byte[] b = new byte[length];
    		int off = 0;
    		datf.read(b,off,length);
    		// Decoding mirrors the layout written by set and stops once the record's byte length
    		// is consumed; on an exception the syllables decoded so far are returned.
    		while(off < length) {
    			Syllable s = new Syllable();
        		s.outcome = CommonUtil.decodeInt(b, off); off += 4;

        		int count = CommonUtil.decodeInt(b, off); off += 4;
        		for(int i=0; i<count; i++) {
        			int pid = CommonUtil.decodeInt(b, off); off += 4;
	            	float fval = CommonUtil.decodeFloat(b, off); off += 4;
	                pair<Integer, Float> f = new pair<Integer, Float>(pid, fval);
	                s.featureList.add( f );
        		}
        		sent.add(s);
    		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
		return sent;
	}
	
	// Get shuffled data
	@Override
	public ArrayList<Syllable> Shuffleget(int offset) {
		int idx = ShuffleIndex.get(offset);
		return readSentence(idx);
	}

	// Shuffle
	@Override
	public void Shuffle() {
		Collections.shuffle(ShuffleIndex);
	}

	@Override
	public void Shuffle(Random rnd) {
		Collections.shuffle(ShuffleIndex, rnd);
	}

	// Make Shuffle List	
	private void makeShuffleIndex() {
		// The list is built only once, so sentences added after the first flip are not in it.
		if (ShuffleIndex == null) {
			ShuffleIndex = new ArrayList<Integer>();
			for(int i=0; i<offsetList.size(); i++) {
				ShuffleIndex.add(i);
			}
		}
	}
}

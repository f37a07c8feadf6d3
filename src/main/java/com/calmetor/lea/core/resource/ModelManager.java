/*
 * Reads and writes a binary model made of a header tag, a predicate count with optional predicate
 * strings, outcome labels, per-group feature lists and a float weight array, all held in one
 * ModelInfo owned by the manager. load_bin(String) checks the path and hands an open stream to
 * load_bin(InputStream), which fills that ModelInfo section by section in the same order save_bin
 * writes them. Integers and floats take four bytes each through CommonUtil, and strings are
 * length-prefixed EUC-KR bytes. The weight section is either dense or, for the "#bin,shas" tag, a
 * list of index and value pairs for the non-zero weights only.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelManager {
	/**
	 * model의 내용을 가지고 있다.
	 */
	private ModelInfo minfo;

	public ModelManager() {
		this.minfo = new ModelInfo();
	}

	/**
	 * Returns the same ModelInfo instance across loads; load_bin changes it in place rather than
	 * replacing it.
	 */
	public ModelInfo getModel() {
		return this.minfo;
	}

	/**
	 * binary read
	 * @throws Exception 
	 */
	public void load_bin(InputStream instream) throws Exception {
		BufferedInputStream in=null;
		in = new BufferedInputStream(instream);
		// Fresh collections are made on each call, so a second load does not append to the names
		// and parameters of the first.
		minfo.outcome_vec = new ArrayList<>();
		minfo.outcome_map = new HashMap<>();
		minfo.pred_vec = new ArrayList<>();
		minfo.pred_map = new HashMap<>();
		minfo.params = new ArrayList<>();
		int i; // counter

		int m, l;
		byte[] buf = new byte[1024];

		// Reads the nine-character tag plus the one zero byte that save_bin writes after it; l - 1
		// drops that byte before the tag is compared.
		l = in.read(buf, 0, "#bin,hash".length() + 1);
		String header = new String(buf, 0, l - 1, "EUC-KR");
		// The tag sets hash_feature to 1, 2 or 3 for the three hash variants and to 0 for the two
		// plain forms; only 0 stores predicate strings and only 2 stores sparse weights.
		if (header.equals("#bin,hash")) {
			minfo.hash_feature = 1;
		} else if(header.equals("#bin,shas")) {
			minfo.hash_feature = 2;
		} else if (header.equals("#bin,ssha")) {
			minfo.hash_feature = 3;
		} else if (header.equals("#bin,ssvm") || header.equals("#bin,maxe")) {
			minfo.hash_feature = 0;
		} else {
			if(in != null)
				in.close();
			throw new Exception("Model format error: not binary model!");
		}

		in.read(buf, 0, 4);
		minfo.n_pred_num = CommonUtil.decodeInt(buf, 0);
		
		// Hashed models keep only the predicate count; predicate strings and their index map exist
		// only when hash_feature is 0.
		if (minfo.hash_feature == 0) {
			for (i = 0; i < minfo.n_pred_num; i++) {
				in.read(buf, 0, 4); // length
				int len = CommonUtil.decodeInt(buf, 0);
				in.read(buf, 0, len);
				String line = new String(buf, 0, len, "EUC-KR");
				minfo.pred_map.put(line, i);
				minfo.pred_vec.add(line);
			}
		}

		in.read(buf, 0, 4);
		int count = CommonUtil.decodeInt(buf, 0);
		for (i = 0; i < count; i++) {
			in.read(buf, 0, 4); // length
			int strLen = CommonUtil.decodeInt(buf, 0);
			l = in.read(buf, 0, strLen);
			String tStr = new String(buf, 0, l, "EUC-KR");
			minfo.outcome_map.put(tStr, i);
			minfo.outcome_vec.add(tStr);
		}
		minfo.n_outcome = minfo.outcome_vec.size();

		{ // FEATURE
			in.read(buf, 0, 4);
			count = CommonUtil.decodeInt(buf, 0);
			// A zero group count marks a model without feature lists, which is what save_bin
			// writes when support_feature is false.
			if (count != 0) {
				minfo.support_feature = true;
				// fid is each entry's position over all the lists, counting from 0.
				int fid = 0;
				for (int k = 0; k < count; k++) {
					in.read(buf, 0, 4);
					int paramSize = CommonUtil.decodeInt(buf, 0);
					List<pair<Short, Integer>> param = new ArrayList<>();
					for (i = 0; i < paramSize; i++) {
						in.read(buf, 0, 4);
						int tnum = CommonUtil.decodeInt(buf, 0);
						// Each stored number is narrowed to short, so values outside its range
						// wrap; for example 70000 becomes 4464.
						param.add(new pair<>((short) tnum, fid++));
					}
					minfo.params.add(param);
				}
			} else {
				minfo.support_feature = false;
			}
		}
		in.read(buf, 0, 4);
		int n_theta = CommonUtil.decodeInt(buf, 0);

		// The chunk size of 2097168 bytes is a multiple of eight, so save_bin's eight-byte pairs
		// and four-byte floats fill it exactly.
		buf = new byte[1024 * 1024 * 2 + 16];
		if (minfo.hash_feature == 2) {
			in.read(buf, 0, 4);
			int nonzero_num = CommonUtil.decodeInt(buf, 0);
			// One bit per weight, rounded up to whole ints: for example 100 weights give 100/32+1
			// = 4 ints, which is 128 bits.
			int bitcount = (n_theta/32)+1;
			minfo.initTheta(new float[nonzero_num] ,new int[bitcount],new int[bitcount]);
			int bitidx=0;
			// Reads to the end of the stream; each eight bytes are a weight index and its float,
			// stored at the next dense slot bitidx while setbit records the index.
			while ((l = in.read(buf, 0, buf.length)) != -1) {
				m = l >> 2;
				for (i = 0; i < m; i+=2) {
					int index = CommonUtil.decodeInt(buf, i << 2);
					minfo.setbit(index, bitidx+1);
					minfo.settheta(bitidx , CommonUtil.decodeFloat(buf,(i+1) << 2));
					bitidx++;
				}
			}
			minfo.flip();
			// The number of pairs actually read must equal the count written before them, or the
			// model is rejected.
			if(nonzero_num != bitidx) {
				if(in != null)
					in.close();
				throw new RuntimeException("Error Load Model");
			}
		} else {
			// In the dense form every weight is stored in order, so the array is sized by n_theta
			// and filled from position 0.
			minfo.initTheta(new float[n_theta], null,null);
			int dnum = 0;
			while ((l = in.read(buf, 0, buf.length)) != -1) {
				m = l >> 2;
				for (i = 0; i < m; i++)
					minfo.settheta(dnum++, CommonUtil.decodeFloat(buf, i << 2));
			}
		}
		in.close();
		buf = null;
	}

	/**
	 * binary read
	 * @throws Exception 
	 */
	public void load_bin(String ModelFileName) throws Exception {

		File f = new File(ModelFileName);
		// Missing paths and directories are rejected before opening; try-with-resources closes the
		// stream whether load_bin returns or throws.
		if (!f.exists() || !f.isFile()) throw new Exception("file not found [" + ModelFileName + "]");
		try (FileInputStream is = new FileInputStream(f)) {
			load_bin(is);
		}
	}

	/**
	 * binary write
	 */
	public static void save_bin(ModelInfo mInfo, String ModelFileName) {
		int i, j;
		int uint;
		byte[] buf = new byte[4];
		try {
			FileOutputStream f = new FileOutputStream(ModelFileName);
			if (mInfo.hash_feature == 1)
				f.write("#bin,hash".getBytes());
			else if(mInfo.hash_feature==2)
				f.write("#bin,shas".getBytes());
			else if (mInfo.hash_feature == 3)
				f.write("#bin,ssha".getBytes());
			else
				f.write("#bin,ssvm".getBytes());
			// A single zero byte ends the tag; load_bin reads it and discards it.
			f.write(new byte[1]);

			CommonUtil.encodeInt(mInfo.n_pred_num, buf, 0);
			f.write(buf, 0, 4);

			{ // pred map
				if (mInfo.hash_feature == 0) {
					for (i = 0; i < mInfo.n_pred_num; i++) {
						byte[] pbuf = mInfo.pred_vec.get(i).getBytes("EUC-KR");
						uint = pbuf.length;
						CommonUtil.encodeInt(uint, buf, 0);
						f.write(buf, 0, 4);
						f.write(pbuf);
					}
				}
			}

			{ // outcome map
				uint = mInfo.outcome_vec.size();
				CommonUtil.encodeInt(uint, buf, 0);
				f.write(buf, 0, 4);
				for (i = 0; i < mInfo.outcome_vec.size(); i++) {
					String t = mInfo.outcome_vec.get(i);
					byte[] tbuf = t.getBytes("EUC-KR");
					uint = tbuf.length;
					CommonUtil.encodeInt(uint, buf, 0);
					f.write(buf, 0, 4);
					f.write(tbuf);
				}
			}

			{ // feature
				if (mInfo.support_feature) {
					uint = mInfo.params.size();
					CommonUtil.encodeInt(uint, buf, 0);
					f.write(buf, 0, 4);
					for (i = 0; i < mInfo.params.size(); i++) {
						List<pair<Short, Integer>> param = mInfo.params.get(i);
						uint = param.size();
						CommonUtil.encodeInt(uint, buf, 0);
						f.write(buf, 0, 4);
						for (j = 0; j < param.size(); j++) {
							// Only the short value of each pair is written; the running id kept in
							// second is rebuilt when the model is loaded.
							uint = param.get(j).first;
							CommonUtil.encodeInt(uint, buf, 0);
							f.write(buf, 0, 4);
						}
					}
				} else {
					uint = 0;
					CommonUtil.encodeInt(uint, buf, 0);
					f.write(buf, 0, 4);
				}
			}
			
			float[] theta = mInfo.getTheta();

			{ // theta size
				// The full weight count is written even in the sparse form, so the reader can size
				// its bit arrays.
				uint = theta.length;
				CommonUtil.encodeInt(uint, buf, 0);
				f.write(buf, 0, 4);
			}

			int offset = 0;
			buf = new byte[1024 * 1024 * 2 + 16];
			if (mInfo.hash_feature == 2) {
				// The sparse form first writes how many weights are non-zero, then an index and a
				// float for each of them.
				uint = 0;
				for (i = 0; i < theta.length; i++) {
					if (theta[i] != 0) uint++;
				}
				CommonUtil.encodeInt(uint, buf, 0);
				f.write(buf, 0, 4);
				
				uint = theta.length;
				for (i = 0; i < uint; i++) {
					if (theta[i] == 0) continue;
					CommonUtil.encodeInt(i, buf, offset);
					offset += 4;
					CommonUtil.encodeFloat(theta[i], buf, offset);
					offset += 4;
					// The buffer is flushed only when exactly full, which works because its length
					// is a multiple of the entry size.
					if (offset == buf.length) {
						f.write(buf, 0, buf.length);
						offset = 0;
					}
				}
				if (offset != 0)
					f.write(buf, 0, offset);
			} else {
				// uint still holds theta.length from the theta size block, so every weight is
				// written.
				for (i = 0; i < uint; i++) {
					CommonUtil.encodeFloat(theta[i], buf, offset);
					offset += 4;
					if (offset == buf.length) {
						f.write(buf, 0, buf.length);
						offset = 0;
					}
				}
				if (offset != 0)
					f.write(buf, 0, offset);
			}
			f.close();
		} catch (Exception e) {
			System.out.println("Unable to open model file to write: " + ModelFileName);
			System.exit(-1);
		}
	}
}

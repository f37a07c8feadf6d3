/*
 * Holds a trained model's outcome and predicate tables and its parameters, plus a weight vector
 * kept compact: bitset marks which indexes carry a weight, theta stores only those, and
 * nonzerocounter holds running counts that getweight uses to find them. initTheta must run before
 * any other theta method.
 */
package com.calmetor.lea.core.resource;

import com.calmetor.lea.util.data.pair;

import java.util.List;
import java.util.Map;

/*
 * 학습 된 파라메터 및 정보들을 담고 있음.
 * 
 */
public class ModelInfo{
	public int n_outcome= 0;				// outcome 개수 정보
	public Map<String, Integer> outcome_map = null;
	public List<String> outcome_vec = null;
	public int n_pred_num = 0;
	public int hash_feature = 0;
	public boolean support_feature;
	public Map<String, Integer> pred_map = null;
	public List<String> pred_vec = null;
	
	public List<List<pair<Short, Integer>>> params = null;			// 실제 학습 된 파라메터
	
	private final static int b_size = Integer.SIZE;		// for compression of theta
	private final static int b_size__1 = b_size - 1;
	private static int shifter = 0;
	private float[] theta;
	private int[] bitset;
	private int[] nonzerocounter;
	
	static{
		// Counts halvings of 32 down to 1, so shifter ends at 5: index >>> 5 picks the int word
		// and index & 31 the bit within it.
		for(int j = b_size; (j >>>= 1) != 0 ;){
			++shifter;
		}
	}
	
	public void initTheta(float[] theta, int[] bitset, int[] nonzerocounter){
		this.theta = theta;
		this.bitset = bitset;
		this.nonzerocounter = nonzerocounter;
	}
	
	public int getthetasize(){
		return this.theta.length;
	}
	
	public float[] getTheta(){
		return this.theta;
	}
	
	public void settheta(int index, float weight){
		this.theta[index] = weight;
	}
	
	/**
	 * Gives each word still at 0 the count of the word before it, so a lookup after a word with no
	 * set bits gets the right base; index 0 is left unchanged.
	 */
	public void flip(){
		int prv = this.nonzerocounter[0];
		
		for(int i=1; i< this.nonzerocounter.length; i++) {
			if(this.nonzerocounter[i] == 0)
				this.nonzerocounter[i] = prv;
			prv = this.nonzerocounter[i];
		}
	}
	
	/**
	 * getweight reads nonzerocounter[idx-1] as the number of theta slots used by all earlier
	 * words, so the last bitidx stored for a word must be the slot count through that word.
	 */
	public void setbit(int index, int bitidx){
		final int idx = index >>> shifter;
		final int mod = index & b_size__1;
		this.bitset[idx] |= 1 << mod;
		this.nonzerocounter[idx] = bitidx;
	}

	public float getweight(int index){
		final int idx = index >>> shifter; 
		final int mod = index & b_size__1;
		
		if ((this.bitset[idx] & (1 << mod)) == 0) return 0.0f;
		
		// Adds the slots used by earlier words to the set bits below mod in this word; e.g. index
		// 70 gives idx 2, mod 6 and mask 0x3F. mod 0 is special-cased because Java masks shift
		// counts, so -1 >>> 32 would keep all 32 bits.
		final int offset = (idx == 0 ? 0 : nonzerocounter[idx-1])
				+ 
				(mod == 0 ? 0 : Integer.bitCount( (- 1 >>> (b_size - mod)) & bitset[idx]));
		
		return this.theta[offset];
	}
}

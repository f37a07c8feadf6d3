/*
 * An in-memory training set of syllable sequences with direct positional access and a shuffled
 * view through an index permutation. Shuffling reorders only that permutation, never the data
 * list.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.util.data.Syllable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MemoryBaseTrainData extends TrainObject{

	private ArrayList<ArrayList<Syllable>> data = null; 
	/**
	 * Built lazily as 0..size-1 from the data size at first use and never rebuilt afterwards.
	 */
	private ArrayList<Integer> ShuffleIndex     = null;
	public MemoryBaseTrainData(ArrayList<ArrayList<Syllable>> data){ this.data = data; }

	public int size() { return data.size(); }
	
	
	
	public ArrayList<Syllable> get(int offset) { return data.get(offset);};
	
	public ArrayList<Syllable> Shuffleget(int offset)
	{
		if(ShuffleIndex == null)
		{
			ShuffleIndex = new ArrayList<Integer>();
			for(int i = 0; i<data.size();i++)
			{
				ShuffleIndex.add(i);
			}
		}
		// Before any shuffle this equals get(offset); after [0,1,2] is shuffled to [2,0,1],
		// Shuffleget(0) returns data.get(2).
		return data.get(ShuffleIndex.get(offset));
	}
	public void Shuffle()
	{
		if(ShuffleIndex == null)
		{
			ShuffleIndex = new ArrayList<Integer>();
			for(int i = 0; i<data.size();i++)
			{
				ShuffleIndex.add(i);
			}
		}
		Collections.shuffle(ShuffleIndex);
	}
	public void Shuffle(Random rnd)
	{
		if(ShuffleIndex == null)
		{
			ShuffleIndex = new ArrayList<Integer>();
			for(int i = 0; i<data.size();i++)
			{
				ShuffleIndex.add(i);
			}
		}
		Collections.shuffle(ShuffleIndex,rnd);
	}
	
}

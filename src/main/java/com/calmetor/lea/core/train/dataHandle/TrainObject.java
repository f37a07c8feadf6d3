/*
 * Abstract contract for training sets of syllable sequences: a count, positional access, and
 * reshufflable access, optionally seeded.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.util.data.Syllable;

import java.util.List;
import java.util.Random;

public abstract class TrainObject {

	
	abstract public int size();
	
	abstract public List<Syllable> get(int offset);
	
	abstract public List<Syllable> Shuffleget(int offset);
	
	abstract public void Shuffle();
	
	abstract public void Shuffle(Random rand);
	
}

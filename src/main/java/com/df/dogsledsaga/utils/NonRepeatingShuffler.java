package com.df.dogsledsaga.utils;

import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;

/**
 * Given a series of N keys, it will give a random sequence of those values.<br>
 * <br>
 * For example, 4 keys 0,1,2,3 with 0 appearing three times, 1 appearing twice,
 * 2 appearing twice, and 3 appearing once, a typical sequence would be
 * 0,1,0,2,1,0,2,3.<br>
 * <br>
 * Give it as many keys you want, and any amount of each key, and it will
 * randomly sort the values so that no key matches the one preceeding it.
 * (this is impossible if a key occurs more than the total of all the
 * remaining keys)
 * 
 */
public class NonRepeatingShuffler {
	/**
	 * getSequence gives up and returns null once attempts exceeds this, so it makes at most 51
	 * tries.
	 */
	private static final int MAX_ATTEMPTS = 50;
	/** i is key, value is # of that key */
	private IntArray countsPerKey;
	/** each entry is the key */
	private ShuffleBag shuffleBag;
	/** sum of entries in countsPerKey */
	private int total;

	/**
	 * keys are numbered by the order add() is called, starting at 0.
	 */
	public NonRepeatingShuffler() {
		countsPerKey = new IntArray();
		shuffleBag = new ShuffleBag();
		total = 0;
	}

	/** add the next key (its index), appearing this many times.
	 * @param count non negative */
	public void add(int count) {
		countsPerKey.add(count);
		total += count;
		shuffleBag.fillIncrementally(count);
	}

	/**
	 * @return shuffled sequence of keys, null if impossible
	 */
	public IntArray getSequence() {
		// With no keys added, total is 0, the loop below fills nothing, and an empty sequence is
		// returned on the first attempt.
		IntArray sequence = null;
		boolean validSequence = false;
		int attempts = 0;

		while (!validSequence) {
			attempts++;

			// Each attempt works on a fresh copy of the counts, so a failed attempt uses up
			// nothing.
			IntArray remainingCountsPerKey = new IntArray(countsPerKey);
			sequence = new IntArray(total);
			IntArray attemptedKeys = new IntArray();
			boolean failed = false;
			// i is which entry for the sequence we are assembling now
			for (int i = 0; i < total && !failed; i++) {
				// attemptedKeys starts empty for each position, so a key rejected at one position
				// can be picked again at the next.
				boolean validChoice = false;
				attemptedKeys.clear();
				while (!validChoice && !failed) {
					// pick a key randomly
					int keyChosen = Rand.intRange(remainingCountsPerKey.size - 1);
					// A key is rejected if it equals the previous entry or has no uses left; a key
					// added with count 0 is therefore always rejected.
					if ((sequence.size == 0 || (sequence.size > 0 && keyChosen != sequence.peek())) && remainingCountsPerKey.get(keyChosen) > 0) {
						// if not matching the key prior, that's great
						validChoice = true;
						remainingCountsPerKey.set(keyChosen, remainingCountsPerKey.get(keyChosen) - 1);
						sequence.add(keyChosen);
					} else {// this key won't do
						if (!attemptedKeys.contains(keyChosen)) {
							attemptedKeys.add(keyChosen);
						}
					}
					// The position fails only once every key index has been tried and rejected,
					// which ends this attempt.
					if (attemptedKeys.size == remainingCountsPerKey.size) {// no keys are valid, unfortunately.
						failed = true;
					}
				}
			}
			// Only a sequence that filled all total positions counts; a partial one triggers
			// another attempt.
			if (sequence.size == total) {
				validSequence = true;
			} else {
				if (attempts > MAX_ATTEMPTS) {
					sequence = null;
					break;
				}
			}
		}
		return sequence;
	}

	/** Takes an IntArray of values that may have repeats and tries to removed
	 * them by moving the repeated element to another position.<br>
	 * It will tend to fail if one item is very popular as the moves will tend
	 * to move the repeat elsewhere.<br>
	 * It will also fail if you have something like
	 * <code>{1,1,2,2,3,3,4,4}</code> because there are two pairs of {1,1}, and
	 * each time it picks one to move, it will tend to move it adjacent to the
	 * other.<br>
	 * But if you only have one pair, like if your input in that case was
	 * <code>{1,1,2,3,2,3,4,4}</code>, it will tend to be quite good at avoiding
	 * consecutive repeats.
	 * 
	 * @return whether no repeats exist now
	 */
	public static boolean reduceRepetitions(IntArray array) {
		// Each pass moves at most one repeated element, so at most 20 moves are made before giving
		// up with false.
		int maxIterations = 20;
		boolean clearOfRepeats = false;
		int iteration = 0;
		IntArray usableGapsArray = new IntArray();
		IntArray repeatIndexArray = new IntArray();
		while (iteration++ < maxIterations && !clearOfRepeats) {
			int index, val;
			// get indices of repeats
			repeatIndexArray.clear();
			for (index = 0; index < array.size - 1; index++) {
				if (array.get(index) == array.get(index + 1)) {
					// The second element of each equal adjacent pair is recorded, so {1,1,1} gives
					// indices 1 and 2.
					repeatIndexArray.add(index + 1);
				}
			}
			if (repeatIndexArray.size > 0) {
				// it returns an int corresponding to one of the subsequent repeats after a starting repeat
				index = repeatIndexArray.get(Rand.intRange(repeatIndexArray.size - 1));
				val = array.get(index);
				// Gap g means inserting before element g, and gap array.size means appending; -1
				// marks a missing neighbour at either end.
				usableGapsArray.clear();
				// find usable gaps by examining surrounding elements
				for (int gap = 0; gap < array.size + 1; gap++) {
					int first;
					if (gap == 0) {
						first = -1;
					} else {
						first = array.get(gap - 1);
					}
					int next = gap == array.size ? -1 : array.get(gap);
					if (first == val || next == val) {
						continue;
					}
					usableGapsArray.add(gap);
				}
				// if we found any usable gaps, move it
				if (usableGapsArray.size > 0) {
					// pick from usable gaps
					int gap = usableGapsArray.get(Rand.intRange(usableGapsArray.size - 1));
					// If no gap qualified, this pass changes nothing but still counts toward
					// maxIterations.
					array.insert(gap, val);
					// Inserting before the repeat shifts it one place right: {1,2,2,3} with index
					// 2 and gap 0 becomes {2,1,2,2,3}, so index 3 is removed, giving {2,1,2,3}.
					if (gap < index) {// gap occurred before, so the repeat is further down the line
						index++;
					}
					array.removeIndex(index);
				}
			} else {
				clearOfRepeats = true;
			}
		}
		return clearOfRepeats;
	}

	/**
	 * Shuffles in place from the last index down, swapping position i with the index
	 * Rand.intRange(i) returns.
	 */
	public static void shuffle(IntArray seq) {
		for (int i = seq.size - 1; i >= 0; i--) {
			int ii = Rand.intRange(i);
			int temp = seq.get(i);
			seq.set(i, seq.get(ii));
			seq.set(ii, temp);
		}
	}
}

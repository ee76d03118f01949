/*
 * Unboxes a list of Integer into an int array in iteration order; a null element throws on
 * unboxing.
 */
package ru.norvolin.lumag.ruhamtest;

import java.util.Iterator;
import java.util.List;

public class QuestionUtils {

	static int[] toIntArray(List<Integer> input) {
		int[] output = new int[input.size()];

		Iterator<Integer> it = input.iterator();
		for(int i = 0; i < output.length; i++) {
			output[i] = it.next();
		}

		return output;
	}
}

/*
 * Picks items at random with odds proportional to each item's getRatio weight. Every public
 * overload sums the weights once with totalRatio and then calls randomOne once per draw. Draws are
 * with replacement, so the multi-draw forms can return the same item more than once.
 */
package com.core.general;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 概率使用工具类<br>
 * 
 */
public class RatioHelper {

	public static interface Ratio extends Serializable {
		public int getRatio();
	}

	public static <T extends Ratio> T random(T[] array) {
		return random(Arrays.asList(array));
	}

	public static <T extends Ratio> List<T> random(T[] array, int num) {
		return random(Arrays.asList(array), num);
	}

	public static <T extends Ratio> T random(List<T> randList) {
		return randomOne(randList, totalRatio(randList));
	}

	public static <T extends Ratio> List<T> random(List<T> randList, int num) {
		if (num <= 0) {
			throw new IllegalArgumentException("num must be positive, " + num);
		}
		int maxRatio = totalRatio(randList);
		List<T> ratios = new ArrayList<T>(num);
		for (int i = 0; i < num; i++) {
			ratios.add(randomOne(randList, maxRatio));
		}
		return ratios;
	}

	private static <T extends Ratio> int totalRatio(List<T> randList) {
		int maxRatio = 0;
		for (T t : randList) {
			maxRatio += t.getRatio();
		}
		return maxRatio;
	}

	private static <T extends Ratio> T randomOne(List<T> randList, int maxRatio) {
		if (maxRatio <= 0) {
			return null;
		}
		// r is drawn from [0, total), and the walk subtracts each weight until r falls inside one.
		// With weights 3,5,2 and r=6: 6 is not below 3, so r becomes 3; 3 is below 5, so the
		// second item is picked.
		int randomRatio = ThreadLocalRandom.current().nextInt(maxRatio);
		for (T t : randList) {
			if (randomRatio < t.getRatio()) {
				return t;
			}
			randomRatio -= t.getRatio();
		}
		throw new RuntimeException("");
	}
}

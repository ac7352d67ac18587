package com.core.general;

public class StringHelper {
	private static final String KEY_SEPARATOR = "_";

	/**
	 * Joins the parts with a separator, so (1, 23) and (12, 3) give different keys.
	 */
	public static String buildKey(Object... parts) {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				key.append(KEY_SEPARATOR);
			}
			key.append(parts[i]);
		}
		return key.toString();
	}
}

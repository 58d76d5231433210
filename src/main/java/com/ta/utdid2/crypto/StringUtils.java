/*
 * Null-or-empty check plus a 31-multiplier hash; for example, "ab" gives 31*97+98 = 3105.
 */
package com.ta.utdid2.crypto;

public class StringUtils {
	public static boolean isEmpty(String str) {
		if (str == null || str.length() <= 0) {
			return true;
		}
		return false;
	}

	public static int computeHash(String str) {
		int h = 0;
		// A null str throws here, unlike isEmpty.
		if (str.length() > 0) {
			for (char val : str.toCharArray()) {
				h = 31 * h + val;
			}
		}
		return h;
	}
}

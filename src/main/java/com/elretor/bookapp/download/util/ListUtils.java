/*
 * Treats a null list or a list with no elements as empty.
 */
package com.elretor.bookapp.download.util;

import java.util.List;

public class ListUtils {

	public static final boolean isEmpty(List list) {
		return list == null || list.size() <= 0;
	}

}

package com.elretor.bookapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FontUtilsTest {

	@Test
	public void decodeUnicodeTurnsEscapesBackIntoText() {
		assertEquals("{\"title\":\"会员\"}", FontUtils.decodeUnicode("{\"title\":\"\\u4f1a\\u5458\"}"));
		assertEquals("晨光 ok", FontUtils.decodeUnicode("\\u6668\\u5149 ok"));
		// Escapes with non-hex digits or fewer than four digits are left as written.
		assertEquals("\\uzz12 \\u12", FontUtils.decodeUnicode("\\uzz12 \\u12"));
		assertNull(FontUtils.decodeUnicode(null));
	}
}

/*
 * Pins PromptManager's checks. whichBig is true when the first version is at least the second,
 * comparing dot-separated parts as numbers, so 2.1.0 is below 2.10.0. A longer version wins over
 * an equal prefix, and an empty version is never big enough.
 */
package com.elretor.bookapp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptManagerTest {

	@Test
	public void whichBigComparesVersionParts() {
		assertTrue(PromptManager.whichBig("2.1.0", "2.1.0"));
		assertTrue(PromptManager.whichBig("2.1.0", "2.0.9"));
		assertFalse(PromptManager.whichBig("2.1.0", "2.10.0"));
		assertTrue(PromptManager.whichBig("2.1.0.1", "2.1.0"));
		assertFalse(PromptManager.whichBig("2.1", "2.1.1"));
		assertTrue(PromptManager.whichBig("2.1", "2.1.0"));
		assertFalse(PromptManager.whichBig("", "2.1.0"));
	}

	@Test
	public void isMobileAndPasswordRules() {
		// isMobile takes 11 digits starting 13 but not 12; isPsw2 takes 6 characters and rejects 5
		// and 21.
		assertTrue(PromptManager.isMobile("13812345678"));
		assertFalse(PromptManager.isMobile("12812345678"));
		assertFalse(PromptManager.isMobile("1381234567"));
		assertFalse(PromptManager.isMobile(""));
		assertTrue(PromptManager.isPsw2("123456"));
		assertFalse(PromptManager.isPsw2("12345"));
		assertFalse(PromptManager.isPsw2("123456789012345678901"));
	}
}

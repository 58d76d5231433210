/*
 * Checks WebViewUtils' URL helpers. switchUrl adds /uniquekey/<key> to site URLs once a key is
 * stored. getCid reads the value after /cid/. isOrder, showShare and isToPay recognise their pages
 * and treat null as no match.
 */
package com.elretor.bookapp.utils;

import static com.elretor.bookapp.common.WebUrls.WebHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elretor.bookapp.common.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {

	@Test
	public void switchUrlAddsTheKeyToSiteUrlsWhenLoggedIn() {
		SharedPeferencesUtils.clear();
		String page = WebUrls.Hiddle_Url;
		// With preferences cleared there is no key, so the URL comes back unchanged.
		assertEquals(page, WebViewUtils.switchUrl(page));

		// Only the key is stored here, with no login flag, and that alone is enough for the
		// rewrite below.
		PromptManager.setUserUniquekey("k9");
		assertEquals(page + "/uniquekey/k9", WebViewUtils.switchUrl(page));
		// The key goes before the query and fragment, and a trailing slash is dropped rather than
		// doubled.
		assertEquals(WebHost + "/a/uniquekey/k9?type=2#top", WebViewUtils.switchUrl(WebHost + "/a?type=2#top"));
		assertEquals(WebHost + "/a/uniquekey/k9", WebViewUtils.switchUrl(WebHost + "/a/"));
		String keyed = page + "/uniquekey/k1";
		// A URL already holding a key keeps it, even a different one, and other hosts and the
		// empty string are untouched.
		assertEquals(keyed, WebViewUtils.switchUrl(keyed));
		assertEquals("http://other.example/a", WebViewUtils.switchUrl("http://other.example/a"));
		assertEquals("", WebViewUtils.switchUrl(""));
	}

	@Test
	public void urlHelpersReadCidOrderShareAndPayPages() {
		assertEquals("305", WebViewUtils.getCid(WebUrls.Hiddle_Url));
		// The cid ends at the next slash, question mark or hash; missing or null gives "".
		assertEquals("306", WebViewUtils.getCid(WebUrls.MUSIC_LIST + "/cid/306/id/3?x=1"));
		assertEquals("307", WebViewUtils.getCid(WebHost + "/a/cid/307#b"));
		assertEquals("", WebViewUtils.getCid(WebHost + "/a"));
		assertEquals("", WebViewUtils.getCid(null));

		// Matching ignores case, since the upper-cased order URL still counts.
		assertTrue(WebViewUtils.isOrder(WebUrls.MY_ORDER.toUpperCase() + "/uniquekey/k"));
		assertFalse(WebViewUtils.isOrder(WebUrls.COLLECTION));
		assertTrue(WebViewUtils.showShare(WebHost + "/user/user/index/act/share"));
		assertFalse(WebViewUtils.showShare(WebHost + "/user/user/index"));
		assertTrue(WebViewUtils.isToPay(WebUrls.PAY + "/uniquekey/k"));
		assertFalse(WebViewUtils.isToPay(WebUrls.MY_ORDER));
		assertFalse(WebViewUtils.isOrder(null) || WebViewUtils.showShare(null) || WebViewUtils.isToPay(null));
	}
}

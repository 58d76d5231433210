/*
 * Exercises WebActivity's handling of links, login, history, title, load errors and downloads
 * against a shadowed web view. open builds the activity with actionurl and whichpage extras, then
 * idles the main looper briefly so the first load is recorded. tap calls the installed
 * WebViewClient directly, as a tap would, and next pops the next started activity, so each routing
 * check consumes exactly one intent. logIn stores both the login flag and the user key, and
 * together they decide whether site links get reloaded with a /uniquekey/ segment.
 */
package com.elretor.bookapp.ui.activity;

import static com.elretor.bookapp.common.WebUrls.WebHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.MyWebView;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * A site category list page (cid 306) that most tests load first.
	 */
	private static final String START = WebHost + "/category/category/list/cid/306";
	private WebActivity activity;
	private MyWebView webview;

	@Before
	public void setUp() {
		// Clears login state, so tests that never call logIn run logged out.
		SharedPeferencesUtils.clear();
	}

	private void open(String url) {
		Intent intent = new Intent().putExtra("actionurl", url).putExtra("whichpage", 12301);
		activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		webview = (MyWebView) activity.findViewById(R.id.webview);
		// The 100 ms idle lets load calls posted during creation run before getLastLoadedUrl is
		// asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The web view hands a link over to its client, as on a tap. */
	private boolean tap(String url) {
		// True means the activity handled the link itself; false leaves the web view to load it.
		return web().getWebViewClient().shouldOverrideUrlLoading(webview, url);
	}

	private ShadowWebView web() {
		return shadowOf(webview);
	}

	private Intent next() {
		// Returns null once no further activity was started, which the tests use to prove a tap
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void logIn(String key) {
		SharedPeferencesUtils.saveBoolean("isLogined", true);
		PromptManager.setUserUniquekey(key);
	}

	@Test
	public void loadsItsPageAndRoutesLinksToTheirScreens() {
		open(START);
		assertEquals(START, web().getLastLoadedUrl());

		String video = WebHost + "/content/index/type/2/action/video/id/1";
		// A video page is consumed and opens VideoActivity with the full URL.
		// FLAG_ACTIVITY_CLEAR_TOP is also expected.
		assertTrue(tap(video));
		Intent intent = next();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(video, intent.getStringExtra("actionurl"));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The buyvip link carries a JSON order after order_datas/. PayActivity is expected to
		// receive exactly that JSON, escapes still in place.
		assertTrue(tap(WebHost + "/user/user/buyvip/order_datas/{\"buynum\":\"1\",\"type\":\"\\u4f1a\\u5458\"}"));
		intent = next();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("{\"buynum\":\"1\",\"type\":\"\\u4f1a\\u5458\"}", intent.getStringExtra("order_from"));

		// Hiddle_Url sends the user back to MainActivity with whichpage 12302 rather than loading
		// the page.
		assertTrue(tap(WebUrls.Hiddle_Url));
		intent = next();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12302, intent.getIntExtra("whichpage", 0));

		// cat_id is read from the /cid/306 segment, the same value WebViewUtils.getCid returns for
		// such a URL.
		assertTrue(tap(WebUrls.MUSIC_LIST + "/cid/306/id/3"));
		intent = next();
		assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("306", intent.getStringExtra("cat_id"));

		// A link ending in /action/waizhan goes to an outside viewer, with that suffix cut off the
		// data URL.
		assertTrue(tap("http://www.outer.example/book/1/action/waizhan"));
		intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.outer.example/book/1", intent.getDataString());

		// ACTION_BUY_VIP opens UserStateActivity instead of the page.
		assertTrue(tap(WebUrls.ACTION_BUY_VIP));
		assertEquals(UserStateActivity.class.getName(), next().getComponent().getClassName());

		// While logged out, a plain site list page is left to the web view and starts nothing.
		assertFalse(tap(WebHost + "/category/category/list/cid/307"));
		assertNull(next());
	}

	@Test
	public void loggedInSiteLinkWithoutKeyIsReloadedWithIt() {
		// Logged in with key k1, a site link without the key is consumed and reloaded with
		// /uniquekey/k1 appended.
		logIn("k1");
		open(START);
		String page = WebHost + "/category/category/list/cid/307";
		assertTrue(tap(page));
		assertEquals(page + "/uniquekey/k1", web().getLastLoadedUrl());

		// A link that already has the key, or one off the site, is not rewritten and is loaded by
		// the web view as it stands.
		assertFalse(tap(page + "/uniquekey/k1"));
		assertFalse(tap("http://www.outer.example/a"));
		assertNull(next());
	}

	@Test
	public void loginPageAsksThenOpensLoginAndReloadsAfterIt() {
		open(START);
		// ANDROID_LOGIN is consumed and asks through a dialog first. Its right-hand button starts
		// WXEntryActivity for a result with request code 12305.
		assertTrue(tap(WebUrls.ANDROID_LOGIN));
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
		assertEquals("该操作需要登录", ((TextView) dialog).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(12305, login.requestCode);

		// The key is stored before the result is delivered, so the reload after RESULT_OK picks it
		// up: START plus /uniquekey/k2.
		logIn("k2");
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(START + "/uniquekey/k2", web().getLastLoadedUrl());
	}

	@Test
	public void backWalksThePageHistory() {
		logIn("k3");
		open(START);
		String page = WebHost + "/category/category/list/cid/307";
		// History is START, then the page, then its keyed copy. A single back click is expected to
		// end on START, two entries down, so the unkeyed copy is skipped rather than shown again.
		web().pushEntryToHistory(START);
		web().pushEntryToHistory(page);
		web().pushEntryToHistory(page + "/uniquekey/k3");
		activity.findViewById(R.id.ib_back).performClick();
		assertEquals(START, webview.getUrl());

		// With the order page on top, the back key leaves history alone. It starts MainActivity
		// with whichpage 12303 and finishes the screen.
		web().pushEntryToHistory(WebUrls.MY_ORDER + "/uniquekey/k3");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = next();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12303, intent.getIntExtra("whichpage", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void titleShowsThePageTitle() {
		logIn("k4");
		open(START);
		TextView title = (TextView) activity.findViewById(R.id.tv_title);
		// A received title is copied into the title view. The second title is expected to be
		// replaced by an empty string instead.
		web().getWebChromeClient().onReceivedTitle(webview, "论语精读");
		assertEquals("论语精读", title.getText().toString());
		web().getWebChromeClient().onReceivedTitle(webview, "找不到网页");
		assertEquals("", title.getText().toString());
	}

	@Test
	public void errorViewRefreshReloadsThePage() {
		open(START);
		// A load error brings up the error view's refresh button. Clicking it reloads exactly once
		// and hides the button again.
		web().getWebViewClient().onReceivedError(webview, -2, "net::ERR_CONNECTION_REFUSED", START);
		View refresh = activity.findViewById(R.id.btn_refresh);
		assertTrue(refresh.isShown());
		refresh.performClick();
		assertEquals(1, web().getReloadInvocations());
		assertFalse(refresh.isShown());
	}

	@Test
	public void volumeKeysAndDownloadLinksGoToTheSystem() {
		open(START);
		// Volume keys return false, so the system handles them.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		String file = WebHost + "/uploadfile/book.pdf";
		// A download start is expected to hand the file URL to an outside activity, started
		// through the application context.
		web().getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 1);
		assertEquals(file, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}

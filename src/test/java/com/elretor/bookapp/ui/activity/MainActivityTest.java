/*
 * Exercises MainActivity's four bottom tabs, its back-to-exit handling, and how each tab's web
 * view client sends links to other screens. setUp clears preferences and calls AppManager's
 * AppExit so state from another test does not carry over. registeredKey signs up a phone number
 * with the local SiteServer through plain URL requests and reads back the user's uniquekey, which
 * the first test stores to check that each tab's URL carries it. The link helper calls
 * shouldOverrideUrlLoading directly, as the web view would on a navigation, and reads which
 * activity was started.
 */
package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.server.SiteServer;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set at the start of each test, before the tab and link helpers read it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		SharedPeferencesUtils.clear();
		// Resets the shared AppManager through AppExit so every test starts from the same app
		// state.
		AppManager.getInstance().AppExit();
	}

	/**
	 * Clicks a tab button, drains the main looper so the switch completes, asserts that the tab's
	 * pull-to-refresh page is on screen, and returns its inner WebView.
	 */
	private WebView tab(int button, int page) {
		main.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		PullToRefreshWebView pull = main.findViewById(page);
		assertTrue(pull.isShown());
		return pull.getRefreshableView();
	}

	/** Hands a link to the tab's web view client as the web view does; returns the screen the app opens. */
	private Intent link(WebView webView, String url) {
		// The returned boolean is ignored here; the result is read from the next started activity,
		// which is null when the link stays in place.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		return shadowOf(main).getNextStartedActivity();
	}

	private static String registeredKey(String phone) throws Exception {
		SiteServer site = Site.server();
		// Signs up only when the site doesn't know the phone yet, so repeated calls reuse the
		// account: request a code, then register with the code the site issued last.
		if (site.user(phone) == null) {
			// openStream sends the GET request; closing it at once drops the body, since only the
			// effect on the site matters.
			new URL(WebUrls.getCode + "?type=register&mobile=" + phone).openStream().close();
			new URL(WebUrls.register + "?password=123456&nickname=reader&mobile=" + phone + "&code="
					+ site.lastCode(phone)).openStream().close();
		}
		// The key the site assigned, which the tabs append to their URLs after /uniquekey/.
		return site.user(phone).get("uniquekey");
	}

	@Test
	public void fourTabsShowTheirPagesWithTheUsersKey() throws Exception {
		String key = registeredKey("13906060601");
		// Marking the user as logged in with that key before the activity opens makes each web
		// tab's URL end in /uniquekey/ plus the key.
		SharedPeferencesUtils.saveBoolean("isLogined", true);
		SharedPeferencesUtils.saveString("unique_key", key);
		main = LaunchTest.open(MainActivity.class, new Intent());

		WebView home = tab(R.id.rb_home, R.id.webview_main);
		assertEquals(WebUrls.Home_Url + "/uniquekey/" + key, shadowOf(home).getLastLoadedUrl());
		WebView hidden = tab(R.id.rb_hiddle, R.id.webview_hiddle);
		assertEquals(WebUrls.Hiddle_Url + "/uniquekey/" + key, shadowOf(hidden).getLastLoadedUrl());
		// Only the selected tab's page is shown, so switching tabs hides the previous one.
		assertFalse(home.isShown());
		WebView ke = tab(R.id.rb_ke, R.id.webview_ke);
		assertEquals(WebUrls.YX_KECHENG + "/uniquekey/" + key, shadowOf(ke).getLastLoadedUrl());
		// The my tab is not a web page: its name text shows and both web tabs are hidden.
		main.findViewById(R.id.rb_my).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.tv_name).isShown());
		assertFalse(ke.isShown() || hidden.isShown());
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() throws Exception {
		// Opening a WebActivity first gives a second activity that leaving the app must finish
		// too.
		WebActivity below = LaunchTest.open(WebActivity.class, new Intent().putExtra("actionurl", WebUrls.HELP));
		main = LaunchTest.open(MainActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first back press only shows the toast.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The two sleeps use real time: a press 1.2 s after the last does not exit, while one 0.1
		// s later does.
		Thread.sleep(1200);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		Thread.sleep(100);
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		// Leaving the app also finishes the WebActivity opened beneath it.
		assertTrue(below.isFinishing());
	}

	@Test
	public void homeLinksOpenVideoOrWebScreens() {
		main = LaunchTest.open(MainActivity.class, new Intent());
		WebView home = tab(R.id.rb_home, R.id.webview_main);
		// A content URL whose action segment is video opens VideoActivity, passing the URL as
		// actionurl.
		String video = WebUrls.WebHost + "/content/index/type/2/action/video/id/1";
		Intent opened = link(home, video);
		assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(video, opened.getStringExtra("actionurl"));

		// Other site URLs open WebActivity with the URL and whichpage 12301.
		opened = link(home, WebUrls.Hiddle_Url);
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(WebUrls.Hiddle_Url, opened.getStringExtra("actionurl"));
		assertEquals(12301, opened.getIntExtra("whichpage", 0));
	}

	@Test
	public void hiddenAndKeLinksOpenAudioSearchOrWebScreens() {
		main = LaunchTest.open(MainActivity.class, new Intent());
		// Each row holds a tab button, its page and that tab's search button; both tabs must route
		// links the same way and differ only in the search tag.
		int[][] tabs = { { R.id.rb_hiddle, R.id.webview_hiddle, R.id.ib_search }, { R.id.rb_ke, R.id.webview_ke, R.id.ib_search_ke } };
		for (int i = 0; i < tabs.length; i++) {
			WebView page = tab(tabs[i][0], tabs[i][1]);
			// A music list link opens MusicListActivity with the cid segment, 311, passed as
			// cat_id.
			Intent opened = link(page, WebUrls.MUSIC_LIST + "/cid/311/id/3");
			assertEquals(MusicListActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("311", opened.getStringExtra("cat_id"));

			opened = link(page, WebUrls.HELP);
			assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(WebUrls.HELP, opened.getStringExtra("actionurl"));

			main.findViewById(tabs[i][2]).performClick();
			opened = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
			// The search tag is the tab's 1-based position in this array: "1" for the rb_hiddle
			// tab and "2" for the rb_ke tab.
			assertEquals(String.valueOf(i + 1), opened.getStringExtra("search_tag"));
		}
	}

	@Test
	public void keTabLoadsItsOwnPageInPlaceAndOpensLessonPages() {
		main = LaunchTest.open(MainActivity.class, new Intent());
		WebView ke = tab(R.id.rb_ke, R.id.webview_ke);
		// The tab's own course URL returns false, so it loads in place and no screen starts; the
		// TINGKE URL instead opens WebActivity.
		assertFalse(shadowOf(ke).getWebViewClient().shouldOverrideUrlLoading(ke, WebUrls.YX_KECHENG));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(WebActivity.class.getName(), link(ke, WebUrls.TINGKE).getComponent().getClassName());
	}
}

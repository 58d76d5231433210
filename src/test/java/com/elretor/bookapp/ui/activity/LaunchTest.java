/*
 * Covers app start. SplashActivity waits two seconds of main-looper time and then opens the page
 * guide on a first run, or MainActivity once a version string is saved. setUp clears stored
 * preferences, so the first-run path is the default and laterRunOpensHomeTab saves the version
 * itself. The open and splash helpers advance Robolectric's main looper by hand, so delayed posts
 * run only when these calls step it.
 */
package com.elretor.bookapp.ui.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elretor.bookapp.AppStart;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		// Wipes saved preferences so a version saved by one test can't turn another test into a
		// later run.
		SharedPeferencesUtils.clear();
	}

	/**
	 * Builds the activity through setup, then runs the main looper's pending tasks so work posted
	 * during setup has finished before any assertion; MainActivityTest uses this helper as well.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Lets the splash's 2 s pass and returns the screen it opens. */
	private static Intent splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After one second nothing may have started, so the delay must exceed one second; the
		// second call reaches two seconds.
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunSavesVersionAndGuidesToMyTab() {
		// With preferences empty this is a first run: the guide opens and the current version is
		// saved.
		Intent guide = splash();
		assertEquals(UserGuideActivity2.class.getName(), guide.getComponent().getClassName());
		assertEquals("2.1.0", SharedPeferencesUtils.getString("version", ""));

		// the user swipes through the pages (one dot each) and past the last one
		UserGuideActivity2 pages = open(UserGuideActivity2.class, guide);
		// The dot group holds one child per page, so three pages here.
		assertEquals(3, ((LinearLayout) pages.findViewById(R.id.app_user_guide_ll_group)).getChildCount());
		ViewPager pager = pages.findViewById(R.id.app_view_pager);
		// Each swipe moves one page; after the first, the pager sits on page 1 and nothing has
		// started.
		AppStart.swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertNull(shadowOf(pages).getNextStartedActivity());
		// Two more swipes pass the last page, which starts MainActivity with whichpage 12306 and
		// finishes the guide.
		AppStart.swipeLeft(pager);
		AppStart.swipeLeft(pager);
		Intent main = shadowOf(pages).getNextStartedActivity();
		assertEquals(12306, main.getIntExtra("whichpage", 0));
		assertTrue(pages.isFinishing());

		// Back on the guide goes the same way
		pages = open(UserGuideActivity2.class, guide);
		// Back on the guide sends the same whichpage extra as leaving from its last page.
		pages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(12306, shadowOf(pages).getNextStartedActivity().getIntExtra("whichpage", 0));

		// Opening the main screen with that intent shows the extra's effect: the my tab is checked
		// and its login button is visible.
		MainActivity home = open(MainActivity.class, main);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_my)).isChecked());
		assertTrue(home.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void laterRunOpensHomeTab() {
		// A saved version equal to the app's marks a later run, so the splash goes straight to
		// MainActivity.
		SharedPeferencesUtils.saveString("version", "2.1.0");
		Intent main = splash();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity home = open(MainActivity.class, main);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_home)).isChecked());
		PullToRefreshWebView page = home.findViewById(R.id.webview_main);
		assertTrue(page.isShown());
		// No one is logged in here, so the home page loads Home_Url with no key appended, unlike
		// in MainActivityTest.
		assertEquals(WebUrls.Home_Url, shadowOf(page.getRefreshableView()).getLastLoadedUrl());
	}

	@Test
	public void userGuideOpensMainFromItsLastPage() {
		// This guide has two pages, so one swipe reaches the last page, which starts MainActivity
		// with whichpage 12301 and finishes the guide.
		UserGuideActivity guide = open(UserGuideActivity.class, new Intent());
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// A width above zero shows that setup laid out the indicator.
		assertTrue(guide.findViewById(R.id.indicator).getWidth() > 0);
		AppStart.swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(12301, main.getIntExtra("whichpage", 0));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void splashClosesWhenItOpensTheGuide() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the full two seconds at once shows that the splash finishes itself when it
		// starts the guide.
		ShadowLooper.idleMainLooper(2, SECONDS);
		assertEquals(UserGuideActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}

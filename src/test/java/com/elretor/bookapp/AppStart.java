package com.elretor.bookapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

/**
 * The start run (README: mvn -q test -Dtest=AppStart). Robolectric is the host: it plays the device's part only.
 * It starts the site stand-in, launches the manifest's launcher activity under the application class, lets the
 * splash time pass, follows each screen the app opens, swipes through the first-run guide as a user would, and
 * prints each screen and the URL its web view loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Site.server();
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Site stand-in on " + System.getProperty("bookapp.host") + ", application "
				+ app.getClass().getSimpleName());
		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper(2, SECONDS); // the splash time
		screen = follow(screen);
		ViewPager guide = screen.findViewById(R.id.app_view_pager);
		if (guide != null) { // first run: the user swipes through the guide and past its last page
			for (int i = 0; i < guide.getAdapter().getCount(); i++) {
				swipeLeft(guide);
			}
			screen = follow(screen);
		}
		RadioButton home = screen.findViewById(R.id.rb_home);
		if (home != null && !home.isChecked()) {
			System.out.println("  the user taps " + home.getText());
			home.performClick();
			ShadowLooper.idleMainLooper();
			show(screen);
		}
	}

	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			System.out.println("  (" + from.getClass().getSimpleName() + " opened no screen)");
			return from;
		}
		return open(next);
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		show(screen);
		return screen;
	}

	private static void show(Activity screen) {
		String line = "→ " + screen.getClass().getSimpleName();
		RadioGroup tabs = screen.findViewById(R.id.main_radio);
		if (tabs != null && tabs.getCheckedRadioButtonId() != View.NO_ID) {
			line += " (tab " + ((RadioButton) screen.findViewById(tabs.getCheckedRadioButtonId())).getText() + ")";
		}
		System.out.println(line);
		printUrls(screen.getWindow().getDecorView());
	}

	private static void printUrls(View view) {
		if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			System.out.println("    web view loads " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printUrls(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** A finger drawn from right to left across the pager, as on the device. */
	public static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float x = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			ShadowLooper.idleMainLooper(10, MILLISECONDS);
			x -= view.getWidth() * 0.1f;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, SECONDS);
	}
}

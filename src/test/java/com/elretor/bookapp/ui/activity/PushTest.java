/*
 * Taps UMeng push notifications through the app's notification click handler and checks where the
 * pushed url ends up, depending on which screens are open. With no screen open, MainActivity is
 * started with the url and then opens it itself. With a screen open, a confirm dialog comes first;
 * a url with action=outer then goes to the browser, a site page to WebActivity, or into a
 * WebActivity that is already open. It also checks that PushActivity shows the page with
 * pull-to-refresh turned off.
 */
package com.elretor.bookapp.ui.activity;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * A site category page, used as the pushed url that stays inside the app.
	 */
	private static final String PAGE = WebUrls.WebHost + "/category/category/list/cid/326";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Before each test the stored values are cleared and AppExit is called, so that no earlier
	 * screen counts as open.
	 */
	@Before
	public void setUp() {
		SharedPeferencesUtils.clear();
		AppManager.getInstance().AppExit();
	}

	/** The user taps a pushed notification: UMeng hands the message to the app's click handler. */
	private void tapPush(String url) {
		UMessage message = new UMessage();
		message.url = url;
		// Runs the click handler the app registered with PushAgent, then drains the main looper so
		// the started intent or the dialog is there to check.
		PushAgent.getInstance(app).getNotificationClickHandler().openUrl(app, message);
		ShadowLooper.idleMainLooper();
	}

	/** The "确定打开推送消息" dialog is shown; the user taps 确定. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定打开推送消息", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		// btn_right is the confirm button of the dialog.
		dialog.findViewById(R.id.btn_right).performClick();
	}

	@Test
	public void pushWithNoScreenOpensMainThenTheHomeTabOpensIt() {
		tapPush(PAGE);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(PAGE, main.getStringExtra("push_url"));

		Activity screen = LaunchTest.open(MainActivity.class, main);
		// MainActivity waits a while before it opens the pushed url, so the looper is moved 200 ms
		// forward.
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(PAGE, web.getStringExtra("actionurl"));
	}

	@Test
	public void pushWithAScreenOpenAsksThenOpensIt() {
		Activity main = LaunchTest.open(MainActivity.class, new Intent());
		String outer = "http://news.example/a?action=outer";
		tapPush(outer);
		confirm();
		// A url carrying action=outer leaves the app through ACTION_VIEW.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outer, browser.getDataString());

		tapPush(PAGE);
		confirm();
		// A site page is started from the application context, not from MainActivity.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(PAGE, web.getStringExtra("actionurl"));

		// that WebActivity is now open: the next push loads in it
		WebActivity open = LaunchTest.open(WebActivity.class, web);
		// Lets the WebActivity settle before the next push arrives.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		tapPush(WebUrls.HELP);
		confirm();
		assertEquals(WebUrls.HELP, shadowOf((WebView) open.findViewById(R.id.webview)).getLastLoadedUrl());
		// Nothing new is started; the url went into the open WebView.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pushActivityShowsThePageWithPullingOff() {
		PushActivity push = LaunchTest.open(PushActivity.class, new Intent().putExtra("push_url", PAGE));
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		PullToRefreshWebView pull = push.findViewById(R.id.webview);
		// Pull-down refresh is turned off for pushed pages.
		assertFalse(pull.canPullDownToRefresh);
		WebView page = pull.getRefreshableView();
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
		// a link loads in place
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebUrls.HELP));
		assertNull(shadowOf(push).getNextStartedActivity());
	}
}

package com.elretor.bookapp;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elretor.bookapp.engine.ThreadPoolTool;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: plays the web view's part on the app's web screens. */
public final class SitePages {

	private SitePages() {
	}

	/** Hands the page start and finish to the web view's client, as the web view does, and waits for the page's read. */
	public static void finish(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		read(() -> client.onPageFinished(web, url));
	}

	/** Runs start, which hands one read to ParseHtmlHelper's pool, and waits until it is done and its answers posted. */
	public static void read(Runnable start) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolTool.commonTheadPool;
		long done = pool.getCompletedTaskCount();
		start.run();
		Site.until(() -> pool.getCompletedTaskCount() > done);
		ShadowLooper.idleMainLooper();
	}
}

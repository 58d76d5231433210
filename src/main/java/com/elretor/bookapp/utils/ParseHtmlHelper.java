/*
 * Fetches web pages and extracts their title, share fields and video URL, reporting them through
 * ParseHtmlListener. The three parse methods run on ThreadPoolTool.commonTheadPool, so listener
 * callbacks arrive on a pool thread, not the main thread. getHtmlString sends the WebView cookies
 * stored for the URL and decodes the body as UTF-8. The share and video values are read from the
 * value attribute of elements with fixed ids.
 */
package com.elretor.bookapp.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elretor.bookapp.engine.ThreadPoolTool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ParseHtmlHelper {

	public static final String ENCODEING = "UTF-8";
	/**
	 * These are element ids, looked up with the "#" selector. When no element matches, jsoup's
	 * val() gives an empty string, not null.
	 */
	private static final String SHARE_TITLE = "title_share";
	private static final String SHARE_IMAGE = "image_share";
	private static final String SHARE_CONTENT = "content_share";
	private static final String SHARE_URL = "url_share";
	private static final String VIDEO_URL = "video_view";
	private ParseHtmlListener parseHtmlListener;

	public interface ParseHtmlListener {

		void onShare(String shareTitle, String shareImage, String shareContent,
				String shareUrl);

		void onTitle(String title);

		void onVideo(String videoUrl);

	}

	public ParseHtmlHelper(ParseHtmlListener parseHtmlListener) {
		this.parseHtmlListener = parseHtmlListener;
	}

	/**
	 * Returns an empty string on any failure, such as a malformed URL or an I/O error. The body is
	 * read one byte at a time into a buffer that starts at 500 bytes and grows as needed.
	 */
	public String getHtmlString(String urlstr) {
		String result = "";
		try {
			URL url = new URL(urlstr);
			URLConnection ucon = url.openConnection();
			// Taken from the WebView CookieManager, so this request carries the same session as
			// pages shown in the app's WebViews.
			String cookie = getCookie(urlstr);
			if (!TextUtils.isEmpty(cookie)) {
				ucon.setRequestProperty("Cookie", cookie);
			}
			InputStream instr = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(instr);
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append(current);
				}
			} finally {
				bis.close();
			}
			// The whole body is decoded at once, after all bytes are in, so a multi-byte UTF-8
			// character is never split across reads.
			result = EncodingUtils.getString(baf.toByteArray(), ENCODEING);

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fetches the page with Jsoup.connect itself, so, unlike the other parse methods, it sends no
	 * WebView cookies. On an IOException, onTitle is never called.
	 */
	public void parseHtmlTitle(final String url) {
		ThreadPoolTool.commonTheadPool.submit(new Runnable() {

			@Override
			public void run() {
				Document document;
				try {
					document = Jsoup.connect(url).get();
					String title = document.title();
					if (parseHtmlListener != null) {
						parseHtmlListener.onTitle(title);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void parseHtmlAll(final String url) {
		ThreadPoolTool.commonTheadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// A failed fetch yields an empty string here, and parsing it gives an empty
					// document, so onShare is still called, with empty values.
					String htmlStr = getHtmlString(url);
					Document document = Jsoup.parse(htmlStr);
					String shareTitle = document.body()
							.select("#" + SHARE_TITLE).val();
					String shareImage = document.body()
							.select("#" + SHARE_IMAGE).val();
					String shareContent = document.body()
							.select("#" + SHARE_CONTENT).val();
					String shareUrl = document.body().select("#" + SHARE_URL)
							.val();
					String videoUrl = document.body()
							.select("#" + VIDEO_URL).val();
					if (parseHtmlListener != null) {
						parseHtmlListener.onShare(shareTitle, shareImage,
								shareContent, shareUrl);
						// onVideo follows onShare and fires only when the page holds a non-empty
						// video value.
						if (!TextUtils.isEmpty(videoUrl)) {
							parseHtmlListener.onVideo(videoUrl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same as parseHtmlAll without the video lookup; only onShare is reported.
	 */
	public void parseHtmlShare(final String url) {
		ThreadPoolTool.commonTheadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					String htmlStr = getHtmlString(url);
					Document document = Jsoup.parse(htmlStr);
					String shareTitle = document.body()
							.select("#" + SHARE_TITLE).val();
					String shareImage = document.body()
							.select("#" + SHARE_IMAGE).val();
					String shareContent = document.body()
							.select("#" + SHARE_CONTENT).val();
					String shareUrl = document.body().select("#" + SHARE_URL)
							.val();
					if (parseHtmlListener != null) {
						parseHtmlListener.onShare(shareTitle, shareImage,
								shareContent, shareUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A null or empty url gives an empty string without touching CookieManager. A URL with no
	 * stored cookies can return null, which getHtmlString's isEmpty check also skips.
	 */
	private String getCookie(String url) {
		String cookie;
		if (TextUtils.isEmpty(url)) {
			cookie = "";
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			cookie = cookieManager.getCookie(url);
		}
		return cookie;
	}

}

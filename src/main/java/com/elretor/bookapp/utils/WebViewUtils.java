/*
 * Adds the signed-in user's key to site URLs, sorts URLs by the site paths in WebUrls, and reads a
 * WebView's back/forward history. Every history read takes a fresh copyBackForwardList snapshot,
 * and getItem picks entries relative to the current one. Only removeAllCookie changes state.
 */
package com.elretor.bookapp.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.elretor.bookapp.common.WebUrls;

/**
 * 网页地址与浏览历史的工具
 */
public class WebViewUtils {

	private static final String UNIQUEKEY = "uniquekey";

	/**
	 * 已登录时给本站地址加上用户标识"/uniquekey/<key>"（加在"?"、"#"之前）；
	 * 未登录、非本站地址或已带uniquekey时原样返回
	 */
	public static String switchUrl(String url) {
		String key = PromptManager.getUserUniquekey();
		// The host check is case-insensitive and covers only the start of the URL. Any URL already
		// containing "uniquekey" anywhere is returned unchanged.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || url.contains(UNIQUEKEY)
				|| !url.regionMatches(true, 0, WebUrls.WebHost, 0, WebUrls.WebHost.length())) {
			return url;
		}
		int end = url.length();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		// The key is inserted before whichever of ? or # comes first. For example, WebHost +
		// "/book?x=1" with key K becomes WebHost + "/book/uniquekey/K?x=1".
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		String path = url.substring(0, end);
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path + UNIQUEKEY + "/" + key + url.substring(end);
	}

	/**
	 * 当前页面地址，没有时返回""
	 */
	public static String getCurrentUrl(WebView webView) {
		String url = webView.getUrl();
		return url == null ? "" : url;
	}

	/**
	 * 是否是我的订单页（返回时回到"我的"）
	 */
	public static boolean isOrder(String url) {
		// Both sides are lower-cased, so the match ignores case. pathOf cuts WebHost's length off
		// the front of MY_ORDER, so MY_ORDER must begin with WebHost.
		return url != null && url.toLowerCase().contains(pathOf(WebUrls.MY_ORDER));
	}

	/**
	 * 是否是带分享内容的页面（地址含"act/share"）
	 */
	public static boolean showShare(String url) {
		// ACTION_SHARE is compared as it stands against the lower-cased URL, so it only matches if
		// it is itself lower-case.
		return url != null && url.toLowerCase().contains(WebUrls.ACTION_SHARE);
	}

	/**
	 * 是否是会员购买（支付）页
	 */
	public static boolean isToPay(String url) {
		return url != null && url.toLowerCase().contains(pathOf(WebUrls.PAY));
	}

	/**
	 * 地址中"/cid/"后的分类id，没有时返回""
	 */
	public static String getCid(String url) {
		if (url == null || !url.contains("/cid/")) {
			return "";
		}
		// The +5 skips the five characters of "/cid/" at its first occurrence. Cutting at each of
		// /, ? and # keeps the text before the earliest of them, so ".../cid/12/p/3?x" gives "12".
		String cid = url.substring(url.indexOf("/cid/") + 5);
		for (char c : new char[]{'/', '?', '#'}) {
			int i = cid.indexOf(c);
			if (i >= 0) {
				cid = cid.substring(0, i);
			}
		}
		return cid;
	}

	/**
	 * 历史中上一页的地址，没有时返回""
	 */
	public static String getLastSecondUrl(WebView webView) {
		WebHistoryItem item = getItem(webView, -1);
		return item == null || item.getUrl() == null ? "" : item.getUrl();
	}

	/**
	 * 当前页在历史中的位置
	 */
	public static int getCurrentIndex(WebView webView) {
		return webView.copyBackForwardList().getCurrentIndex();
	}

	/**
	 * 返回到的上一页的标题，没有时返回""
	 */
	public static String getBackTitle(WebView webView) {
		WebHistoryItem item = getItem(webView, -1);
		return item == null || item.getTitle() == null ? "" : item.getTitle();
	}

	/**
	 * 历史中第一页的地址，没有时返回""
	 */
	public static String getFirstUrl(WebView webView) {
		WebBackForwardList list = webView.copyBackForwardList();
		// The size is 0 before any page has loaded. Index 0 is the oldest entry, not necessarily
		// the current page.
		if (list.getSize() == 0 || list.getItemAtIndex(0).getUrl() == null) {
			return "";
		}
		return list.getItemAtIndex(0).getUrl();
	}

	/**
	 * 清除所有Cookie（退出登录时）
	 */
	public static void removeAllCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		// A null callback means no completion notice. flush writes the emptied cookie store to
		// persistent storage at once.
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	// 相对当前页offset处的历史项
	private static WebHistoryItem getItem(WebView webView, int offset) {
		WebBackForwardList list = webView.copyBackForwardList();
		// An offset of -1 gives the previous entry. On the first entry the index is -1, so null is
		// returned and callers fall back to "".
		int index = list.getCurrentIndex() + offset;
		if (index < 0 || index >= list.getSize()) {
			return null;
		}
		return list.getItemAtIndex(index);
	}

	// 本站地址的路径部分（小写），如"/user/user/order"
	private static String pathOf(String siteUrl) {
		return siteUrl.substring(WebUrls.WebHost.length()).toLowerCase();
	}
}

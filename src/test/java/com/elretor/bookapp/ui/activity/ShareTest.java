package com.elretor.bookapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.elretor.bookapp.SitePages;
import com.elretor.bookapp.R;
import com.elretor.bookapp.Site;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.ui.dialog.ShareDialog;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * External storage is mounted because share thumbnails are written there.
	 */
	@Before
	public void setUp() {
		Site.server();
		SharedPeferencesUtils.clear();
		// Clears the captures a previous test may have left.
		QQShare.lastShare = null;
		WXAPIFactory.lastShare = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where the share thumbnails go
	}

	@Test
	public void sharesWebPageFieldsToEachTarget() {
		String url = WebUrls.WebHost + "/category/category/list/cid/305/act/share";
		WebActivity a = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("actionurl", url)).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		WebView web = a.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Finishes the page load so that its share fields are there before the dialog opens.
		SitePages.finish(web, url);

		ShareDialog dialog = openShare(a);
		pick(dialog, 1); // QQ
		Bundle qq = QQShare.lastShare;
		assertEquals("听书", qq.getString("title"));
		assertEquals("晨光读书会 · 听书", qq.getString("summary"));
		assertEquals(url, qq.getString("targetUrl"));
		assertEquals(WebUrls.WebHost + "/uploadfile/img/2.png", qq.getString("imageUrl"));
		assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		pick(openShare(a), 2); // WeChat friend, thumbnail from the page's image
		SendMessageToWX.Req wx = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals("听书", wx.message.title);
		assertEquals("晨光读书会 · 听书", wx.message.description);
		assertEquals(url, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		// The thumbnail comes from the page image, scaled to 100 pixels wide.
		assertEquals(100, thumb(wx).getWidth());

		pick(openShare(a), 0); // Weibo
		assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());

		// Marks every network as disconnected, so the next WeChat share stops with a toast before
		// anything is sent.
		for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		pick(openShare(a), 3);
		ShadowLooper.idleMainLooper();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastShare);
	}

	@Test
	public void sharesVideoPageToMomentsWithFallbacksBeforeItsFieldsAreRead() {
		String url = WebUrls.WebHost + "/content/index/type/2/action/video/id/2/act/share";
		// Registers a 60000 ms length for the page's video, so the player can prepare it in the
		// test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WebUrls.WebHost + "/uploadfile/video/2.mp4"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class,
				new Intent(app, VideoActivity.class).putExtra("actionurl", url)).setup().get();
		WebView web = a.findViewById(R.id.webvew);

		// Sharing before the page finishes uses the fallbacks, and position 3 shares to the
		// Moments timeline.
		pick(openShare(a), 3); // no fields yet: app icon, "读书会"
		SendMessageToWX.Req wx = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
		assertEquals("", wx.message.title);
		assertEquals("读书会", wx.message.description);
		assertEquals("", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		// The fallback thumbnail is the launcher icon, compared by decoded width.
		assertEquals(BitmapFactory.decodeResource(a.getResources(), R.mipmap.ic_launcher).getWidth(), thumb(wx).getWidth());

		SitePages.finish(web, url);
		pick(openShare(a), 3);
		wx = sentToWeChat();
		assertEquals("名家谈阅读", wx.message.title);
		assertEquals("晨光读书会 · 名家谈阅读", wx.message.description);
		assertEquals(url, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals(100, thumb(wx).getWidth());
	}

	/**
	 * Fails if the share button is hidden, then returns the dialog its click opened.
	 */
	private static ShareDialog openShare(Activity a) {
		View share = a.findViewById(R.id.ib_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(ShareDialog dialog, int position) {
		GridView gv = dialog.findViewById(R.id.gv);
		// Clicks the grid item with the adapter's own view at that position, passing the position
		// as the id.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	/**
	 * Waits for the share to arrive and then clears the field, so the next call waits for a new
	 * request and not the old one.
	 */
	private static SendMessageToWX.Req sentToWeChat() {
		Site.until(() -> WXAPIFactory.lastShare != null);
		SendMessageToWX.Req req = WXAPIFactory.lastShare;
		WXAPIFactory.lastShare = null;
		return req;
	}

	private static Bitmap thumb(SendMessageToWX.Req req) {
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
	}
}

/*
 * Shows a pushed web page by loading the launching intent's "push_url" into a pull-to-refresh web
 * view with pull-down turned off. initData registers the web view callbacks and passes this
 * activity to both clients as their error callback, and processLogic posts the load through a
 * handler 100 ms later. Page start and finish events show and hide a loading stub, and an error
 * stub, inflated on first use, offers a refresh button that reloads while the network is up. File
 * chooser results from the camera or the album go to whichever static upload callback is waiting,
 * and that callback is then cleared.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.FileChooserDialog;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PhotoUtils;
import com.elretor.bookapp.utils.PicUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.widget.MyWebView;
import com.elretor.bookapp.widget.refresh.PullToRefreshBase;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

/** 处理推送消息 */
public class PushActivity extends BaseActivity implements View.OnClickListener,
		IWebViewError {

	private static final String TAG = "WebActivity";

	private MyWebView webview;
	private PullToRefreshWebView pullToRefreshWebView;
	private Intent mIntent;
	private ViewStub vs_error;
	private ViewStub vs_loading;
	private Button btn_refresh;
	private TextView title;
	private String pushUrl;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_push;
	}

	@Override
	protected void init() {
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		// Turns off pull-down refresh for this screen.
		pullToRefreshWebView.canPullDownToRefresh = false;
		webview = pullToRefreshWebView.getRefreshableView();

		title = (TextView) findViewById(R.id.tv_title);
		title.setTypeface(FontUtils.getTypeface(this));
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		mIntent = getIntent();
		pushUrl = mIntent.getStringExtra("push_url");
		// Registers the WVCallBack and hands this activity to both clients, with itself as the
		// IWebViewError callback.
		webview.setCallBack(new WebWVCallBack());
		webview.myChromeClient.setActivity(this);
		webview.myWebViewClient.setActivity(this);
		webview.myWebViewClient.setErrorCallBack(this);
	}

	@Override
	protected void processLogic() {

		// Loads the URL through a message sent 100 ms later rather than directly; the handler
		// below performs the load.
		handler.sendEmptyMessageDelayed(0, 100);

		// Consuming long presses stops the web view's default long-press handling, such as text
		// selection.
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * Any message, including the delayed one from processLogic, loads pushUrl.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			webview.loadUrl(pushUrl);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			refresh();
			break;

		default:
			break;
		}
	}

	/**
	 * When offline, only a toast shows and the error page stays; otherwise the page reloads and
	 * the loading stub replaces the error page.
	 */
	private void refresh() {
		if (!PromptManager.isNetworkAvailable(this)) {
			showToastShort("网络未连接");
		} else {
			webview.reload();
			showLoading();
			dismissErrorPage();
		}
	}

	/** 隐藏错误页面 */
	private void dismissErrorPage() {
		if (vs_error != null) {
			vs_error.setVisibility(View.GONE);
		}
	}

	/** 显示错误页面 */
	public void showErrorPage() {
		// The first call inflates the stub and wires its refresh button; later calls only make it
		// visible again, because a ViewStub can be inflated only once.
		if (vs_error == null) {
			vs_error = (ViewStub) findViewById(R.id.vs_error);
			vs_error.inflate();
			btn_refresh = (Button) findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		} else {
			vs_error.setVisibility(View.VISIBLE);
		}
	}

	private class WebWVCallBack implements MyWebView.WVCallBack {

		@Override
		public boolean onLoadUrl(String url) {
			return true;
		}

		@Override
		public void onGetTitle(String mTitle) {
			setTitle(mTitle);
		}

		@Override
		public void hideTitel(boolean hide) {
		}

		@Override
		public void onPageStarted(WebView view, String url) {
			// Shows the loading stub only while the pull view is in RESET state and the network is
			// available; a page that starts offline shows nothing.
			if (pullToRefreshWebView.getState() == PullToRefreshBase.State.RESET) {
				if (!PromptManager.isNetworkAvailable(PushActivity.this)) {
				} else {
					showLoading();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			dismissLoading();
		}

		@Override
		public void onProgress(WebView view, int newProgress) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press steps back in web history when possible and otherwise closes the
		// screen; every back key event, repeats included, returns true, so the default back
		// handling never runs as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
				pageSwitch();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		refreshFileChooser(requestCode, resultCode, data);
	}

	/**
	 * Pending web file-chooser callbacks, public and static: one takes a single Uri, the other a
	 * Uri array. refreshFileChooser answers whichever is set and clears it.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	public static ValueCallback<Uri[]> mUploadMessageAbove;

	/**
	 * Returns at once when no callback is waiting. A cancelled result, or an album result with no
	 * data, sends null to both callbacks so the page's chooser is released; a camera result sends
	 * the Uri held by PhotoUtils, and an album result sends the picked Uri, preferring the
	 * single-Uri callback when both are set.
	 */
	private void refreshFileChooser(int requestCode, int resultCode, Intent data) {
		try {
			if (null == mUploadMessage && null == mUploadMessageAbove)
				return;
			if (resultCode != RESULT_OK || data == null && requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM) { // RESULT_OK = -1
				if (mUploadMessageAbove != null) {
					mUploadMessageAbove.onReceiveValue(null);
					mUploadMessageAbove = null;
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			} else {
				if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_PHOTO) {
					Uri uri = PhotoUtils.getInstance(this).getUri();
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(uri);
						mUploadMessage = null;
					} else if (mUploadMessageAbove != null) {
						Uri[] uris = { uri };
						mUploadMessageAbove.onReceiveValue(uris);
						mUploadMessageAbove = null;
					}
				}

				else if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM
						&& data != null) {

					Uri uri = null;

					// From Lollipop on, the returned Uri is used as is; earlier versions get the
					// album path from PicUtils and parse it into a Uri.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						uri = data.getData();
					} else {
						String path = PicUtils.getAlbumPath(this, data);
						uri = Uri.parse(path);
					}

					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(uri);
						mUploadMessage = null;
					} else if (mUploadMessageAbove != null) {
						Uri[] uris = { uri };
						mUploadMessageAbove.onReceiveValue(uris);
						mUploadMessageAbove = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 显示加载条 */
	private void showLoading() {
		// Inflates the loading stub on first use and only makes it visible after that; it also
		// hides the error page.
		if (vs_loading == null) {
			vs_loading = (ViewStub) findViewById(R.id.vs_loading);
			vs_loading.inflate();
		} else {
			vs_loading.setVisibility(View.VISIBLE);
		}

		dismissErrorPage();
	}

	/** 隐藏加载条 */
	private void dismissLoading() {
		if (vs_loading != null) {
			vs_loading.setVisibility(View.GONE);
		}
	}
}

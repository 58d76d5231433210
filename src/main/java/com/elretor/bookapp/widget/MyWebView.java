/*
 * A WebView subclass that applies the app's settings in every constructor. It installs its own
 * MyWebViewClient and MyWebChromeClient as public fields, so owners can give them an activity or
 * an error handler. setCallBack hands one WVCallBack to both clients; this is how page start,
 * finish, URL, progress and title events reach the screen that hosts the view. Downloads are not
 * handled inside the page; their URLs are passed to whichever app opens them.
 */
package com.elretor.bookapp.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;

public class MyWebView extends WebView {
  

	/**
	 * Appended to the app's internal files directory to form the WebView database path.
	 */
	public static final	String APP_CACAHE_DIRNAME = "/webcache";
	
	public static final String TAG="MyWebView";
	
	private Context context;
	public MyWebViewClient myWebViewClient;
	private WVCallBack callBack;
	private LoginCallBack loginCallback;
	private LogoutCallBack logoutCallback;

	public LoginCallBack getLoginCallback() {
		return loginCallback;
	}

	public void setLoginCallback(LoginCallBack loginCallback) {
		this.loginCallback = loginCallback;
	}

	public LogoutCallBack getLogoutCallback() {
		return logoutCallback;
	}

	public void setLogoutCallback(LogoutCallBack logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	public MyWebView(Context context) {
		super(context);
		initView(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MyWebChromeClient myChromeClient;

	private void initView(Context context) {
		this.context = context;
		// Below KitKat, image loading starts off, and MyWebViewClient.onPageFinished switches it
		// on once the first page has finished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getSettings().setLoadsImagesAutomatically(true);
		} else {
			getSettings().setLoadsImagesAutomatically(false);
		}

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings webSetting = getSettings();
		// Pins text scaling at 100 percent, so the system font size setting does not change page
		// text.
		getSettings().setTextZoom(100);//若不设置默认加载字体大小为系统大小
		webSetting.setSaveFormData(true);//是否保存表单数据
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置WebView是否支持多窗口。如果设置为true，主程序要实现onCreateWindow(WebView, boolean, boolean,
		// Message)，默认false
		webSetting.setSupportMultipleWindows(true);

		webSetting.setJavaScriptEnabled(true);// 设置JS可用

		// 允许 WebView 访问文件数据
		webSetting.setAllowFileAccess(true);
		// 设置WebView是否启用插件
		webSetting.setPluginState(WebSettings.PluginState.ON);

		// 设置WebView是否使用其内置的变焦机制，该机制集合了屏幕缩放控件作为其整体的一部分。
		webSetting.setSupportZoom(false);
		webSetting.setBuiltInZoomControls(false);

		// 设置网页的显示方式
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 缩放至屏幕宽度
		webSetting.setLoadWithOverviewMode(true);
		// 混合内容采用兼容模式（允许图片等被动内容，阻止脚本等主动内容）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webSetting.setDatabaseEnabled(true);//开启 database storage API 功能
	 
		String cacheDirPath = AppApplication.getContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		webSetting.setDatabasePath(cacheDirPath);//数据库路径
		CookieManager.getInstance().setAcceptCookie(true);//允许接受 cookies

		setDownloadListener(new MyWebViewDownLoadListener());
		myWebViewClient = new MyWebViewClient(context,this);
		setWebViewClient(myWebViewClient);

		// Both clients are created here in the constructor path, so setCallBack can be used right
		// after construction.
		myChromeClient = new MyWebChromeClient(this);
		setWebChromeClient(myChromeClient);
	}
 
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			Toast.makeText(AppApplication.getContext(), "开始下载：" + url, Toast.LENGTH_SHORT).show();

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppApplication.getContext().startActivity(intent);
		}
	}

	/**
	 * Stores the callback here and gives the same instance to both clients; a later call replaces
	 * it in all three places.
	 */
	public void setCallBack(WVCallBack callBack) {
		this.callBack = callBack;
		myWebViewClient.setCallBack(callBack);
		myChromeClient.setCallBack(callBack);
	}

	public interface WVCallBack {
		void onPageStarted(WebView view, String url);

		void onPageFinished(WebView view, String url);

		/**
		 * Called only for URLs that are neither the login nor the buy-VIP action, and only while
		 * the network is available; the client returns the negation of this value from
		 * shouldOverrideUrlLoading.
		 */
		boolean onLoadUrl(String url);

		void onProgress(WebView view, int newProgress);

		void onGetTitle(String title);
		
		void hideTitel(boolean isHide);
	}

	public interface LoginCallBack {
		void onWebLoginSuccess();

		void onWebLoginFail();
	}
	public interface LogoutCallBack {
		void onLogoutSuccess();

		void onLogoutFail(String msg);
	}

}

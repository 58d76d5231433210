/*
 * Handles navigation and load events for MyWebView. It forwards page start and finish to the
 * WVCallBack, shows an error page through IWebViewError, and sends two special URLs to native
 * screens instead of loading them. A login URL opens a confirmation dialog; confirming starts the
 * login screen and resets stored user data. The buy-VIP URL opens UserStateActivity. All other
 * URLs go to the callback while the network is up. The login dialog and the page transition
 * animations use the Activity from setActivity.
 */
package com.elretor.bookapp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.common.GlobalCache;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.activity.UserStateActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.wxapi.WXEntryActivity;

public class MyWebViewClient extends WebViewClient {
	private Context context;
	private static final String TAG = "MyWebViewClient";
	public String currentTitle;
	private Activity activity;
	public MyWebView.WVCallBack callBack;
	private IWebViewError iWebViewError;
	private MyWebView webview;

	public MyWebViewClient( Context context,MyWebView webview) {
		this.context = context;
		this.webview=webview;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setErrorCallBack(IWebViewError iWebViewError) {
		this.iWebViewError = iWebViewError;
	}

	public void setCallBack(MyWebView.WVCallBack callBack) {
		this.callBack = callBack;
	}

	

  
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Each URL is lowercased and trimmed before use, so callbacks and the URL checks below see
		// that form, query values included.
		url = url.toLowerCase().trim();
		if (GlobalCache.isDebug)
			Toast.makeText(AppApplication.getContext(), url, Toast.LENGTH_SHORT).show();
		
		if (callBack != null) {
			callBack.onPageStarted(view, url);
		}
		super.onPageStarted(view, url, favicon);
        
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onPageFinished(WebView view, String url) {
		url = url.toLowerCase().trim();

		if (callBack != null) {
			callBack.onPageFinished(view, url);
		}

		// Finishes the image deferral set up in MyWebView.initView; on KitKat and later the flag
		// is already true.
		if (!webview.getSettings().getLoadsImagesAutomatically()) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		}
		super.onPageFinished(view, url);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// 在这里显示自定义错误页
		if (!TextUtils.isEmpty(failingUrl) && iWebViewError != null) {
			iWebViewError.showErrorPage();
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 
		url = url.toLowerCase().trim();

		// true means this client has taken the URL and the WebView will not load it; both special
		// branches keep this value.
		boolean flag = true;

		/**
		 * 判断是否是未登录状态则跳转至登录页面
		 */
		if (url.contains(WebUrls.ANDROID_LOGIN)  && activity != null) {
			
			// The login check matches anywhere in the URL; with no activity set, a login URL falls
			// through to the later checks instead.
			CommonDialog2Btn dialog=new CommonDialog2Btn(context);
			dialog.setText("", "该操作需要登录", "取消","登录");
			dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
				@Override
				public void onSure() {
					// 登录
					

					Intent intent = new Intent(context, WXEntryActivity.class);
					activity.startActivityForResult(intent, 12305);

					// 跳转动画
					switchPage();

					// Read before the preferences are cleared, since clear() would wipe it, and
					// written back right after, so the previous user's key survives the reset.
					String olduserUniqueKey = PromptManager.getUserUniquekey();
					// 清除应用数据
					SharedPeferencesUtils.clear();

					// 重新设置上一次用户的UniqueKey
					PromptManager.setOldUserUniquekey(olduserUniqueKey);

					// 设置Version
					SharedPeferencesUtils.saveString("version", PromptManager.getCurrentVersion(AppApplication.getContext()));
					// Cookies are removed as well, so the web session ends together with the
					// stored data.
					WebViewUtils.removeAllCookie();
					
					// 发送广播
					Intent broadcast = new Intent("android.intent.action.login_state_change");
					AppApplication.getContext().sendBroadcast(broadcast);
					
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			dialog.show();
		
		} else if (url.equals(WebUrls.ACTION_BUY_VIP)) {

			Intent intent = new Intent(context, UserStateActivity.class);
			context.startActivity(intent);

			// 跳转动画
			switchPage();

		} else {
			// onLoadUrl返回true时交由WebView继续加载
			if (callBack != null && PromptManager.isNetworkAvailable(AppApplication.getContext())) {
				flag = !callBack.onLoadUrl(url);
			} else {
				// Without a callback, or while offline, the base class decides, and for this
				// overload it lets the WebView load the page.
				flag = super.shouldOverrideUrlLoading(view, url);
			}

		}
		return flag;
		 
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}
	
	/**
     * 为页面开启动画
     */
    private void switchPage() {
    	// Runs the transition animation on the activity given through setActivity.
    	AnimationUtils.switchActivity(activity);
    }
}

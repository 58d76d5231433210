/*
 * Passes page-level WebView events on to the app. Progress and title changes go to the WVCallBack
 * set through the owning MyWebView, and progress near completion ends a pull-to-refresh. File
 * input requests are parked in static upload slots on WebActivity or PushActivity while a
 * FileChooserDialog is shown. No dialog appears unless an Activity was given through setActivity.
 * Every cancel path leads into clearUploadMessage, which answers each pending slot with null and
 * empties it so the next request passes the null checks.
 */
package com.elretor.bookapp.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.common.GlobalCache;
import com.elretor.bookapp.ui.activity.PushActivity;
import com.elretor.bookapp.ui.activity.WebActivity;
import com.elretor.bookapp.ui.dialog.FileChooserDialog;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

public class MyWebChromeClient extends WebChromeClient {

	public MyWebView newWebView;
	private MyWebView webview;
	private Activity activity;
	private MyWebView.WVCallBack callBack;
	private ViewGroup contentParent;
	
	public MyWebChromeClient(MyWebView webview) { 
		this.webview=webview;
	}
 
	public void setCallBack(MyWebView.WVCallBack callBack){
		this.callBack=callBack;
	}
	
	public void setActivity(Activity activity){
		this.activity=activity;
	}
	
	public void setContentParent(ViewGroup contentParent){
		this.contentParent=contentParent;
	}

	/**
	 * web 页面加载进度改变
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (callBack != null) {
			callBack.onProgress(view, newProgress);
		}
		
		try {
			if(view!=null&&view.getParent()!=null){
				// The pull-to-refresh wrapper is looked for two levels up, at the WebView's
				// parent's parent. At 99 percent or more its refresh indicator is closed, but only
				// while pulling down is enabled. Any exception here is caught, so the callback,
				// already notified above, is not affected.
				ViewParent vp=view.getParent().getParent();
				if(newProgress>=99&&vp!=null&&vp instanceof PullToRefreshWebView){
					if(((PullToRefreshWebView)vp).canPullDownToRefresh){
						((PullToRefreshWebView)vp).onRefreshComplete();
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 
				
	}

	/**
	 * 获取web头部Title
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
	 
		if(GlobalCache.isDebug){
			// Debug builds only: shows each page title as a toast.
			Toast.makeText(AppApplication.getContext(), title, Toast.LENGTH_SHORT).show();
		}
		
		if(callBack!=null){
			callBack.onGetTitle(title);
		}

		super.onReceivedTitle(view, title);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// The one- and three-argument forms pass straight on to the two-argument form; acceptType
		// and capture are not used there.
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

		// The slot is chosen by the type of the foreground activity. If a request is already
		// pending in that slot, this one is not stored and no dialog opens. For any other activity
		// nothing is stored, but the dialog still opens.
		Activity currentActivity = AppManager.getInstance().getCurrentActivity();
		if (currentActivity instanceof WebActivity) {
			if (WebActivity.mUploadMessage != null) {
				return;
			}
			WebActivity.mUploadMessage = uploadMsg;
		} else if (currentActivity instanceof PushActivity) {
			if (PushActivity.mUploadMessage != null) {
				return;
			}
			PushActivity.mUploadMessage = uploadMsg;
		}

		if(this.activity!=null){
			// Both the dialog's own cancel callback and a dialog cancel from back press or outside
			// tap release the pending request.
			FileChooserDialog dialog=new FileChooserDialog(activity,new FileChooserDialog.IFileChooserCallBack() {
				@Override
				public void onCancel() {
					clearUploadMessage();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					clearUploadMessage();
				}
			});
			dialog.show();
		}
		
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		openFileChooser(uploadMsg, acceptType);
	}

	/**
	 * Only the WebActivity slot is used here, whatever activity is in front. true is returned even
	 * when a request is already pending or no activity is set, so the WebView treats the request
	 * as taken by the app.
	 */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

		
		if (WebActivity.mUploadMessageAbove == null) {
			WebActivity.mUploadMessageAbove = filePathCallback;
	 

			if(activity!=null){
				FileChooserDialog dialog=new FileChooserDialog(activity, new FileChooserDialog.IFileChooserCallBack() {
					@Override
					public void onCancel() {
						clearUploadMessage();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						clearUploadMessage();
					}
				});
				dialog.show();
			}
		}
		return true;
	}

	/**
	 * Clears all four slots across both activities, not only the one that was filled, and hands
	 * null to each so the page receives an empty result.
	 */
	private void clearUploadMessage(){
				 if (WebActivity.mUploadMessageAbove != null) {
					 WebActivity.mUploadMessageAbove.onReceiveValue(null);
					 WebActivity.mUploadMessageAbove = null;
					}

					if (WebActivity.mUploadMessage != null) {
						// No value for fileUpload event using traditional file input.
						WebActivity.mUploadMessage.onReceiveValue(null);
						WebActivity.mUploadMessage = null;
					}
					if (PushActivity.mUploadMessageAbove != null) {
						PushActivity.mUploadMessageAbove.onReceiveValue(null);
						PushActivity.mUploadMessageAbove = null;
					}
					if (PushActivity.mUploadMessage != null) {
						PushActivity.mUploadMessage.onReceiveValue(null);
						PushActivity.mUploadMessage = null;
					}
	}
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}

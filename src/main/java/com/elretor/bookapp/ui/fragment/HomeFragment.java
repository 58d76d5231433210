/*
 * Hosts the home tab's pull-to-refresh web page. It loads Home_Url, keeps that URL inside its own
 * WebView, and sends other links to VideoActivity when they contain "action/video" or to
 * WebActivity otherwise. One handler serves two messages: HIDE_LOADING for the deferred overlay
 * hide, and OPEN_PUSH for opening a pending push URL held on MainActivity. Loading and error
 * overlays are inflated from ViewStubs on first use. A login-state broadcast, registered in
 * initData and unregistered in onDestroy, reloads whichever page is currently shown.
 */
package com.elretor.bookapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.BaseFragment;
import com.elretor.bookapp.ui.activity.MainActivity;
import com.elretor.bookapp.ui.activity.VideoActivity;
import com.elretor.bookapp.ui.activity.WebActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.MyWebView;
import com.elretor.bookapp.widget.refresh.PullToRefreshBase;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

public class HomeFragment extends BaseFragment implements View.OnClickListener, IWebViewError{
	
	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * These are message codes for handler. They must stay distinct, since handleMessage switches
	 * on msg.what.
	 */
	public static final int HIDE_LOADING = 0;
	public static final int OPEN_PUSH = 1;
	private PullToRefreshWebView pullToRefreshWebView;
	private MyWebView webview;
	private WebView ceshiwebview;
	private ViewStub vs_error;
	private ViewStub vs_loading;
	private Button btn_refresh;
	private TextView above;
	private boolean isLogined;
	
	@Override
	protected int getContentViewId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void init() {
		// Views are found through the host activity, so the fragment layout must already be
		// attached. Later methods rely on webview being set here.
		pullToRefreshWebView = (PullToRefreshWebView) getActivity().findViewById(R.id.webview_main);
		webview = pullToRefreshWebView.getRefreshableView();
		above = (TextView)getActivity().findViewById(R.id.home_tv_above);
		above.setTypeface(FontUtils.getTypeface(getActivity()));
	}

	@Override
	protected void initData() {
		registerReceiver();
	}
	
	

	@Override
	protected void setListener() {
		webview.myWebViewClient.setErrorCallBack(this);
		
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Consuming every long press stops the WebView's default long-press behaviour.
				return true;
			}
		});

	}

	@Override
	protected void processLogic() {
		pullToRefreshWebView.canPullDownToRefresh = true;
		// The callback and clients are set before loadUrl, so the first page's events and errors
		// reach this fragment.
		webview.setCallBack(new HomeCallBack());
		webview.myChromeClient.setActivity(getActivity());
		webview.myWebViewClient.setActivity(getActivity());
		webview.myWebViewClient.setErrorCallBack(this);
		webview.loadUrl(WebViewUtils.switchUrl(WebUrls.Home_Url));
		// The host is cast to MainActivity, so this fragment works only inside it. A non-empty
		// pushUrl schedules OPEN_PUSH 200 ms after the home load has started.
		if(!TextUtils.isEmpty(((MainActivity)getActivity()).pushUrl)){
			handler.sendEmptyMessageDelayed(OPEN_PUSH, 200);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			refresh();
		default:
			break;
		}
	}

	private class HomeCallBack implements MyWebView.WVCallBack {

		@Override
		public boolean onLoadUrl(String url) {
			// Returns true only for the switched Home_Url. Video links and all other links start
			// an activity and return false.
			boolean inhibit = false;
			if (url.equals(WebViewUtils.switchUrl(WebUrls.Home_Url))) {
				inhibit = true;
			} else if(url.contains("action/video")){
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("actionurl", WebViewUtils.switchUrl(url));
				// With CLEAR_TOP, if a VideoActivity already runs in the task, the activities
				// above it are closed rather than another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				pageSwitch();
			}else{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("actionurl", WebViewUtils.switchUrl(url));
				intent.putExtra("whichpage", 12301);
				startActivity(intent);
				pageSwitch();
			}
			return inhibit;
		}

		@Override
		public void onGetTitle(String title) {
		}

		@Override
		public void hideTitel(boolean isHide) {
			
		}

		@Override
		public void onPageStarted(WebView view, String url) {
			if (pullToRefreshWebView.getState() == PullToRefreshBase.State.RESET) {
				if (PromptManager.isNetworkAvailable(getActivity())) {
					showLoading();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
		}
		
		@Override
		public void onProgress(WebView view, int newProgress) {
		
		}

	}
	
	@Override
	public void showErrorPage() {
		// The first error inflates the stub and binds its refresh button. Later errors only show
		// it again.
		if(vs_error==null){
			vs_error = (ViewStub)getActivity().findViewById(R.id.vs_error_home);
			vs_error.inflate();
			btn_refresh = (Button)getActivity().findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		}else{
			vs_error.setVisibility(View.VISIBLE);
		}
	}
	
	private void refresh(){
		if(!PromptManager.isNetworkAvailable(getActivity())){
			showToastShort("网络未连接");
		}else{
			// Offline, only a toast appears. Online, webview.reload() retries the current page
			// rather than Home_Url.
			webview.reload();
			if(vs_error!=null){
				showLoading();
				vs_error.setVisibility(View.GONE);
			}
		}
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case HIDE_LOADING:
				vs_loading.setVisibility(View.GONE);
				break;
			case OPEN_PUSH:
				// pushUrl is read, then set to null, so one push opens once. The URL is passed on
				// without switchUrl.
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("actionurl", ((MainActivity)getActivity()).pushUrl);
				((MainActivity)getActivity()).pushUrl = null;
				startActivity(intent);
				pageSwitch();
				break;
			}
		}
	};
	
	private void showLoading() {
		if(vs_loading==null){
			vs_loading = (ViewStub)getActivity().findViewById(R.id.vs_loading_home);
			vs_loading.inflate();
		}else{
			vs_loading.setVisibility(View.VISIBLE);
		}
	}
	
	private void dismissLoading() {
		if (vs_loading != null) {
			// The overlay disappears 1000 ms after the page finishes. Without the null check,
			// HIDE_LOADING would run against a stub that was never inflated.
			handler.sendEmptyMessageDelayed(HIDE_LOADING, 1000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webview.clearHistory();
		webview.clearCache(true);
		// Clears the history and the whole cache, then unregisters the receiver registered in
		// initData. Unregistering a receiver that was never registered throws.
		getActivity().unregisterReceiver(loginStateReceiver);
	}
	
	BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("android.intent.action.login_state_change")){
				reload();
			}
		}
	};
	
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter("android.intent.action.login_state_change");
		getActivity().registerReceiver(loginStateReceiver, intentFilter);
	}
	
	public void reload(){
		// Reloads the current page rather than Home_Url, passing it through switchUrl again, so a
		// login change refreshes whichever page the user is on.
		webview.loadUrl(WebViewUtils.switchUrl(WebViewUtils.getCurrentUrl(webview)));
	}
	
}

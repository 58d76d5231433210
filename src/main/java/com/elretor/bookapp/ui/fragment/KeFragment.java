/*
 * Hosts the course tab's pull-to-refresh web page. It loads YX_KECHENG, keeps that URL inside its
 * own WebView, and sends MUSIC_LIST links to the music list and every other link to WebActivity.
 * Page callbacks show a loading overlay that is inflated on first use and hide it one second after
 * a page finishes. Load errors inflate an error stub whose button retries the current page. A
 * login-state broadcast, registered in initData and unregistered in onDestroy, reloads the start
 * page, and onResume returns a logged-out user there.
 */
package com.elretor.bookapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.BaseFragment;
import com.elretor.bookapp.ui.activity.MusicListActivity;
import com.elretor.bookapp.ui.activity.SearchActivity;
import com.elretor.bookapp.ui.activity.WebActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.MyWebView;
import com.elretor.bookapp.widget.refresh.PullToRefreshBase;
import com.elretor.bookapp.widget.refresh.PullToRefreshWebView;

public class KeFragment extends BaseFragment implements View.OnClickListener, IWebViewError{
	
	private static final String TAG = KeFragment.class.getSimpleName();
	private ImageButton ib_search;
	private TextView above;
	private PullToRefreshWebView pullToRefreshWebView;
	private MyWebView webview;
	/**
	 * The stubs stay null until first use. Keeping the reference lets later setVisibility calls
	 * act on the inflated view.
	 */
	private ViewStub vs_error;
	private ViewStub vs_loading;
	private Button btn_refresh;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_ke;
	}

	@Override
	protected void init() {
		// All lookups go through the host activity, so the fragment layout must already be
		// attached. Later methods assume webview is set.
		ib_search = (ImageButton)getActivity().findViewById(R.id.ib_search_ke);
		pullToRefreshWebView = (PullToRefreshWebView) getActivity()
				.findViewById(R.id.webview_ke);
		webview = pullToRefreshWebView.getRefreshableView();
		above = (TextView)getActivity().findViewById(R.id.ke_tv_above);
		above.setTypeface(FontUtils.getTypeface(getActivity()));
	}

	@Override
	protected void initData() {
		registerReceiver();
	}

	@Override
	protected void setListener() {
		ib_search.setOnClickListener(this);
		// Handing the activity and this fragment to the clients is what routes load failures into
		// showErrorPage.
		webview.myChromeClient.setActivity(getActivity());
		webview.myWebViewClient.setActivity(getActivity());
		webview.myWebViewClient.setErrorCallBack(this);
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true swallows every long press on the page.
				return true;
			}
		});

	}

	@Override
	protected void processLogic() {
		pullToRefreshWebView.canPullDownToRefresh = true;
		// The callback goes in before the first loadUrl, so the start page's events reach
		// KeCallBack.
		webview.setCallBack(new KeCallBack());
		webview.loadUrl(WebViewUtils.switchUrl(WebUrls.YX_KECHENG));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_search_ke:
			toSearchActivity();
			break;
		// Only present once the error stub exists. It falls into default, which does nothing more.
		case R.id.btn_refresh:
			refresh();
		default:
			break;
		}
	}

	private void toSearchActivity() {
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		// This tab sends "2", while the other search tab sends "1".
		intent.putExtra("search_tag", "2");
		startActivity(intent);
		pageSwitch();
	}
	
	private void toMusicListActivity(String url){
		// The category id extracted by getCid is forwarded as cat_id.
		String catId = WebViewUtils.getCid(url);
		Intent intent = new Intent(getActivity(), MusicListActivity.class);
		intent.putExtra("cat_id", catId);
		startActivity(intent);
		pageSwitch();
	}
	
	@Override
	public void showErrorPage() {
		// The first failure inflates the stub and wires its button. Later failures only show it
		// again.
		if(vs_error==null){
			vs_error = (ViewStub)getActivity().findViewById(R.id.vs_error_ke);
			vs_error.inflate();
			btn_refresh = (Button)getActivity().findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		}else{
			vs_error.setVisibility(View.VISIBLE);
		}
	}
	
	private void refresh(){
		// Offline, only a toast appears. Online, webview.reload() retries the current page, and an
		// existing error view is swapped for the loading overlay.
		if(!PromptManager.isNetworkAvailable(getActivity())){
			showToastShort("网络未连接");
		}else{
			webview.reload();
			if(vs_error!=null){
				showLoading();
				vs_error.setVisibility(View.GONE);
			}
		}
	}
	
	Handler handler = new Handler(){
		// Posted only by dismissLoading after its null check, so vs_loading is set whenever this
		// runs.
		public void handleMessage(Message msg){
			vs_loading.setVisibility(View.GONE);
		}
	};
	
	private class KeCallBack implements MyWebView.WVCallBack {

		@Override
		public boolean onLoadUrl(String url) {
			boolean inhibit = false;
			// Unlike the other tabs, this match ignores case: a URL differing only in letter case
			// still counts as the start page and returns true. MUSIC_LIST links and all others
			// start an activity and return false.
			if (url.equalsIgnoreCase(WebViewUtils.switchUrl(WebUrls.YX_KECHENG))) {
				inhibit = true;
			} else if(url.startsWith(WebUrls.MUSIC_LIST)){
				toMusicListActivity(url);
			} else {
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
			// The overlay is shown only when no pull refresh is under way, that is in the RESET
			// state, and only when a network is available.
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
	
	private void showLoading() {
		if(vs_loading==null){
			vs_loading = (ViewStub)getActivity().findViewById(R.id.vs_loading_ke);
			vs_loading.inflate();
		}else{
			vs_loading.setVisibility(View.VISIBLE);
		}
	}
	
	private void dismissLoading() {
		if (vs_loading != null) {
			// The hide waits 1000 ms, so a page that finishes at t drops its overlay at t + 1 s.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
		String currentUrl = WebViewUtils.getCurrentUrl(webview);
		// A logged-out user on a URL containing "uniquekey" is sent back to YX_KECHENG. Here it is
		// loaded without switchUrl.
		if(!isLogined && currentUrl.contains("uniquekey")){
			webview.loadUrl(WebUrls.YX_KECHENG);
		}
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
		// Clears the history and cache, then unregisters the receiver from initData. The two calls
		// must stay paired, because unregistering an unknown receiver throws.
		getActivity().unregisterReceiver(loginStateReceiver);
	}
	
	BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter only admits this action, so the branch always runs for delivered
			// broadcasts.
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
		// Returns to the switched start URL, not to the current page, unlike refresh.
		webview.loadUrl(WebViewUtils.switchUrl(WebUrls.YX_KECHENG));
	}

}

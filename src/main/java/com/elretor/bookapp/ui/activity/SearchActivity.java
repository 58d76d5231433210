/*
 * Shows a search screen where a typed keyword or a stored history entry goes through search(),
 * which records it in a history list capped at ten and loads a results page into an embedded web
 * view. The history list is shared by the adapter, the footer logic and the storage code. Each
 * change to it is followed by notifyDataSetChanged and checkFooter, and edits also rewrite the
 * whole list as Gson JSON under one preferences key. The web view callback lets result URLs load
 * in place and sends other links either back through the same view or to a separate web activity.
 * Loading and error overlays come from view stubs that are inflated on first use.
 */
package com.elretor.bookapp.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.entities.NearSearchEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.adapter.NearSearchAdapter;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.AutoLineFeedLayout;
import com.elretor.bookapp.widget.MyWebView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener,
		IWebViewError {

	private EditText et_search;
	private ImageButton ib_delete;
	private AutoLineFeedLayout alfl_hot_search;
	private ListView lv_near_search;
	private MyWebView webview;
	private RelativeLayout rl_webview;
	private Button btn_cancel;
	/**
	 * Null until the first error, so showErrorPage can tell whether to inflate the stub or show
	 * the already inflated view again.
	 */
	private ViewStub vs_error;
	private ViewStub vs_loading;
	private Button btn_refresh;
	/** 历史搜索记录adapter */
	private NearSearchAdapter nearSearchAdapter;
	/**
	 * Built once by getListviewFooterView and then reused, so checkFooter adds and removes the
	 * same footer view each time.
	 */
	private LinearLayout footerParent;
	/**
	 * Preferences key under which the history list is stored as Gson JSON; an empty stored value
	 * means there is no saved history.
	 */
	private static final String NEAR_SEARCH = "near_search";
	/**
	 * Read from the search_tag intent extra; "2" picks a different category segment for the
	 * results URL, and any other value keeps the default one.
	 */
	private String tag;
	private String[] hotSearchTest = new String[] { "发发呆", "无人区", "微宝", "岗位多",
			"去玩儿", "我换个区", "华人网", "我哥", "奥迪", "我屋企人", "我该去" };
	/** 历史搜索记录集合 */
	private List<String> nearSearchLists = new ArrayList<String>();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_search;
	}

	@Override
	protected void init() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		et_search = (EditText) findViewById(R.id.et_search);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		alfl_hot_search = (AutoLineFeedLayout) findViewById(R.id.alfl_hot_search);
		rl_webview = (RelativeLayout) findViewById(R.id.rl_webview);
		lv_near_search = (ListView) findViewById(R.id.lv_near_search);
		webview = (MyWebView) findViewById(R.id.webview);
		vs_loading = (ViewStub) findViewById(R.id.vs_loading);
	}

	@Override
	protected void setListener() {
		// The tag is read here so that it is set before any search runs, because search() builds
		// its URL from it.
		tag = getIntent().getStringExtra("search_tag");
		btn_cancel.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		et_search.addTextChangedListener(new SearchTextWatcher());
		webview.setCallBack(new SearchWebViewCallBack());
		// The web view's chrome and page clients get this activity, the error callback and the
		// container layout before any URL is loaded.
		webview.myChromeClient.setActivity(this);
		webview.myWebViewClient.setActivity(this);
		webview.myWebViewClient.setErrorCallBack(this);
		webview.myChromeClient.setContentParent(rl_webview);
		// 根据键盘动作跳转页面
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_search.getText().toString().trim();
					search(keyword);
				}
				return false;
			}
		});
	}

	/**
	 * 搜索
	 * 
	 * @param str
	 */
	private void search(String str) {
		// Empty input shows a toast and changes neither the history nor the page.
		if (TextUtils.isEmpty(str)) {
			showToastShort("输入内容为空");
		} else {
			// Writing the keyword back keeps the box in step when the search came from a history
			// entry rather than from typing.
			et_search.setText(str);
			// 储存搜索记录
			saveNearSearch(str);

			// 搜索页面
			rl_webview.setVisibility(View.VISIBLE);
			// The keyword is URI-encoded and appended to the search base URL, followed by a
			// category segment chosen by tag; for example, tag "2" with "ab c" gives SEARCH +
			// "ab%20c" + "/cid/325" before switchUrl.
			String url = WebViewUtils
					.switchUrl(WebUrls.SEARCH
							+ Uri.encode(str) + "/cid/305");
			if ("1".equals(tag)) {
				url = WebViewUtils
						.switchUrl(WebUrls.SEARCH
								+ Uri.encode(str) + "/cid/305");
			} else if ("2".equals(tag)) {
				url = WebViewUtils
						.switchUrl(WebUrls.SEARCH
								+ Uri.encode(str) + "/cid/325");
			}
			webview.loadUrl(url);
			// The keyboard is hidden after the load starts so it does not cover the results.
			PromptManager.hideKeyboard(et_search, this);
		}
	}

	/**
	 * 保存历史搜索记录
	 * 
	 * @param str
	 */
	private void saveNearSearch(String str) {
		// History is kept most-recent-first with no duplicates: searching b in [a, b, c] gives [b,
		// a, c], and a new d then gives [d, b, a, c].
		if (nearSearchLists.contains(str)) {
			// 当历史纪录中包含搜索内容时，先删除再添加到历史纪录第一条
			nearSearchLists.remove(str);
			nearSearchLists.add(0, str);
		} else {
			nearSearchLists.add(0, str);
		}

		// 防止历史纪录越界
		if (nearSearchLists.size() > 10) {
			// Each call adds only one entry, so removing index 10 drops the oldest entry and keeps
			// the list at ten at most.
			nearSearchLists.remove(10);
		}

		nearSearchAdapter.notifyDataSetChanged();
		checkFooter();

		// 保存到本地
		NearSearchEntity entity = new NearSearchEntity();
		// The entity wraps the live list, and the whole list is rewritten under NEAR_SEARCH on
		// every save.
		entity.strs = nearSearchLists;
		Gson gson = new Gson();
		String nearSearchJson = gson.toJson(entity);
		SharedPeferencesUtils.saveString(NEAR_SEARCH, nearSearchJson);

	}

	@Override
	protected void initData() {
		// The adapter is built over nearSearchLists; later loads and edits change that list and
		// then notify the adapter.
		et_search.requestFocus();
		// 历史纪录
		nearSearchAdapter = new NearSearchAdapter(SearchActivity.this,
				nearSearchLists, new MyNearSearchListener());
		lv_near_search.setAdapter(nearSearchAdapter);
	}

	@Override
	public void showErrorPage() {
		// The first error inflates the stub and wires up the refresh button; later errors only
		// show the inflated view again.
		if (vs_error == null) {
			vs_error = (ViewStub) findViewById(R.id.vs_error);
			vs_error.inflate();
			btn_refresh = (Button) findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		} else {
			vs_error.setVisibility(View.VISIBLE);
		}
	}

	private void dismissErrorPage() {
		if (vs_error != null) {
			vs_error.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// With no network, only a toast is shown and the page stays as it is; otherwise the page
		// reloads with the loading overlay shown and the error overlay hidden.
		boolean bIsNetworkAvailable = PromptManager
				.isNetworkAvailable(SearchActivity.this);
		if (!bIsNetworkAvailable) {
			showToastShort("网络未连接");
			return;
		}
		webview.reload();
		showLoading();
		dismissErrorPage();
	}

	/**
	 * 显示加载
	 */
	private void showLoading() {
		// vs_loading is already found in init, so this usually takes the else branch, where
		// setVisibility on a ViewStub inflates it on first use and afterwards applies to the
		// inflated view.
		if (vs_loading == null) {
			vs_loading = (ViewStub) findViewById(R.id.vs_loading);
			vs_loading.inflate();
		} else {
			vs_loading.setVisibility(View.VISIBLE);
		}
		dismissErrorPage();
	}

	/**
	 * 隐藏加载
	 */
	private void dismissLoading() {
		// Hides the loading view through the stub, which passes the visibility on to the inflated
		// layout.
		if (vs_loading != null) {
			vs_loading.setVisibility(View.GONE);
		}
	}

	@Override
	protected void processLogic() {
		showNearSearchList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For this request code the current page is loaded again through switchUrl, whatever the
		// resultCode.
		if (requestCode == 12305) {
			webview.loadUrl(WebViewUtils.switchUrl(WebViewUtils
					.getCurrentUrl(webview)));
		}
	}

	/**
	 * 获取近期搜索内容，显示出来
	 */
	private void showNearSearchList() {
		try {
			String nearSearchJson = SharedPeferencesUtils.getString(
					NEAR_SEARCH, "");
			// An empty stored value, as written by the clear-history footer, is skipped without
			// parsing.
			if (!TextUtils.isEmpty(nearSearchJson)) {
				Gson gson = new Gson();
				NearSearchEntity entity = gson.fromJson(nearSearchJson,
						NearSearchEntity.class);
				if (entity != null) {
					// A stored empty list leaves the in-memory list unchanged; otherwise the
					// in-memory list is replaced, not merged.
					if (entity.strs.size() > 0) {
						nearSearchLists.clear();
						nearSearchLists.addAll(entity.strs);
						nearSearchAdapter.notifyDataSetChanged();
						checkFooter();
					}
				}
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON is only logged, and the in-memory list stays as it was.
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setHotsearch() {
		alfl_hot_search.removeAllViews();
		for (int i = 0; i < hotSearchTest.length; i++) {

			TextView tv = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setText(" " + hotSearchTest[i] + " ");
			// The index is stored as the view's tag so the shared click handler can look up its
			// keyword.
			tv.setTag(i);
			tv.setTextSize(15);
			tv.setBackgroundResource(R.drawable.border_tips_gray);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.normal));

			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer i = (Integer) v.getTag();
					search(hotSearchTest[i]);
				}
			});
			alfl_hot_search.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			et_search.setText("");
			break;
		case R.id.btn_cancel:
			// Cancel first closes an open results view and goes back to the history list; only
			// when the results are hidden does it close the activity.
			if (rl_webview.getVisibility() == View.VISIBLE) {
				rl_webview.setVisibility(View.GONE);
			} else {
				finish();
				pageSwitch();
			}
			break;
		case R.id.btn_refresh:
			refresh();
			break;
		default:
			break;
		}
	}

	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The delete button is shown only while the trimmed text is non-empty, so whitespace
			// alone hides it.
			String searchStr = et_search.getText().toString().trim();
			if (!TextUtils.isEmpty(searchStr)) {
				ib_delete.setVisibility(View.VISIBLE);
			} else {
				ib_delete.setVisibility(View.INVISIBLE);
			}
		}

	}

	private class SearchWebViewCallBack implements MyWebView.WVCallBack {

		@Override
		public boolean onLoadUrl(String url) {
			// Returns true to let the web view load the URL itself, or false when this callback
			// has already handled it.
			boolean allowLoad = true;
			// Search-result URLs always load in place; other URLs are rerouted below.
			if (!url.startsWith(WebUrls.SEARCH)) {
				boolean isLogined = SharedPeferencesUtils.getBoolean(
						"isLogined", false);
				// For a logged-in user, a site link without a uniquekey parameter is stopped and
				// loaded again through switchUrl instead of as given.
				if (isLogined && !TextUtils.isEmpty(url)
						&& !url.contains("uniquekey")
						&& url.startsWith(WebUrls.WebHost)) {
					webview.stopLoading();
					webview.loadUrl(WebViewUtils.switchUrl(url));
					allowLoad = false;
				} else {
					// Any other link opens in WebActivity; while the inherited isSwitching flag is
					// set, nothing is started and allowLoad stays true, so the link loads here.
					if (!isSwitching) {
						Intent intent = new Intent(SearchActivity.this,
								WebActivity.class);
						intent.putExtra("actionurl",
								WebViewUtils.switchUrl(url));
						intent.putExtra("whichpage", 12301);
						startActivity(intent);
						pageSwitch();
						allowLoad = false;
					}
				}
			}
			return allowLoad;
		}

		@Override
		public void onGetTitle(String title) {

		}

		@Override
		public void hideTitel(boolean state) {
		}

		/**
		 * The loading overlay follows page start and finish, so each navigation shows it until
		 * that page completes.
		 */
		@Override
		public void onPageStarted(WebView view, String url) {
			showLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissLoading();
		}

		@Override
		public void onProgress(WebView view, int newProgress) {
		}
	}

	private class MyNearSearchListener implements NearSearchAdapter.NearSearchListener {
		@Override
		public void onDeleteItem(View v, int position) {
			// The entry is removed by its position in the list, and the shortened list is then
			// saved to storage.
			nearSearchLists.remove(position);
			nearSearchAdapter.notifyDataSetChanged();
			checkFooter();
			// 保存到本地
			NearSearchEntity entity = new NearSearchEntity();
			entity.strs = nearSearchLists;
			SharedPeferencesUtils.saveString(NEAR_SEARCH, new Gson().toJson(entity));
		}

		@Override
		public void onSelectedItem(View v, int position) {
			// The position is checked against the list size so that a stale row index does
			// nothing.
			if (nearSearchLists != null && nearSearchLists.size() > position) {
				String keyword = nearSearchLists.get(position);
				saveNearSearch(keyword);
				search(keyword);
			}
		}
	}

	private void checkFooter() {
		// The footer is added only when there is history and no footer is attached yet, so
		// repeated calls never stack footers; it is removed once the list becomes empty.
		if (nearSearchLists.size() > 0
				&& lv_near_search.getFooterViewsCount() == 0) {
			if (footerParent == null) {
				footerParent = getListviewFooterView();
			}
			lv_near_search.addFooterView(footerParent);
		} else if (nearSearchLists.size() == 0 && footerParent != null) {
			lv_near_search.removeFooterView(footerParent);
		}
	}

	private LinearLayout getListviewFooterView() {
		TextView footer = new TextView(this);
		LinearLayout footerParent = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are in pixels, above and below the footer text.
		params.bottomMargin = 50;
		params.topMargin = 50;
		footerParent.setGravity(Gravity.CENTER);
		footerParent.addView(footer, params);
		footer.setText("清空历史搜索记录");
		footer.setTextSize(16);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(getResources().getColor(R.color.normal));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nearSearchLists.clear();
				// Clearing stores an empty string rather than an empty list, and
				// showNearSearchList treats that as no history.
				SharedPeferencesUtils.saveString(NEAR_SEARCH, "");
				nearSearchAdapter.notifyDataSetChanged();
				checkFooter();
			}
		});
		return footerParent;
	}
}

/*
 * Shows a web page in a custom WebView, with a title bar, back and share buttons, and loading and
 * error views that are inflated only when first needed. initData reads the start URL from the
 * launching intent and connects the web view's clients and page callback to this activity.
 * processLogic then posts a delayed message whose handler loads that URL, and it registers a
 * receiver that reloads the page after a login change. Each URL the page tries to open goes
 * through WebWVCallBack.onLoadUrl, which either starts another screen or an outside viewer,
 * reloads the URL through WebViewUtils.switchUrl, or lets the web view load it. Back presses,
 * file-chooser results and the result for request code 12305 return through goBack,
 * refreshFileChooser and reloadUrl, which share the web view's history and the backs counter.
 */
package com.elretor.bookapp.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.ui.dialog.FileChooserDialog;
import com.elretor.bookapp.ui.dialog.ShareDialog;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.ParseHtmlHelper;
import com.elretor.bookapp.utils.PhotoUtils;
import com.elretor.bookapp.utils.PicUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.MyWebView;

public class WebActivity extends BaseActivity implements View.OnClickListener,IWebViewError {

    private MyWebView webview;
    private ImageButton ib_back;
    private ImageButton ib_right;
    private String startUrl;
    private Intent mIntent;
    private RelativeLayout rl_top;
    private TextView tv_title;
    private static final String TAG = "WebActivity";
    /**
     * Pending file-chooser callbacks: one takes a single URI and one takes an array.
     * refreshFileChooser answers whichever is set and then nulls it, so each callback is answered
     * at most once.
     */
    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mUploadMessageAbove;
    private Button btn_refresh;
    private ViewStub vs_error;
    private RelativeLayout rl_content;
    private ViewStub vs_loading;
    private ShareDialog shareDialog;

    /**
     * Share data that ParseHtmlHelper fills after each page finishes loading. The share dialog
     * reads these fields when it is used and falls back to the current URL when shareUrl is empty.
     */
    private String shareTitle;
    private String shareImage;
    private String shareContent;
    private String shareUrl;
    private int whichPage;
    private CommonDialog1Btn dialog1Btn;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    /**
     * Looks up the fixed views here; the error and loading ViewStubs are looked up and inflated
     * only on first use.
     */
    @Override
    protected void init() {
        webview = (MyWebView) findViewById(R.id.webview);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        tv_title.setTypeface(FontUtils.getTypeface(this));
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        ib_right.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        startUrl = mIntent.getStringExtra("actionurl");

        whichPage = mIntent.getIntExtra("whichpage", 12301);

        // Sends page events (URL loads, start, finish and title) to WebWVCallBack. Errors come
        // back through showErrorPage because this activity is registered as the error callback.
        webview.setCallBack(new WebWVCallBack());
        webview.myChromeClient.setActivity(this);
        webview.myWebViewClient.setActivity(this);
        webview.myWebViewClient.setErrorCallBack(this);
        webview.myChromeClient.setContentParent(rl_content);
    }

    @Override
    protected void processLogic() {
        // Loading is posted 100 ms later instead of done inline; the handler below does the actual
        // load of startUrl.
        handler.sendEmptyMessageDelayed(0, 100);
        // Returning true consumes the long press, so the web view does not run its default
        // long-press handling.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        registerReceiver();
    }
    /**注册广播接收器*/
    private void registerReceiver() {
        // The receiver is unregistered in onDestroy. The action string must match the one the
        // sender broadcasts.
        IntentFilter filter=new IntentFilter("android.intent.action.login_state_change");
        registerReceiver(loginStateReceiver,filter);
    }
    /**登录、退出登录广播接收器*/
    BroadcastReceiver loginStateReceiver=new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Reloads only when the stored flag says a user is now logged in; a logout broadcast
            // leaves the page as it is.
            if(action.equals("android.intent.action.login_state_change")){
                boolean isLogined=SharedPeferencesUtils.getBoolean("isLogined",false );
                if(isLogined){
                    reloadUrl();
                }
            }
        }
    };


    /**
     * Reloads the page with the current user key. If the URL already has a uniquekey, the old key
     * text is swapped for the new one with a plain string replace; otherwise switchUrl rewrites
     * the URL. Example: ".../uniquekey/abc" with old key "abc" and new key "xyz" becomes
     * ".../uniquekey/xyz". If the URL has a uniquekey but the old key is empty, nothing is loaded.
     */
    private void reloadUrl(){
        String oldUniqueKey= PromptManager.getOldUserUniquekey();
        String uniqueKey= PromptManager.getUserUniquekey();
        String currentUrl= WebViewUtils.getCurrentUrl(webview);
        if(TextUtils.isEmpty(currentUrl)){
            currentUrl=startUrl;
        }
        if(currentUrl.contains("uniquekey")){
            if(!TextUtils.isEmpty(oldUniqueKey)){
                String newUrl=currentUrl.replace(oldUniqueKey,uniqueKey);
                webview.loadUrl(newUrl);
            }
        }else{
            webview.loadUrl(WebViewUtils.switchUrl(currentUrl));
        }

    }
    /**
     * Any message loads startUrl. For the two video URL patterns, it first stops a running music
     * service, shows a toast and calls initFloat.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (startUrl.contains("type/3/action/video")
                    || startUrl.contains("type/2/action/video")) {
                if (ActionIntent.MUSIC_SERVICE != null) {
                    ActionIntent.MUSIC_SERVICE.stop();
                    Toast.makeText(AppApplication.getContext(), "音频连续播放已停止",
                            Toast.LENGTH_SHORT).show();
                    initFloat();
                }
            }
            webview.loadUrl(startUrl);
        };
    };
    /**
     * btn_refresh gets this listener only after showErrorPage inflates the error stub.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                goBack();
                break;
            case R.id.ib_right:
                showShareDialog();
                break;
            case R.id.btn_refresh:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores null or empty URLs; every other URL passes through switchUrl before it is loaded.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String newUrl=WebViewUtils.switchUrl(url);
            webview.loadUrl(newUrl);
        }
    }

    /**
     * Without a network only a toast is shown and the error page stays. Otherwise the page
     * reloads, and showLoading also hides the error page.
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

    private void dismissErrorPage() {
        if (vs_error != null) {
            vs_error.setVisibility(View.GONE);
        }

    }
    /**
     * The first call inflates the stub and binds the refresh button; later calls only make it
     * visible again. A ViewStub passes later visibility changes on to the view it inflated, so
     * dismissErrorPage can hide it through the same field.
     */
    @Override
    public void showErrorPage() {
        if (vs_error == null) {
            vs_error = (ViewStub) findViewById(R.id.vs_error);
            vs_error.inflate();
            btn_refresh = (Button) findViewById(R.id.btn_refresh);
            btn_refresh.setOnClickListener(this);
        } else {
            vs_error.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Acts only on the first back event, where the repeat count is zero. A popup web view held by
     * the chrome client is hidden instead of navigating. Back is always consumed by returning
     * true, so the activity never runs its default back handling, even for repeats.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(webview.myChromeClient.newWebView!=null){
                webview.myChromeClient.newWebView.setVisibility(View.GONE);
            }else{
                goBack();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 12305, a logged-in state reloads the page with the new key. Otherwise
        // the web view steps back, or the activity finishes if there is no history. Every other
        // request code goes to the file chooser.
        if(requestCode==12305){
            boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
            if(isLogined){
                reloadUrl();
            }else{
                if(webview.canGoBack()){
                    webview.goBack();
                }else{
                    finish();
                }
            }
        }else{
            refreshFileChooser(requestCode, resultCode, data);
        }
    }
    /**
     * Returns at once when no chooser callback is waiting. Any exception is printed and swallowed,
     * so a failed pick never crashes the activity.
     */
    private void refreshFileChooser(int requestCode, int resultCode, Intent data) {
        try {
            if (null == mUploadMessage && null == mUploadMessageAbove) {
                return;
            }
            // && binds tighter than ||, so this is true when the result is not OK, or when an
            // album pick came back with no data. A photo result that is OK but has null data goes
            // on, because its URI comes from PhotoUtils. Both callbacks get null, which releases
            // the page's chooser.
            if (resultCode != Activity.RESULT_OK || data == null && requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM) {// result is not correct
                if (mUploadMessageAbove != null) {
                    mUploadMessageAbove.onReceiveValue(null);
                    mUploadMessageAbove = null;
                }
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            } else {// result is correct
                if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_PHOTO) {

                    // The camera result gives no URI in data, so the URI that PhotoUtils prepared
                    // is used.
                    Uri uri = PhotoUtils.getInstance(this).getUri();
                    // If both callbacks are set, the single-URI one takes the result and the array
                    // one stays pending.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    } else if (mUploadMessageAbove != null) {
                        Uri[] results = new Uri[]{uri};
                        mUploadMessageAbove.onReceiveValue(results);
                        mUploadMessageAbove = null;
                    }
                } else if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM){
                    if (data == null) {
                        return;
                    }
                    Uri uri;
                    // From Lollipop onward, the URI in the intent is passed as it is. Before
                    // Lollipop, PicUtils resolves the album path, which is then parsed into a URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //这里根据sdk版本的不同而不同
                        uri=data.getData();
                    }else{
                        String picPath = PicUtils.getAlbumPath(this,data);
                        uri= Uri.parse(picPath);
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    } else if (mUploadMessageAbove != null) {
                        Uri[] results = new Uri[]{uri};
                        mUploadMessageAbove.onReceiveValue(results);
                        mUploadMessageAbove = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lazy-inflate pattern as the error page. It also hides the error page, so
     * loading and error are not shown together.
     */
    private void showLoading() {
        if (vs_loading == null) {
            vs_loading = (ViewStub) findViewById(R.id.vs_loading);
            vs_loading.inflate();
        } else {
            vs_loading.setVisibility(View.VISIBLE);
        }
        dismissErrorPage();
    }

    private void dismissLoading() {
        if (vs_loading != null) {
            vs_loading.setVisibility(View.GONE);
        }
    }

    /**
     * With no web history the activity finishes. Otherwise, an order URL opens MainActivity with
     * whichpage 12303 and finishes. Other URLs step back through history, with two extra rules:
     * duplicate rewritten entries are skipped, and repeated content/index pages are unwound.
     */
    private void goBack(){
        boolean canGoBack = webview.canGoBack();
        if (canGoBack == true) {
            PromptManager.hideKeyboard(webview, this);
            // The lowercased copy is used for the isOrder and content/index checks. The comparison
            // below uses the URL in its original case.
            String currentUrl = WebViewUtils.getCurrentUrl(webview).toLowerCase().trim();
            if(WebViewUtils.isOrder(currentUrl)){
                Intent intent=new Intent(this,MainActivity.class);
                intent.putExtra("whichpage",12303);
                startActivity(intent);
                pageSwitch();
                finish();
            }else{
                // If the current URL equals the switchUrl form of the URL from getLastSecondUrl,
                // both forms of one page are in history. So it steps back two entries when the
                // current index is above 1, and finishes otherwise.
                if(WebViewUtils.getCurrentUrl(webview).equals(WebViewUtils.switchUrl(WebViewUtils.getLastSecondUrl(webview)))){
                    if(WebViewUtils.getCurrentIndex(webview)>1){
                        webview.goBackOrForward(-2);
                    }else{
                        finish();
                        pageSwitch();
                    }
                }else{
                    webview.goBack();
                }
                // The title is updated from the history entry that getBackTitle reports after the
                // step back.
                String backTitle= WebViewUtils.getBackTitle(webview);
                setTitle(backTitle);
                if(currentUrl.contains("content/index")){
                    if(WebViewUtils.getFirstUrl(webview).contains("content/index")){
                        finish();
                        pageSwitch();
                    }else{
                        // backs counts the content/index loads that onLoadUrl let through. For
                        // example, with backs 3 this moves min(0, -2) = -2, two more entries
                        // beyond the step already taken. With backs 0 or 1 the offset is 0.
                        // Afterwards backs is reset to zero.
                        webview.goBackOrForward(Math.min(0, 1 - backs));// 上面已后退一步
                        backs-=backs;
                    }
                }
            }
        } else {
            finish();
            pageSwitch();
        }

    }
    @Override
    protected void onPause() {
        webview.onPause();
        webview.resumeTimers();
        super.onPause();
    }
    @Override
    protected void onResume() {
        webview.onResume();
        webview.resumeTimers();
        super.onResume();
    }
    /**
     * setIntent makes later getIntent calls return the new intent. The new URL is loaded without
     * switchUrl, and startUrl keeps its first value, so reloadUrl still falls back to the original
     * start page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mIntent=getIntent();
        String url=mIntent.getStringExtra("actionurl");
        if(!TextUtils.isEmpty(url)){
            webview.loadUrl(url);
        }
    }
    /**
     * Pairs with registerReceiver in processLogic. Unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginStateReceiver);
    }

    /**
     * WebViewUtils.getCid takes the category id from the URL, and it is passed on as cat_id.
     */
    private void toMusicListActivity(String url) {
        String catId = WebViewUtils.getCid(url);
        Intent intent = new Intent(getApplicationContext(),MusicListActivity.class);
        intent.putExtra("cat_id", catId);
        startActivity(intent);
        pageSwitch();
    }
    /**
     * Number of content/index pages that onLoadUrl let the web view load since goBack last reset
     * it.
     */
    private int backs = 0;
    private class WebWVCallBack implements MyWebView.WVCallBack {

        @Override
        public void onProgress(WebView view, int newProgress) {

        }


        /**
         * Returns true to let the web view load the URL itself. Returns false when this method
         * handled the URL: it started another screen, opened an outside viewer, or reloaded a
         * rewritten form. The checks run in order, so any URL containing "action/video" goes to
         * VideoActivity before the branches below.
         */
        @Override
        public boolean onLoadUrl(String url) {
            boolean allowLoad=false;
            if(url.contains("action/video")){
                Intent intent = new Intent(WebActivity.this, VideoActivity.class);
                intent.putExtra("actionurl", WebViewUtils.switchUrl(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                pageSwitch();
            }else if(url.contains("order_datas")){
                // Takes everything after "order_datas/" (12 characters) as order_from. For
                // example, ".../order_datas/abc" gives "abc".
                String orderFrom = url.substring(url.indexOf("order_datas/")+12);
                Intent intent=new Intent(WebActivity.this, PayActivity.class);
                intent.putExtra("order_from", orderFrom);
                startActivity(intent);
            }else{
                if (url.contains("type/3/action/video")
                        || url.contains("type/2/action/video")) {
                    if (ActionIntent.MUSIC_SERVICE != null) {
                        ActionIntent.MUSIC_SERVICE.stop();
                        Toast.makeText(AppApplication.getContext(), "音频连续播放已停止",
                                Toast.LENGTH_SHORT).show();
                        initFloat();
                    }
                }
                if(url.equals(WebUrls.Hiddle_Url)){
                    Intent intent=new Intent(WebActivity.this,MainActivity.class);
                    intent.putExtra("whichpage",12302);
                    startActivity(intent);
                    pageSwitch();
                }else if(url.startsWith(WebUrls.MUSIC_LIST)){
                    toMusicListActivity(url);
                }else if(url.contains("action/waizhan")){
                    // For "action/waizhan" URLs, the "/action/waizhan" segment is removed and the
                    // rest is opened with ACTION_VIEW, while the web view stays on its page.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String url_new=url.replace("/action/waizhan", "");
                    Uri content_url = Uri.parse(url_new);
                    intent.setData(content_url);
                    startActivity(intent);
                }else{
                    boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
                    // For a logged-in user, a URL on WebHost with no uniquekey that is not a
                    // payreturn page is stopped and reloaded through switchUrl, so the bare form
                    // never finishes loading. Every other URL falls through and loads normally.
                    if(isLogined && !TextUtils.isEmpty(url)&&!url.contains("uniquekey")&&url.startsWith(WebUrls.WebHost)&&!url.contains("payreturn")){
                        webview.stopLoading();
                        webview.loadUrl(WebViewUtils.switchUrl(url));
                    }else{
                        if(url.contains("content/index")){
                            backs++;
                        }
                        allowLoad=true;
                    }
                }
            }

            return allowLoad;
        }

        /**
         * Shows the loading view, hides the share button on pages where showShare is false, and
         * hides the top bar on pay pages as judged by isToPay.
         */
        @Override
        public void onPageStarted(WebView view, String url) {
            showLoading();
            if(!WebViewUtils.showShare(url)){
                if(ib_right.getVisibility()==View.VISIBLE){
                    ib_right.setVisibility(View.GONE);
                }
            }
            if(WebViewUtils.isToPay(url)){
                rl_top.setVisibility(View.GONE);
            }else{
                rl_top.setVisibility(View.VISIBLE);
            }
        }
        /**
         * The share button is shown again only on pages that allow sharing. ParseHtmlHelper
         * returns the page's share data through onShare, which replaces the four share fields the
         * dialog reads.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            dismissLoading();
            if(WebViewUtils.showShare(url)){
                ib_right.setVisibility(View.VISIBLE);
            }
            new ParseHtmlHelper(new ParseHtmlHelper.ParseHtmlListener() {

                @Override
                public void onVideo(String url) {

                }

                @Override
                public void onTitle(String title) {}

                @Override
                public void onShare(String title, String imgThumb, String desc, String link) {
                    shareTitle = title;
                    shareImage = imgThumb;
                    shareContent = desc;
                    shareUrl = link;
                }
            }).parseHtmlShare(url);
        }

        /**
         * Page titles are shown only while logged in; setTitle also filters out blank or unwanted
         * titles.
         */
        @Override
        public void onGetTitle(String title) {
            boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
            if(isLogined){
                setTitle(title);
            }
        }

        @Override
        public void hideTitel(boolean flag) {
        }
    }

    /**
     * The dialog is created once and reused. Its listener reads the share fields and the current
     * URL at each call, so the values match the page being shown at share time. On the user share
     * page, a fixed title, image and content are returned instead.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(WebActivity.this,new ShareDialog.ShareDataListener() {
                @Override
                public String getShareUrl() {
                    if(TextUtils.isEmpty(shareUrl)){
                        return WebViewUtils.getCurrentUrl(webview);
                    }else{
                        return shareUrl;
                    }
                }

                @Override
                public String getShareTitle() {
                    if(WebViewUtils.getCurrentUrl(webview).contains(WebUrls.WebHost + "/user/user/index/act/share")) {
                        return "晨光读书会";
                    }else{
                        return shareTitle;
                    }
                }

                @Override
                public String getShareImage() {
                    if(WebViewUtils.getCurrentUrl(webview).contains(WebUrls.WebHost + "/user/user/index/act/share")){
                        return WebUrls.WebHost + "/template/default/images/tx4.png";
                    }else{
                        return shareImage;
                    }
                }

                @Override
                public String getShareContent() {
                    if(WebViewUtils.getCurrentUrl(webview).contains(WebUrls.WebHost + "/user/user/index/act/share")) {
                        return "晨光读书会";
                    }else{
                        return shareContent;
                    }
                }
            });
        }
        shareDialog.show();

    }

    /**
     * Calls with a String argument choose this more specific overload over
     * Activity.setTitle(CharSequence), so only the custom title view changes. A blank title, the
     * not-found error-page title, or a title containing "uniquekey" clears the text.
     */
    private void setTitle(String title) {
        if(TextUtils.isEmpty(title)||title.equals("找不到网页")||title.contains("uniquekey")){
            tv_title.setText("");
        }else{
            tv_title.setText(title);
        }
    }

}

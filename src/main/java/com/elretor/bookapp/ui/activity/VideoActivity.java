/*
 * Shows a web page in a WebView above a video player, and plays in that player any video URL that
 * the finished page's HTML yields. initData reads the "actionurl" extra, and processLogic starts
 * the DLNA service and posts message 0 so the handler loads that URL. onNewIntent loads a new URL
 * directly. Links without "action/video" open WebActivity, while others reload in place. The
 * player's page-type callback flips the requested orientation, and onConfigurationChanged resizes
 * the player to fit. Loading and error overlays are inflated lazily from ViewStubs on first use.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.dlna.engine.DLNAContainer;
import com.android.tedcoder.wkvideoplayer.dlna.service.DLNAService;
import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoCacheEntity;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.google.gson.Gson;
import com.elretor.bookapp.R;
import com.elretor.bookapp.engine.IWebViewError;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.ui.dialog.ShareDialog;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.ParseHtmlHelper;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.MyWebView;

import java.util.ArrayList;

public class VideoActivity extends BaseActivity implements View.OnClickListener, IWebViewError {

	private SuperVideoPlayer mSuperVideoPlayer;
	private Intent mIntent;

	/**
	 * Resume position handed to loadVideo, set by playVideo from the cached entry or reset to 0
	 * together with allTime.
	 */
	private int currentProgress = 0;

	private RelativeLayout rl_above;
	private MyWebView webview;
	private TextView tv_title;
	private ImageButton ib_back;
	private ImageButton ib_right;
	private RelativeLayout rl_content;
	private ViewStub vs_loading;
	private ViewStub vs_error;
	/**
	 * Read once in initData and loaded later by the handler; onNewIntent does not update it.
	 */
	private String actionUrl;
	private Button btn_refresh;
	private ShareDialog shareDialog;
	/**
	 * The share fields stay null until ParseHtmlHelper reports share data through onShare for a
	 * finished page.
	 */
	private String shareTitle;
	private String shareImage;
	private String shareContent;
	private String shareUrl;
	private int allTime;
	
	private final String url1 = "http://v.cctv.com/flash/mp4video6/TMS/2011/01/05/cf752b1c12ce452b3040cab2f90bc265_h264818000nero_aac32-1.mp4";
	private final String url2 = "http://demo.example/static/AVI.avi";
	private final String url3 = "http://demo.example/static/F4V.f4v";
	private final String url4 = "http://demo.example/static/FLV.flv";
	private final String url5 = "https://media.example/audio/2/1.mp3";
	private final String url6 = "test.rm";
	private final String url7 = "test1.wmv";

	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_video;
	}

	@Override
	protected void init() {

		mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player);
		rl_above = (RelativeLayout) findViewById(R.id.rl_above);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
		webview = (MyWebView) findViewById(R.id.webvew);
		
		tv_title.setTypeface(FontUtils.getTypeface(this));
	}

	@Override
	protected void setListener() {
		
		ib_back.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		webview.setCallBack(new VideoWebViewCallBack());
		webview.myChromeClient.setActivity(this);
		webview.myWebViewClient.setActivity(this);
		// The client calls back into showErrorPage on load errors, and setContentParent gives the
		// chrome client the content layout it needs.
		webview.myWebViewClient.setErrorCallBack(this);
		webview.myChromeClient.setContentParent(rl_content);
		mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
	}

	@Override
	protected void initData() {
		// Keeps the player's controller visible instead of letting it hide itself.
		mSuperVideoPlayer.setAutoHideController(false);
		mIntent = getIntent();
		actionUrl = mIntent.getStringExtra("actionurl");

	}

	/**
	 * 加载视频
	 * @param url
	 */
	private void playVideo(String url) {
		
		// An mp3 URL gets the background image so audio-only playback has something to show; every
		// other URL, including null or empty, gets a transparent background.
		if (!TextUtils.isEmpty(url) && url.endsWith(".mp3"))
			setMediaPlayerBG(R.mipmap.tingbg);
		else
			setMediaPlayerBG(R.color.full_transparent);
		
		// 如果缓存视频是之前当前播放的视频,取之前播放的进度,全局变量currentProgress
		String cacheJson = SharedPeferencesUtils.getString("cache_video", "");
		// Progress is reused only when the cached entry's URL equals this one. For example, a
		// cache for page A played at A keeps its progress and total, but playing B, or having no
		// cache at all, sets both to 0.
		if (!TextUtils.isEmpty(cacheJson)) {
			Gson gson = new Gson();
			VideoCacheEntity entity = gson.fromJson(cacheJson, VideoCacheEntity.class);
			if (entity != null && entity.cacheVideoUrl.equals(url)) {
				currentProgress = entity.curentProgress;
				allTime = entity.allTime;
			} else
			currentProgress = allTime = 0;
		} else
			currentProgress = allTime = 0;
		
		// loadVideo takes a list of Video items, each holding a list of URLs, so the single URL is
		// wrapped in a one-item list inside a one-item list.
		Video video = new Video();
		VideoUrl videoUrl = new VideoUrl();
		videoUrl.setFormatUrl(url);
		ArrayList<VideoUrl> arrayList = new ArrayList<>();
		arrayList.add(videoUrl);
		video.setVideoUrl(arrayList);
		ArrayList<Video> videoArrayList = new ArrayList<>();
		videoArrayList.add(video);
		mSuperVideoPlayer.loadVideo(videoArrayList, currentProgress, allTime);
	
	}
	
	private void setMediaPlayerBG(final int id) {
		
		// runOnUiThread runs the body immediately when already on the main thread and posts it
		// otherwise, so callers on any thread can use this.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				mSuperVideoPlayer.setPlayerBG(id);
			}
		});
	}

	@Override
	protected void processLogic() {
		// The DLNA container is cleared before the service starts; onDestroy stops the same
		// service.
		startDLNAService();
		// Loading goes through the handler, so actionUrl is loaded on a later main-looper pass,
		// after processLogic returns.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. An empty extra leaves the
		// current page as it is.
		setIntent(intent);
		mIntent = getIntent();
		String url = mIntent.getStringExtra("actionurl");
		if (!TextUtils.isEmpty(url))
			webview.loadUrl(url);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopDLNAService();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mSuperVideoPlayer != null) {
			// Landscape hides the top bar, goes fullscreen and sizes the player to the screen in
			// pixels. Portrait restores the bar, clears the fullscreen flags and uses full width
			// with a 200dp height.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 切换
																										// 全屏
				rl_above.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().getDecorView().invalidate();
				float width = DensityUtil.getWidthInPx(this);
				float height = DensityUtil.getHeightInPx(this);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
				rl_above.setVisibility(View.VISIBLE);
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				// Clears only the fullscreen bit and keeps the other window flags.
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				float width = DensityUtil.getWidthInPx(this);
				float height = DensityUtil.dip2px(this, 200f);
				mSuperVideoPlayer.getLayoutParams().height = (int) height;
				mSuperVideoPlayer.getLayoutParams().width = (int) width;

			}
		}
	}

	private void resetPageToPortrait() {
		// Does nothing unless landscape was explicitly requested, so a portrait page stays
		// untouched.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
		}
	}

	private void startDLNAService() {
		DLNAContainer.getInstance().clear();
		Intent intent = new Intent(getApplicationContext(), DLNAService.class);
		startService(intent);
	}

	private void stopDLNAService() {
		Intent intent = new Intent(getApplicationContext(), DLNAService.class);
		stopService(intent);
	}

	@Override
	public void onClick(View v) {
		
		// btn_refresh routes here only once showErrorPage has inflated the error layout and set
		// this listener.
		switch (v.getId()) {
		case R.id.ib_back:
			
			// Leaving asks for confirmation first. Confirm finishes the activity and runs the page
			// transition, while cancel just closes the dialog.
			CommonDialog2Btn dialog2Btn = new CommonDialog2Btn(this);
			dialog2Btn.setText("提示", "退出后停止播放", "取消", "确定");
			dialog2Btn.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
				
				@Override
				public void onSure() {
					finish();
					pageSwitch();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			dialog2Btn.show();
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
	
	
	
	//////////////////////////////分享////////////////////////////
	
	/**
	 * 显示分享dialog
	 */
	private void showShareDialog(){
		// Built once, with a listener that reads the share fields each time it is called, so later
		// pages' share data is used without rebuilding.
		if(shareDialog == null)
			shareDialog = new ShareDialog(this, new ShareDialog.ShareDataListener() {
				
				@Override
				public String getShareTitle() {
					return shareTitle;
				}
				
				@Override
				public String getShareImage() {
					return shareImage;
				}
				
				@Override
				public String getShareContent() {
					return shareContent;
				}
				
				@Override
				public String getShareUrl() {
					return shareUrl;
				}
			});
		shareDialog.show();
	}
	
	
	
	//////////////////////////////错误处理////////////////////////////
	
	@Override
	public void showErrorPage() {
		// The first call inflates the stub and wires the refresh button. Later calls only set
		// visibility, which a ViewStub forwards to its inflated layout.
		if(vs_error == null){
			vs_error = (ViewStub) findViewById(R.id.vs_error);
			vs_error.inflate();
			btn_refresh = (Button) findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		}else{
			vs_error.setVisibility(View.VISIBLE);
		}
	}
	
	private void dismissErrorPage(){
		if(vs_error != null)
			vs_error.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新
	 */
	private void refresh(){
		// With no network the page is not reloaded and the error page stays up; only a short toast
		// is shown.
		if (PromptManager.isNetworkAvailable(this)) {
			webview.reload();
			showLoading();
			dismissErrorPage();
		}else{
			showToastShort("网络未连接");
		}
	}

	//////////////////////////////等待动画////////////////////////////
	
	private void showLoading(){
		
		if(vs_loading == null){
			vs_loading = (ViewStub) findViewById(R.id.vs_loading);
			vs_loading.inflate();
		}else{
			vs_loading.setVisibility(View.VISIBLE);
		}
		// Showing the loader always hides the error page, so the two never show together.
		dismissErrorPage();
	}
	
	private void dismissLoading(){
		if(vs_loading != null)
			vs_loading.setVisibility(View.GONE);
	}
	
	
	
	//////////////////////////////标题显示////////////////////////////
	
	private void setTitle(String title){
		// An empty title, a title equal to the fixed text, or any title containing "uniquekey"
		// leaves the bar blank rather than showing it.
		if(!TextUtils.isEmpty(title) && !title.equals("找不到网页") && !title.contains("uniquekey")){
			
			tv_title.setText(title);
		}else
			tv_title.setText("");
	}
	
	
	//////////////////////////////内部类////////////////////////////
	
	private class VideoWebViewCallBack implements MyWebView.WVCallBack{

		@Override
		public boolean onLoadUrl(String url) {
			// URLs without "action/video" go to WebActivity with CLEAR_TOP. Video URLs stop the
			// current load and reload here, after switchUrl rewrites them.
			if(!url.contains("action/video")){
				Intent intent = new Intent(VideoActivity.this, WebActivity.class);
				intent.putExtra("actionurl", WebViewUtils.switchUrl(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				webview.stopLoading();
				webview.loadUrl(WebViewUtils.switchUrl(url));
			}
			// Returns false in both branches.
			return false;
		}

		@Override
		public void onGetTitle(String title) {}

		@Override
		public void hideTitel(boolean hide) {}

		@Override
		public void onPageStarted(WebView view, String url) {
			
			// Hides the share button as soon as a non-shareable page starts; onPageFinished shows
			// it again only for shareable URLs.
			if(!WebViewUtils.showShare(url)){
				if(ib_right.getVisibility() == View.VISIBLE){
					ib_right.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// set web's title
			if (webview!= null) {

				// The title comes from the last item in the history list, which is the newest
				// entry rather than the current index after going back.
				WebBackForwardList webBackForwardList = webview.copyBackForwardList();
				if (webBackForwardList != null && webBackForwardList.getSize() > 0) {
					WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getSize() - 1);
					if (null != webHistoryItem)
						setTitle(webHistoryItem.getTitle());
				}
			}
			
			dismissLoading();
			if(WebViewUtils.showShare(url)){
				ib_right.setVisibility(View.VISIBLE);
			}
			
			// 分析url
			new ParseHtmlHelper(new ParseHtmlHelper.ParseHtmlListener() {

				@Override
				public void onTitle(String title) {
					
				}

				@Override
				public void onShare(String shareTitle, String shareImage, String shareContent, String shareUrl) {
					VideoActivity.this.shareTitle = shareTitle;
					VideoActivity.this.shareImage = shareImage;
					VideoActivity.this.shareContent = shareContent;
					VideoActivity.this.shareUrl = shareUrl;
				}

				@Override
				public void onVideo(final String url) {
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							playVideo(url);
						}
					});
				}
			}).parseHtmlAll(url);
		}

		@Override
		public void onProgress(WebView view, int newProgress) {}
	}
	
	//////////////////////////////VideoPlayCallbackImpl回调////////////////////////////

	private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
		@Override
		public void onCloseVideo() {
			// Closing the video hides the player and, if the page was in landscape, returns it to
			// portrait with the shrunk controller.
			mSuperVideoPlayer.close();
			mSuperVideoPlayer.setVisibility(View.GONE);
			resetPageToPortrait();
		}

		@Override
		public void onSwitchPageType() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Toggles between the two modes: landscape goes to portrait with SHRINK, and
					// anything else goes to landscape with EXPAND. onConfigurationChanged then
					// resizes the player.
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
					}
					else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
					}
				}
			});
		}

		@Override
		public void onPlayFinish() {
		}
	};
	
	/**
	 * Only message 0 is handled; it loads actionUrl when that is non-empty and otherwise leaves
	 * the WebView blank.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!TextUtils.isEmpty(actionUrl))
					webview.loadUrl(actionUrl);
				break;
			}
		}
	};
}

/*
 * Abstract base for the app's portrait screens, giving them a fixed start-up order, a loading
 * dialog, toasts, a login-expired dialog and an optional floating music control. onCreate sets
 * window options and registers the activity with AppManager. It then inflates the layout from
 * getContentViewId and calls init, setListener, initData and processLogic in that order, so views
 * exist in every hook. After the hooks it wires the floating control, if the layout has one, and
 * creates the loading dialog. onDestroy pairs with the AppManager registration.
 */
package com.elretor.bookapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.ui.activity.MusicActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.ui.dialog.LoadingDialog;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.umeng.message.PushAgent;

/**
 * <ul>
 * <strong>使用方法</strong>
   <li>Activity继承{@link BaseActivity}</li>
   <li>在父类的方法中实现相应的方法。</li>
   <li>调用{@link #showLoadingDialog()},显示加载框，调用{@link #dismissLoadingDialog()}关闭加载框</li>
   <li>调用{@link #showToastShort(String)}显示吐司</li>
 * </ul>
 *
 */

public abstract class BaseActivity extends Activity {
	protected LoadingDialog loadingDialog;
	protected AppApplication application;
	private static final String LOGTAG = "BaseActivity";
	protected boolean isSwitching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // 设置竖屏显示
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Calls the Umeng PushAgent's onAppStart for every activity created from this base.
		PushAgent.getInstance(this).onAppStart();

		application = (AppApplication) getApplication();
		AppManager.getInstance().addActivity(this);//统一管理Activity

		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The translucent status flag exists only from KitKat, so older devices skip it; with
			// it set, the window extends under the status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The layout is set before the hooks so they can find their views; the order of the four
		// calls below is the contract subclasses code against.
		setContentView(getContentViewId());
		init();
		setListener();
		initData();
		processLogic();

		//悬浮框使用
		iv_open = (ImageView) findViewById(R.id.music_iv_open);
		iv_close = (ImageView) findViewById(R.id.music_iv_close);
		iv_show = (ImageView) findViewById(R.id.music_iv_show);
		ll = (LinearLayout) findViewById(R.id.music_ll_layout);
		// findViewById returns null when the subclass layout lacks these ids, and initFloat then
		// returns at once, so the floating control is optional per layout.
		initFloat();
		// A hook above may already have created the dialog through showLoadingDialog, hence the
		// null check.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
	}

	/**
	 * 显示悬浮
	 */
	private boolean isOpen = true;
	/**
	 * Static, so one flag decides, for every activity built on this class, whether the floating
	 * bar is visible when it is wired.
	 */
	public static boolean IS_SHOW_LL = false;
	public ImageView iv_close;
	public ImageView iv_open;
	public ImageView iv_show;
	public LinearLayout ll;
	protected void initFloat(){
		if (iv_show == null || iv_open == null || iv_close == null) {
			return;
		}
		if (IS_SHOW_LL) {
			ll.setVisibility(View.VISIBLE);
		}else {
			ll.setVisibility(View.GONE);
		}
		//悬浮框
		iv_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isOpen starts true, so the first tap on the show icon reveals the open and close
				// buttons and flips isOpen to false; the next tap hides them and flips it back.
				if (isOpen) {
					isOpen = isOpen ? false : true;
					iv_open.setVisibility(View.VISIBLE);
					iv_close.setVisibility(View.VISIBLE);
				}else {
					isOpen = isOpen ? false : true;
					iv_open.setVisibility(View.GONE);
					iv_close.setVisibility(View.GONE);
				}
			}
		});
		//播放界面
		iv_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The player receives whatever list and download flag were last stored in
				// ActionIntent's static fields.
				Intent intent = new Intent(BaseActivity.this,MusicActivity.class);
				intent.putExtra("audio_list", ActionIntent.AUDIOListInfo);
				intent.putExtra("can_down_loda", ActionIntent.CANDownLoad);
				intent.putExtra("show_loda", true);
				startActivity(intent);
			}
		});

		//关闭悬浮
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing hides the whole bar and both buttons, then calls
				// MusicActivity.finshThis().
				ll.setVisibility(View.GONE);
				iv_close.setVisibility(View.GONE);
				iv_open.setVisibility(View.GONE);
				MusicActivity.finshThis();

			}
		});
	}

	@Override
    protected void onDestroy() {
		// Pairs with addActivity in onCreate and runs before super.onDestroy.
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 添加视图Layout
	 * 
	 * @return
	 */
	protected abstract int getContentViewId() ;

	/**
	 * 初始化操作
	 */
	protected abstract void init();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();
	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 逻辑处理
	 */
	protected abstract void processLogic();
	

	public void showLoadingDialog() {
		try {
			// Created lazily because subclass hooks run inside onCreate, before the dialog is
			// created at its end.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			// Skips show when already visible, so repeated calls leave one dialog; any exception
			// is printed and swallowed.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissLoadingDialog() {
		try {
			// Does nothing when the dialog is null or hidden.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示一个提示Toast，时间短
	 * 
	 * @param message
	 */
	protected void showToastShort(String message) {
		// Uses the application context, so the toast holds no reference to this activity.
		Toast.makeText(AppApplication.getContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个提示Toast，时间长
	 * 
	 * @param message
	 */
	protected void showToastLong(String message) {
		Toast.makeText(
				AppApplication.getContext(),
				message,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 页面跳转效果
	 */
	protected void pageSwitch() {
		AnimationUtils.switchActivity(this);
	}

	public void showNoLoginDialog(){
		// The confirm callback does all the cleanup for an expired login.
		CommonDialog1Btn dialog = new CommonDialog1Btn(this);
		dialog.setText("提示", "登录信息已过期，请重新登录");
		dialog.setOnDialogListener(new CommonDialog1Btn.OnDialogListener() {
			@Override
			public void onSure() {
				//清空缓存
				SharedPeferencesUtils.clear();
				// Written after the clear, so the current app version stays stored while
				// everything else is wiped.
				SharedPeferencesUtils.saveString("version",
						PromptManager.getCurrentVersion(AppApplication.getContext()));
				//清除Cookie
				WebViewUtils.removeAllCookie();
				//通知当前的activity
				Intent intent = new Intent("android.intent.action.login_state_change");
				// Sent through the application context; receivers registered for this action learn
				// that the login state changed.
				AppApplication.getContext().sendBroadcast(intent);
			}
		});
		dialog.show();
	}


	@Override
    protected void onResume() {
		super.onResume();
		// isSwitching is cleared each time the activity returns to the foreground.
		isSwitching = false;
	}



	@Override
    protected void onPause() {
		super.onPause();

	}

}

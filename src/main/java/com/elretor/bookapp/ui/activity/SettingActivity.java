/*
 * Settings screen whose rows open user info (only after login), help, about, or a confirm dialog
 * that deletes the contents of the app's external cache directory. Each navigation method checks
 * and then sets the inherited isSwitching flag before starting an activity, so a second tap during
 * the transition does nothing. The login flag in shared preferences decides whether the user-info
 * row opens anything, and on every resume it also sets whether tv_no is visible.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.WebUrls;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import java.io.File;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private ImageButton ib_back;
	private RelativeLayout rl_info, rl_help, rl_about, rl_clear;
	private TextView tv_no, title;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void init() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		tv_no = (TextView) findViewById(R.id.tv_no);
		title = (TextView) findViewById(R.id.setting_tv_title);
		Typeface tf = FontUtils.getTypeface(this);
		title.setTypeface(tf);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_clear.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		case R.id.rl_info:
			// checkLogin opens the login screen itself when the user is not logged in, so this
			// branch only has to act on true.
			if (checkLogin()) {
				toUserInfoActivity();
			}
			break;
		case R.id.rl_clear:
			CommonDialog2Btn dialog = new CommonDialog2Btn(this);
			dialog.setText("提示", "是否清除缓存?", "取消", "确定");
			dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {

				@Override
				public void onSure() {
					// The cache is deleted only after the dialog's confirm button is pressed;
					// cancel does nothing.
					clearCache();
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show();
			break;
		case R.id.rl_help:
			toHelp();
			break;
		case R.id.rl_about:
			about();
			break;
		default:
			break;
		}

	}

	private void clearCache() {
		File cacheDir = getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, and then nothing
		// is deleted.
		if (cacheDir == null) {
			return;
		}
		String save_path = cacheDir.getAbsolutePath();
		File file = new File(save_path);
		deleteAllFiles(file);

	}

	private void deleteAllFiles(File root) {
		// Deletes depth first, so a directory's contents are removed before the directory itself,
		// since File.delete fails on a non-empty directory. listFiles returns null for plain
		// files, which ends the recursion, and the root folder itself is kept.
		File[] files = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	private void back() {
		finish();
		pageSwitch();
	}

	/*
	 * * 检查登录状态**
	 */
	private boolean checkLogin() {
		// Returns the stored flag and, when it is false, also opens the login screen as a side
		// effect.
		boolean isLogined = SharedPeferencesUtils.getBoolean(
				"isLogined", false);
		if (!isLogined) {
			login();
		}
		return isLogined;
	}

	/**
	 * 设置页登录
	 */
	private void login() {
		// The flag is set before starting the activity so a repeated tap cannot launch a second
		// screen.
		if (!isSwitching) {
			isSwitching = true;
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}

	private void toUserInfoActivity() {
		if (!isSwitching) {
			isSwitching = true;
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}

	private void feedback() {
		if (!isSwitching) {
			isSwitching = true;
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("actionurl", WebViewUtils
					.switchUrl(WebUrls.FEEK_BACK));
			startActivity(intent);
			pageSwitch();
		}
	}

	private void toHelp() {
		if (!isSwitching) {
			isSwitching = true;
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("actionurl", WebViewUtils
					.switchUrl(WebUrls.HELP));
			startActivity(intent);
			pageSwitch();
		}
	}

	private void about() {
		if (!isSwitching) {
			isSwitching = true;
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}

	private void showLoginState() {
		boolean isLogined = SharedPeferencesUtils.getBoolean(
				"isLogined", false);
		if (!isLogined) {
			tv_no.setVisibility(View.VISIBLE);
		} else {
			tv_no.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so the shown state updates after returning from the login
		// screen.
		showLoginState();
	}
}

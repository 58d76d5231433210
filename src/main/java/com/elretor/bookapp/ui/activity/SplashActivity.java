/*
 * Splash screen that waits two seconds, then compares the stored app version with the installed
 * one to choose the next screen. When whichBig returns true for the stored and current versions,
 * it opens the main activity. Otherwise it saves the current version and shows the user guide.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elretor.bookapp.R;
import com.elretor.bookapp.ui.BaseActivity_launch;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;

public class SplashActivity extends BaseActivity_launch {

	private boolean isLogined;
	/**
	 * Created on the activity's thread, so handleMessage runs there; the message's contents are
	 * ignored.
	 */
	Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String version = SharedPeferencesUtils
					.getString("version", "");
			if (PromptManager.whichBig(version,
					PromptManager.getCurrentVersion(SplashActivity.this))) {
				goMainActivity();

			} else {
				SharedPeferencesUtils.saveString("version",
						PromptManager.getCurrentVersion(SplashActivity.this));
				goUserGuideActivity();
			}
		};
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// The two-second delay is the only trigger for leaving the splash screen.
		hanlder.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void processLogic() {
	}

	private void goUserGuideActivity() {
		Intent intent = new Intent(this, UserGuideActivity2.class);
		startActivity(intent);
		AnimationUtils.switchActivityFade(this);
		// Finishing the splash screen means Back cannot return to it.
		finish();
	}

	private void goMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity instead of adding
		// another instance on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		AnimationUtils.switchActivityFade(this);
		finish();

	}

}

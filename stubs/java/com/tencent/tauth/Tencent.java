// Stand-in for the QQ SDK's Tencent: a phone without QQ, where the user backs out of sign-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/**
	 * Always false here; the SDK reports whether a QQ session is held.
	 */
	public boolean isSessionValid() {
		return false;
	}

	public String getAccessToken() {
		return null; // no session: nobody signed in with QQ here
	}

	public String getOpenId() {
		return null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		// no QQ screen was opened, so there is no result to hand on
		return false;
	}
}

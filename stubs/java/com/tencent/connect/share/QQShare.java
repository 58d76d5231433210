// Stand-in for the QQ SDK's QQShare: takes the share and answers onCancel() (the user backs out).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {

	/** The last share handed to QQ. */
	public static Bundle lastShare;

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onCancel();
	}
}

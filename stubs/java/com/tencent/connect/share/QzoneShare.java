// Stand-in for the QQ SDK's QzoneShare: takes the share and answers onCancel() (the user backs out).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QzoneShare {

	/** The last share handed to Qzone. */
	public static Bundle lastShare;

	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onCancel();
	}
}

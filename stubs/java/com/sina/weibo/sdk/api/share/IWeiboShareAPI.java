// Stand-in for the Weibo SDK's IWeiboShareAPI: the app's handle on the Weibo app for sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean registerApp();

	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}

// Stand-in for UMeng push's UmengNotificationClickHandler: what the app does when a push notification is tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void openUrl(Context context, UMessage uMessage) {
	}
}

/*
 * Broadcast receiver for login-state changes; its onReceive takes no action on the context or
 * intent it receives.
 */
package com.elretor.bookapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听登录状态变化情况
 * @ClassName: LoginStateReceiver
 */
public class LoginStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}

/*
 * Revokes a Weibo OAuth grant: the constructor hands the context, app key and token to AbsOpenAPI,
 * and logout sends an asynchronous POST to the revoke endpoint with parameters built from the app
 * key, reporting back through the given listener.
 */
package com.elretor.bookapp.engine;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 注销 API 实现类，提供撤销授权的接口。
 *
 */
public class LogoutAPI extends AbsOpenAPI {

    /**
     * 注销
     */
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序上下文环境
     * @param appKey
     *            应用程序 APP KEY
     * @param accessToken
     *            access_token
     */
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 注销api,登出用户
     */
    public void logout(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(REVOKE_OAUTH_URL, params, HTTPMETHOD_POST, listener);
    }
}

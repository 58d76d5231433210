/*
 * Fetches a Weibo user's profile by uid through the GET path of AbsOpenAPI, which adds the access
 * token before sending.
 */
package com.elretor.bookapp.engine;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户信息 API
 */
public class UsersAPI extends AbsOpenAPI {

	/**
	 * 根据用户ID获取用户信息
	 */
	private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 根据用户ID获取用户信息
	 *
	 * @param uid
	 *            需要查询的用户ID
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		// Sent with GET, so uid and access_token both end up in the query string of the users/show
		// URL.
		params.put("uid", uid);
		requestAsync(USERS_SHOW_URL, params, HTTPMETHOD_GET, listener);
	}
}

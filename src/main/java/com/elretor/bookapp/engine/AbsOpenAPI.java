/*
 * Base for Weibo OpenAPI calls. Subclasses fill WeiboParameters and call requestAsync, which adds
 * the access token and sends the request with FinalHttp, either as a POST form or as a GET query
 * string. The reply text or an error is then passed to the RequestListener.
 */
package com.elretor.bookapp.engine;

import android.content.Context;
import android.net.Uri;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 微博 OpenAPI 的基类：持有 token、APP KEY 和上下文，用 FinalHttp 发送请求并回调 RequestListener。
 */
public abstract class AbsOpenAPI {

	protected static final String HTTPMETHOD_GET = "GET";
	protected static final String HTTPMETHOD_POST = "POST";

	protected Context mContext;
	protected String mAppKey;
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 异步请求，带上 access_token
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		// Writes into the caller's params object, so the token stays in it after the call.
		params.put("access_token", mAccessToken.getToken());
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String text) {
				listener.onComplete(text);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failures become a WeiboException whose message is the error number and message
				// joined by a space, e.g. 404 with "x" gives "404 x".
				listener.onWeiboException(new WeiboException(errorNo + " " + strMsg));
			}
		};
		FinalHttp finalHttp = new FinalHttp();
		// Only the exact string POST selects a form body; any other value, including null, falls
		// through to GET.
		if (HTTPMETHOD_POST.equals(httpMethod)) {
			AjaxParams ajaxParams = new AjaxParams();
			for (String key : params.keySet()) {
				ajaxParams.put(key, params.get(key));
			}
			finalHttp.post(url, ajaxParams, callBack);
		} else {
			// Each parameter is appended to the URL's existing query, and Uri.Builder encodes it.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, params.get(key));
			}
			finalHttp.get(builder.build().toString(), callBack);
		}
	}
}

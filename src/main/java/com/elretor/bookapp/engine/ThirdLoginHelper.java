/*
 * Runs QQ, Weibo and WeChat login and logout on the SDK objects from BaseThirdHelper, and reports
 * outcomes to the last callback passed in, tagged with a platform mark: 0 QQ, 1 Weibo, 2 WeChat. A
 * login records its platform in TYPE and starts SDK authorization. Once a token arrives, the user
 * profile is fetched over HTTP and handed to onLoginSuccessed, either as a raw JSON string or, for
 * QQ, as a QQEntity. QQ and Weibo need the host activity to forward onActivityResult here, while
 * WeChat answers come through onResp.
 */
package com.elretor.bookapp.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.entities.QQEntity;
import com.elretor.bookapp.utils.LogUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginHelper extends BaseThirdHelper implements
		IThirdLogin,IWXAPIEventHandler {

	private static final String LOGTAG = "OtherLoginHelper";

	/**
	 * Set only by the QQ authorization listener, which reads them for getQQInfo; the WeChat flow
	 * uses locals instead.
	 */
	String accessToken;
	String openId;

	/**
	 * The same listener serves mTencent.login and onActivityResult, so QQ results from both paths
	 * end in QQIUiListener.
	 */
	public QQIUiListener qqIUiListener = new QQIUiListener();
	private WeiboAuthListener mAuthListener;

	/**
	 * Only the latest login callback is kept; every platform's result goes to it with that
	 * platform's mark.
	 */
	private IThirdLoginCallBack callbackLogin;
	private IThirdLogoutCallBack callbackLogout;
	public static final int MARK_QQ = 0;
	public static final int MARK_WEIBO = 1;
	public static final int MARK_WEIXIN = 2;
	/**
	 * Static platform marker that onActivityResult routes on; it is set when a login starts and
	 * reset to -1 only by loginFailed. WeChat sets it even though its results never pass through
	 * onActivityResult.
	 */
	public static int TYPE = -1;

	public ThirdLoginHelper(Activity act) {
		super(act);
	}

	// region 微博登录
	@Override
	public void WeiboLogin(IThirdLoginCallBack callback) {
		if(mAuthListener == null){
			mAuthListener = new MyWeiboAuthListener();
		}
		TYPE = MARK_WEIBO;
		callbackLogin = callback;
		// The handler is built once from the base's auth info; without auth info no handler exists
		// and this login reports nothing.
		if(mSsoHandler == null && mAuthInfo!=null){
			mSsoHandler = new SsoHandler(act, mAuthInfo);
		}
		if(mSsoHandler!=null){
			// The result needs onActivityResult forwarding while TYPE is MARK_WEIBO, then arrives
			// at MyWeiboAuthListener.
			mSsoHandler.authorize(mAuthListener);
		}
	}

	/**
	 * Revoking needs a valid token from an earlier Weibo login on this helper; without one,
	 * failure is reported at once, otherwise LogoutAPI posts the revoke request.
	 */
	@Override
	public void WeiboLogout(IThirdLogoutCallBack callback) {
		callbackLogout = callback;
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			LogUtils.e(LOGTAG, "weibo logout");
			LogoutAPI mLogoutAPI = new LogoutAPI(act, mAuthInfo.getAppKey(), mAccessToken);
			mLogoutAPI.logout(new WeiboLogoutRequestListener());
		} else {
			logoutFailed(MARK_WEIBO);
		}
	}

	/**
	 * 新浪微博授权回调
	 */
	private class MyWeiboAuthListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			loginFailed(MARK_WEIBO);
		}

		@Override
		public void onComplete(Bundle values) {
			
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved, then the profile is requested by the token's uid on a new
			// thread, and SinaRequestListener passes the raw reply on as the result.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(act, mAccessToken);
				new Thread(new Runnable() {
					@Override
					public void run() {
						UsersAPI usersApi = new UsersAPI(act, "YOUR_WEIBO_APP_KEY", mAccessToken);
						usersApi.show(Long.parseLong(mAccessToken.getUid()), new SinaRequestListener());
					}
				}).start();
				LogUtils.i(LOGTAG, "微博授权成功--KEY_UID:"+mAccessToken.getUid());
			} else {
				loginFailed(MARK_WEIBO);
				String code = values.getString("code");
				String message = "";
				if (!TextUtils.isEmpty(code)) {
					message = "微博授权失败" + "\ncode: " + code;
				}
				LogUtils.i(LOGTAG, message);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			loginFailed(MARK_WEIBO);
		}
	}

	private class SinaRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			loginSuccessed(MARK_WEIBO, response);
		}
		@Override
		public void onWeiboException(WeiboException e) {
			LogUtils.e(LOGTAG, e.getMessage());
			loginFailed(MARK_WEIBO);
		}
	}
	
	/**
	 * Logout succeeds only for a JSON body with no error field whose result equals true in any
	 * case, e.g. {"result":"TRUE"}; that clears the token, and every other path reaches
	 * logoutFailed.
	 */
	private class WeiboLogoutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.isNull("error")){
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						mAccessToken = null;
						logoutSuccessed(MARK_WEIBO);
						return;
					} 
					}else {
						// Error code 21317 still clears the stored token, but the outcome is
						// reported as failure.
						String errorStr = obj.getString("error_code");
						if (errorStr.equals("21317")) {
							mAccessToken = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			logoutFailed(MARK_WEIBO);
		}
		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e(LOGTAG, "WeiboException： "+e.getMessage());
			logoutFailed(MARK_WEIBO);
		}
	}
	// endregion

	// region 微信登录
	@Override
	public void WeixinLogin(IThirdLoginCallBack callback) {
		TYPE = MARK_WEIXIN;
		callbackLogin = callback;
		// The request asks for userinfo scope; WeChat answers through onResp, not
		// onActivityResult.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "mainone_bookapp";
		iwxAPI.sendReq(req);
	}

	@Override
	public void WeixinLogout(IThirdLogoutCallBack callback) {
		// Only unregisters from the WeChat API and reports success; nothing is sent to a server.
		callbackLogout = callback;
		if (iwxAPI != null)
			iwxAPI.unregisterApp();
		logoutSuccessed(MARK_WEIXIN);
	}

	public void setWeixinLoginCallBack(IThirdLoginCallBack callback){
		callbackLogin = callback;
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			LogUtils.e(LOGTAG, "onReq getMessage");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			WXMediaMessage wxMsg = showReq.message;
			LogUtils.e(LOGTAG, wxMsg.toString());
			break;
		}
	}

	/**
	 * Dispatches on errCode alone: ERR_OK requires the response to be a SendAuth.Resp for the
	 * cast, while denied, cancelled and any other code end in failure.
	 */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			String code = ((SendAuth.Resp) resp).code;
			getWeiXinInfo(code);
			LogUtils.i(LOGTAG, "微信授权成功！");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			LogUtils.i(LOGTAG, "微信授权失败！");
			loginFailed(MARK_WEIXIN);

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			LogUtils.i(LOGTAG, "微信授权取消！");
			loginFailed(MARK_WEIXIN);

			break;
		default:
			loginFailed(MARK_WEIXIN);
			break;
		}
	}

	/**
	 * Two chained GETs on one FinalHttp instance: the auth code is exchanged for openid and
	 * access_token, then those fetch the user info, whose raw JSON string becomes the login
	 * result.
	 */
	public void getWeiXinInfo(String code) {
		String getWeiXinOpenIdUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		final FinalHttp fh = new FinalHttp();
		fh.get(getWeiXinOpenIdUrl, new AjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loginFailed(MARK_WEIXIN);
			}

			public void onSuccess(String result) {
				String openId = null;
				String accessToken = null;
				try {
					JSONObject object = new JSONObject(result);
					openId = object.getString("openid");
					accessToken = object.getString("access_token");
					LogUtils.i(LOGTAG, "WeiXinLogin,openId:" + openId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSON error or a missing key leaves a value null, and a null or empty value
				// fails before the second request.
				if(TextUtils.isEmpty(openId)||TextUtils.isEmpty(accessToken)){
					loginFailed(MARK_WEIXIN);
					return;
				}
				String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken+ "&openid=" + openId;

				fh.get(getUserInfoUrl, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						loginSuccessed(MARK_WEIXIN, result);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						loginFailed(MARK_WEIXIN);
					}
				});
			}
		});
	}
	// endregion

	// region qq 登录登出
	@Override
	public void QQLogin(IThirdLoginCallBack callback) {
		// mTencent is static, so a session still valid from any earlier helper skips the SDK login
		// and the profile is fetched with its stored token and openid; otherwise login with scope
		// all reports to qqIUiListener.
		TYPE = MARK_QQ;
		callbackLogin = callback;
		if (!mTencent.isSessionValid()) {
			mTencent.login(act, "all", qqIUiListener);
		} else {
			getQQInfo(mTencent.getAccessToken(), mTencent.getOpenId(), "YOUR_QQ_APP_ID", QQEntity.class);
		}
	}

	@Override
	public void QQLogout(IThirdLogoutCallBack callback) {
		callbackLogout = callback;
		if (mTencent != null)
			mTencent.logout(act);
		logoutSuccessed(MARK_QQ);
	}

	private class QQIUiListener implements IUiListener {
		@Override
		public void onCancel() {
			loginFailed(MARK_QQ); 
		}
		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response is a failure. Otherwise openid and access_token are
			// read into the fields; if a read throws, that field keeps its earlier value, possibly
			// null, and getQQInfo then rejects an empty one.
			if (null == response) {
				loginFailed(MARK_QQ);
				LogUtils.i(LOGTAG, "qq授权失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				loginFailed(MARK_QQ);
				LogUtils.i(LOGTAG, "qq授权失败");
			} else {
				LogUtils.i(LOGTAG, "qq授权成功");
				try {
					openId = jsonResponse.getString("openid");
					accessToken = jsonResponse.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtils.i(LOGTAG, "授权成功：QQLogin,openId:" + openId);
				String appid = "YOUR_QQ_APP_ID";
				getQQInfo(accessToken, openId, appid, QQEntity.class);
			}
		}
		@Override
		public void onError(UiError uiError) {
			loginFailed(MARK_QQ);
		}
	}

	/**
	 * Fails without a request when the token, openid or app id is empty or the network is down.
	 * Otherwise it fetches the simple user info, maps it to cls with Gson, sets the openid
	 * argument and passes the entity on as obj.
	 */
	public void getQQInfo(final String token, final String openid,final String appid,final Class<QQEntity> cls) {

		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(appid)) {
			loginFailed(MARK_QQ);
			return;
		}
		String url = "https://graph.qq.com/user/get_simple_userinfo?access_token=" + token + "&oauth_consumer_key=" + appid + "&openid=" + openid;

		if (!PromptManager.isNetworkAvailable(AppApplication.getContext())) {
			loginFailed(MARK_QQ);
	        return;
	    }
		FinalHttp fhs = new FinalHttp();
		fhs.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				try {
					Gson gson = new Gson();
					QQEntity entity = gson.fromJson(json, cls);
					entity.openid = openid;
					loginSuccessed(MARK_QQ, entity);
				} catch (Exception e) {
					// A Gson error, or a null entity from an empty body, is caught here and
					// reported as failure.
					e.printStackTrace();
					loginFailed(MARK_QQ);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loginFailed(MARK_QQ);
			}
		});
	}
	// endregion

	private void loginSuccessed(int mark, Object obj){
		if(callbackLogin!=null){
			callbackLogin.onLoginSuccessed(mark,obj);
		}
	}
	public void loginFailed(int mark){
		// Resetting TYPE stops onActivityResult routing until the next login; success leaves TYPE
		// as it was.
		TYPE = -1;
		if(callbackLogin!=null){
			callbackLogin.onLoginFailed(mark);
		}
	}
	private void logoutSuccessed(int mark){
		if(callbackLogout!=null){
			callbackLogout.onLogoutSuccessed(mark);
		}
	}
	private void logoutFailed(int mark){
		if(callbackLogout!=null){
			callbackLogout.onLogoutFailed(mark);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity forwards its results here; TYPE picks the QQ or Weibo SDK, and WeChat
		// or -1 are ignored.
		switch (TYPE) {
		case MARK_QQ:
			Tencent.onActivityResultData(requestCode, resultCode, data, qqIUiListener);
			break;
		case MARK_WEIBO:
			if(mSsoHandler!=null){
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Sets up the QQ, Weibo and WeChat SDK objects that ThirdLoginHelper builds its login flows on;
 * the constructor keeps the activity and initialises the three platforms in that order. The
 * Tencent instance and both QQ share objects are static and created only while null, so they are
 * built once per process and stay tied to the activity that first created them. The Weibo auth
 * info, the static Weibo share API and the WeChat API are rebuilt on every construction, and the
 * SSO handler and access token start null for subclasses to fill.
 */
package com.elretor.bookapp.engine;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public abstract class BaseThirdHelper {

	protected static Tencent mTencent;
	// qq分享
	protected static QQShare mQQShare;
	protected static QzoneShare mQzoneShare;

	// sina分享
	protected static IWeiboShareAPI mWeiboShareAPI = null;
	protected AuthInfo mAuthInfo;
	protected SsoHandler mSsoHandler;
	protected Oauth2AccessToken mAccessToken;

	// wechat登录
	protected IWXAPI iwxAPI;

	protected  Activity act;

	public BaseThirdHelper(Activity act){
		this.act = act;
		initQQ(this.act);
		initWeibo(this.act);
		initWechat(this.act);
	}

	private void initQQ(Activity context){
		if (mTencent == null){
			mTencent =  Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		}

		// Both share objects take their token from mTencent, so it has to be created first.
		if (mQQShare == null){
			mQQShare = new QQShare(context, mTencent.getQQToken());
		}

		if (mQzoneShare == null){
			mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
		}
	}

	private void initWeibo( Activity act){
		mAuthInfo = new AuthInfo(act, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(act, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	private void initWechat(Activity act){
		iwxAPI = WXAPIFactory.createWXAPI(act, "YOUR_WEIXIN_APP_ID", false);
		iwxAPI.registerApp("YOUR_WEIXIN_APP_ID");
	}
}

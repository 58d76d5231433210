/*
 * Wraps each site endpoint as a static method that packs name/value pairs into a form POST sent
 * with FinalHttp. The reply text is parsed with Gson into the class the caller supplies and handed
 * to the listener with the request code and the raw text. A reply that cannot be parsed goes down
 * the same failure path as a network error. When a cache key is given, a reply whose code field is
 * 0 is also saved through SharedPeferencesUtils before the listener runs.
 */
package com.elretor.bookapp.common;

import android.graphics.Bitmap;
import android.util.Base64;

import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;

/**
 * 网站接口(WebUrls中的/api/api/...)：FinalHttp提交，Gson解析成调用者给的类，回调在主线程
 */
public class API {

	/**
	 * Gets the parsed object and raw reply text on success, or a message on failure; requestCode
	 * lets one listener tell several calls apart.
	 */
	public interface ApiListener<T> {
		void onApiSuccess(int requestCode, T data, String bak);

		void onApiFail(int requestCode, String bak);
	}

	/**
	 * One Gson instance serves every request and the cache check.
	 */
	private static final Gson gson = new Gson();

	/** 提交参数(名,值,名,值...)；cacheKey不为空时把成功(code 0)的回复保存在该键下 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void post(String url, final int requestCode, final Class cls, final String cacheKey,
			final ApiListener listener, String... params) {
		AjaxParams ajaxParams = new AjaxParams();
		// Params alternate name and value, so the loop steps by two; e.g. ("mobile", phone,
		// "type", "register") yields two form fields.
		for (int i = 0; i < params.length; i += 2) {
			ajaxParams.put(params[i], params[i + 1]);
		}
		new FinalHttp().post(url, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String text) {
				Object data;
				try {
					// Gson returns null for an empty reply and throws on malformed JSON; both
					// cases leave data null.
					data = gson.fromJson(text, cls);
				} catch (JsonParseException e) {
					data = null;
				}
				if (data == null) {
					// Calls the failure callback so the listener sees unparseable text the same
					// way as a network error, with the raw text in the message.
					onFailure(null, 0, "无法解析的回复: " + text);
					return;
				}
				// The reply is parsed a second time as CommonEntity just to read its code, so
				// caching depends on that field whatever class the caller asked for.
				if (cacheKey != null && gson.fromJson(text, CommonEntity.class).code == 0) {
					SharedPeferencesUtils.saveString(cacheKey, text);
				}
				// The listener may be null, as in addDownLoad, and then the parsed result is
				// dropped.
				if (listener != null) {
					listener.onApiSuccess(requestCode, data, text);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (listener != null) {
					listener.onApiFail(requestCode, strMsg);
				}
			}
		});
	}

	/** 获取验证码：注册 */
	public static void getCode_register(String phone, ApiListener listener, int requestCode, Class cls) {
		// The three code requests use the same endpoint and differ only in the type value:
		// register, forget or bind.
		post(WebUrls.getCode, requestCode, cls, null, listener, "mobile", phone, "type", "register");
	}

	/** 获取验证码：找回密码 */
	public static void getCode_forget(String phone, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.getCode, requestCode, cls, null, listener, "mobile", phone, "type", "forget");
	}

	/** 获取验证码：绑定手机 */
	public static void getCode_bind(String phone, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.getCode, requestCode, cls, null, listener, "mobile", phone, "type", "bind");
	}

	public static void register(String phone, String code, String pwd, String nick, ApiListener listener,
			int requestCode, Class cls) {
		post(WebUrls.register, requestCode, cls, null, listener, "mobile", phone, "code", code, "password", pwd,
				"nickname", nick);
	}

	public static void login(String phone, String pwd, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.login, requestCode, cls, null, listener, "mobile", phone, "password", pwd);
	}

	public static void forgetPwd(String phone, String code, String pwd, ApiListener listener, int requestCode,
			Class cls) {
		post(WebUrls.forget, requestCode, cls, null, listener, "mobile", phone, "code", code, "password", pwd);
	}

	public static void modifyPwd(String uniquekey, String oldPwd, String newPwd, ApiListener listener,
			int requestCode, Class cls) {
		post(WebUrls.modify, requestCode, cls, null, listener, "uniquekey", uniquekey, "oldpassword", oldPwd,
				"password", newPwd);
	}

	public static void modifyNick(String uniquekey, String nick, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.modifyNick, requestCode, cls, null, listener, "uniquekey", uniquekey, "nickname", nick);
	}

	/** 头像以JPEG的Base64放在photo字段 */
	public static void modifyUserPhoto(Bitmap bitmap, String uniquekey, ApiListener listener, int requestCode,
			Class cls) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 90; NO_WRAP keeps the Base64 text on one line so the form
		// field has no newline characters.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		post(WebUrls.modifyPhoto, requestCode, cls, null, listener, "uniquekey", uniquekey, "photo",
				Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}

	public static void getUserInfo(String uniquekey, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.userInfo, requestCode, cls, null, listener, "uniquekey", uniquekey);
	}

	public static void logout(int requestCode, Class cls, ApiListener listener) {
		// The key is read from PromptManager when the call is made instead of being passed in.
		post(WebUrls.logout, requestCode, cls, null, listener, "uniquekey", PromptManager.getUserUniquekey());
	}

	public static void bindPhone(String type, String openId, String nickName, String headUrl, String phone,
			String code, ApiListener listener, int requestCode, Class cls) {
		post(WebUrls.bindPhone, requestCode, cls, null, listener, "type", type, "openid", openId, "nickname",
				nickName, "headurl", headUrl, "mobile", phone, "code", code);
	}

	public static void otherLogin(String openId, String type, String nickName, String headUrl, ApiListener listener,
			int requestCode, Class cls) {
		post(WebUrls.otherLogin, requestCode, cls, null, listener, "openid", openId, "type", type, "nickname",
				nickName, "headurl", headUrl);
	}

	public static void getWXOrder(String uniquekey, double money, int num, String type, int buytype, String groupid,
			int requestCode, Class cls, ApiListener listener) {
		// Numbers go out as String.valueOf text, e.g. money 9.9 is sent as "9.9" and buytype 2 as
		// "2".
		post(WebUrls.getWeixinOrder, requestCode, cls, null, listener, "uniquekey", uniquekey, "money",
				String.valueOf(money), "num", String.valueOf(num), "type", type, "buytype", String.valueOf(buytype),
				"groupid", groupid);
	}

	public static void checkWXOrder(String ordersn, int requestCode, Class cls, ApiListener listener) {
		post(WebUrls.checkWeixinOrder, requestCode, cls, null, listener, "ordersn", ordersn);
	}

	public static void getAudio(int pageSize, int page, String catId, int requestCode, Class cls,
			ApiListener listener) {
		// Passes a null cache key, so this reply is never stored.
		getAudio(pageSize, page, catId, requestCode, cls, null, listener);
	}

	/** 音频列表；cacheKey不为空时保存回复，下次打开先显示 */
	public static void getAudio(int pageSize, int page, String catId, int requestCode, Class cls, String cacheKey,
			ApiListener listener) {
		// page and pagesize are sent as decimal text, and the key is read from PromptManager at
		// call time.
		post(WebUrls.MUSIC_LIST, requestCode, cls, cacheKey, listener, "uniquekey", PromptManager.getUserUniquekey(),
				"catid", catId, "page", String.valueOf(page), "pagesize", String.valueOf(pageSize));
	}

	/** 是否还能下载：code 1 可以，2 未登录，其他 超过次数 */
	public static void checkDownLoad(String uniquekey, String url, Class cls, ApiListener<CommonEntity> listener) {
		// Request code is fixed at 0, so the listener cannot tell several of these calls apart by
		// code.
		post(WebUrls.checkDownLoad, 0, cls, null, listener, "uniquekey", uniquekey, "url", url);
	}

	/** 下载完成，下载次数加一 */
	public static void addDownLoad(String uniquekey, String url) {
		// No listener is passed, so the result and any failure are discarded; CommonEntity is used
		// only as the parse target.
		post(WebUrls.addDownLoad, 0, CommonEntity.class, null, null, "uniquekey", uniquekey, "url", url);
	}
}

package com.elretor.bookapp.engine;

import android.app.Activity;

/**
 * Parameter order differs between methods. QQ and Qzone start with targetUrl. Weibo puts title
 * before summary. WeChat starts with title and ends with targetUrl.
 */
public interface IThirdShare {
	/**
	 * qq分享	URL链接	图片	title标题	摘要	
	 */
	public void qqShare(Activity activity,final String targetUrl, String imageUrl, final String title, final String summary);

	/**
	 * qq空间分享
	 * @param title 标题
	 * @param summary 摘要
	 * @param targetUrl 链接
	 * @param imageUrl 图片
	 */
	public void qqZoneShare(Activity activity,final String targetUrl, String imageUrl, final String title, final String summary);

	/**
	 * 微博分享	URL链接	标题	内容	图片链接	来源
	 */
	public void weiboShareUrl(Activity activity,final String targetUrl, String title, final String summary,
			final String imageUrl, final String source);

	/**
	 * 微信分享朋友圈	title标题  图片	内容  URL链接  
	 */
	public void wxPyqShareUrl(Activity activity,final String title, String imageUrl, final String summary, final String targetUrl);
	/**
	 * 微信分享	title标题	 图片	内容	URL链接
	 */
	public void wxShareUrl(Activity activity,final String title, String imageUrl, final String summary, final String targetUrl);
	/**
	 * 短信分享	内容
	 */
	public void smsShareUrl(Activity activity,String content);
}

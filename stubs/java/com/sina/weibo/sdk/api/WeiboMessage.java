// Stand-in for the Weibo SDK's WeiboMessage: the shared message around a media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}

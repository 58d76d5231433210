// Stand-in for UMeng push's UMessage: a pushed message, with the URL it opens.
package com.umeng.message.entity;

public class UMessage {
	public String url;
}

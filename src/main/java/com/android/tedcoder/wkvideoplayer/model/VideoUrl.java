/*
 * Holds the address string for one quality of a video, read and written through plain accessors.
 */
package com.android.tedcoder.wkvideoplayer.model;

/**
 * 视频的一种清晰度的地址
 */
public class VideoUrl {
	private String mFormatUrl;

	public String getFormatUrl() {
		return mFormatUrl;
	}

	public void setFormatUrl(String formatUrl) {
		mFormatUrl = formatUrl;
	}
}

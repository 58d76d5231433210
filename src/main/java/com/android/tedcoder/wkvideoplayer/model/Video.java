/*
 * Holds a video as a list of VideoUrl entries, one address per quality, stored by reference.
 */
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

/**
 * 一个视频及其各清晰度的地址
 */
public class Video {
	private ArrayList<VideoUrl> mVideoUrl;

	public ArrayList<VideoUrl> getVideoUrl() {
		return mVideoUrl;
	}

	public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
		mVideoUrl = videoUrl;
	}
}

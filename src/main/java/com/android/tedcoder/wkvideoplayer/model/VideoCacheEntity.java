/*
 * Holds one video's saved playback state: its URL, the current progress and the total time, all
 * set together by the constructor.
 */
package com.android.tedcoder.wkvideoplayer.model;

/**
 * 播放进度实体
 */
public class VideoCacheEntity {
	/**
	 * 当前播放进度
	 */
	public int curentProgress;
	/**
	 * 所有的时间
	 */
	public int allTime;
	/**
	 * 视频Url
	 */
	public String cacheVideoUrl;

	public VideoCacheEntity(String videoUrl, int curentProgress, int allTime) {
		cacheVideoUrl = videoUrl;
		this.curentProgress = curentProgress;
		this.allTime = allTime;
	}

}

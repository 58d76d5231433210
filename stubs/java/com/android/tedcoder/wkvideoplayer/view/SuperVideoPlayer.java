// Stand-in for wkvideoplayer's SuperVideoPlayer: a view that plays the first URL through Android's MediaPlayer from the saved position and keeps the progress in "cache_video".
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoCacheEntity;
import com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	private String mUrl;
	private VideoPlayCallbackImpl mVideoPlayCallback;
	private MediaController.PageType mPageType = MediaController.PageType.SHRINK;
	private boolean mAutoHideController = true;
	private int mPlayerBG;

	public SuperVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	/**
	 * Only stores the flag, which this stub never reads. Unlike the library's player, it has no
	 * control bar to hide.
	 */
	public void setAutoHideController(boolean autoHide) {
		mAutoHideController = autoHide;
	}

	/** 播放器背景(音频时显示的图片)，画在视频画面上 */
	public void setPlayerBG(int resId) {
		mPlayerBG = resId;
		mSurfaceView.setBackgroundResource(resId);
	}

	/**
	 * Only stores the page type. The library's player passes it on to its controller layout.
	 */
	public void setPageType(MediaController.PageType pageType) {
		mPageType = pageType;
	}

	/** 控制条的全屏/缩小按钮：交给页面的onSwitchPageType */
	public void onPageTurn() {
		if (mVideoPlayCallback != null) {
			mVideoPlayCallback.onSwitchPageType();
		}
	}

	/**
	 * 播放列表中第一个视频的第一个地址，从 progress 毫秒处开始
	 */
	public void loadVideo(ArrayList<Video> videoList, final int progress, int allTime) {
		close();
		mUrl = videoList.get(0).getVideoUrl().get(0).getFormatUrl();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mUrl);
		} catch (IOException e) {
			e.printStackTrace();
			close();
			return;
		}
		if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
			mMediaPlayer.setDisplay(mSurfaceView.getHolder());
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.seekTo(progress);
				mp.start();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播完了，下次从头播放
				saveProgress(0, mp.getDuration());
				mPrepared = false;
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onPlayFinish();
				}
			}
		});
		mMediaPlayer.prepareAsync();
	}

	/**
	 * 停止播放，保存进度
	 */
	public void close() {
		if (mMediaPlayer != null) {
			if (mPrepared) {
				saveProgress(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
	}

	private void saveProgress(int progress, int allTime) {
		String json = new Gson().toJson(new VideoCacheEntity(mUrl, progress, allTime));
		SharedPeferencesUtils.saveString(getContext(), "cache_video", json);
	}

	@Override
	protected void onDetachedFromWindow() {
		close();
		super.onDetachedFromWindow();
	}
}

/*
 * Wraps one Android MediaPlayer that plays audio from a URL or path and passes its events to a
 * single MusicListener, with positions also given as clock strings. playUrl resets and prepares
 * the player. The prepared callback starts playback and notifies the listener. For paths without
 * "http" it also starts a one-second polling loop, because for other sources progress comes from
 * buffering callbacks. pause, play and completion keep a paused flag that isPlaying combines with
 * the player's own state, and stop releases the player and sets it to null.
 */
package com.elretor.bookapp.widget.musicplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.activity.MainActivity;

import java.text.DecimalFormat;
import java.text.Format;

public class MusicPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	private MusicListener musicListener;

	public MediaPlayer mediaPlayer;
	/**
	 * Set by pause and by completion, and cleared by play and playUrl; it starts false, so a new
	 * instance reports playing through isPlaying.
	 */
	private boolean isPause;
	private String currentUrl;

	// For non-http sources, reports progress once a second until the end is reached
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!currentUrl.contains("http")) {
				int currentP = mediaPlayer.getCurrentPosition();
				int allP = mediaPlayer.getDuration();
				// The loop reschedules only while duration exceeds position, so the tick that
				// reaches the end sends one last report and the loop stops. musicListener is
				// non-null here because only onPrepared starts the loop, and only when a listener
				// exists.
				if (allP > currentP) {
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				musicListener.onBufferingUpdate(currentP, getPlayTime(currentP), allP,
						getPlayTime(allP), 0);
			}
		}
	};

	public interface MusicListener {
		void onCompletion(MediaPlayer mp);
		void onPrepared(MediaPlayer mp);
		void onBufferingUpdate(int currentMsec, String currentTime, int all,
                               String allTime, int percent);
	}

	public MusicPlayer(MusicListener musicListener) {
		try {
			this.musicListener = musicListener;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		isPause = false;
		mediaPlayer.start();

    }

	public void playUrl(String url) {
		isPause = false;
		currentUrl = url;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void stopLocationMusic(){
		handler.removeMessages(0);
	}

	public void pause() {
		isPause = true;
		mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            stopLocationMusic();
            // Releasing frees the native player, and setting mediaPlayer to null is the state
            // MusicPlayerService.playUrl checks before building a new MusicPlayer.
            mediaPlayer.release();
            mediaPlayer = null;
            BaseActivity.IS_SHOW_LL = false;
            MainActivity.hideFloat();
        }
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
        mp.start();
        if(musicListener != null){
            musicListener.onPrepared(mp);
            handler.sendEmptyMessage(0);
        }
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
		isPause = true;
		if(musicListener != null) musicListener.onCompletion(mp);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(musicListener != null){
			int currentP = mediaPlayer.getCurrentPosition();
			int allP = mediaPlayer.getDuration();
			musicListener.onBufferingUpdate(currentP,getPlayTime(currentP),allP,
                    getPlayTime(allP),percent);
		}
	}


	public boolean isPlaying() {
		return mediaPlayer.isPlaying() || !isPause;
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	public void seekTo(int progress) {
		mediaPlayer.seekTo(progress);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, which leads it to call
		// onCompletion.
		mediaPlayer.reset();
		return false;
	}

	private String getPlayTime(int msec) {
		String playSecondStr = "00:00";
		// Anything under one second shows "00:00"; otherwise whole seconds go to FormatMiss, so
		// 3,725,000 ms becomes 3725 s and "01:02:05".
		if (msec / 1000 > 0) {
			playSecondStr = formatPlayTime(msec / 1000);
		}
		return playSecondStr;
	}

	private String formatPlayTime(long time) {
		return FormatMiss(time);
	}

	public static String FormatMiss(long totalSecond) {
		String result = "";
		if (totalSecond <= 0) {
			result = "00:00";
		} else {
            String hh, mm, ss;
			Format format = new DecimalFormat("00");
			hh = (totalSecond / 3600) > 0 ? format.format(totalSecond / 3600) : "";
			mm = (totalSecond % 3600 / 60) > 0 ? format.format(totalSecond % 3600 / 60)
					: "00";
			ss = (totalSecond % 3600 % 60) > 0 ? format.format(totalSecond % 3600 % 60)
					: "00";
			// Hours appear only when nonzero, so 125 seconds gives "02:05".
			if (!TextUtils.isEmpty(hh)) {
				result = result + hh + ":";
			}
			result = result + mm + ":" + ss;
		}
		return result;
	}

}

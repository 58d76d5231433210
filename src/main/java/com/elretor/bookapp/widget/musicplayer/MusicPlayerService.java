/*
 * Runs one MusicPlayer inside an Android Service and exposes it two ways: start intents that carry
 * an action string, and a binder that hands bound clients this service object for direct calls.
 * MyMusicListener turns MusicPlayer callbacks into calls on an optional MyAudioListener registered
 * through setOnMusicListener. After stop, playUrl is the only method that creates a new player.
 */
package com.elretor.bookapp.widget.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.engine.MyAudioListener;

public class MusicPlayerService extends Service {

    private MusicPlayer musicPlayer;
    public boolean isDestory = false;

    public static final String MUSIC_URL = "MUSIC_URL";
    public static final String ACTION_START = "actionStart";
    public static final String ACTION_PAUSH = "actionPaush";
    public static final String ACTION_STOP = "actionStop";
    public static final String ACTION_PLAY = "actionPlay";

    @Override
    public void onCreate() {
        super.onCreate();
        musicPlayer = new MusicPlayer(new MyMusicListener());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent or action of null does nothing and falls through to the default return.
        if(intent == null || intent.getAction() == null){
            return super.onStartCommand(intent, flags, startId);
        }
        if(intent.getAction().equals(ACTION_PAUSH)){
            musicPlayer.pause();
        }else if(intent.getAction().equals(ACTION_STOP)){
            musicPlayer.stop();
        }else if(intent.getAction().equals(ACTION_START)){
            String musicUrl = intent.getStringExtra(MUSIC_URL);
            playUrl(musicUrl);
        } else if(intent.getAction().equals(ACTION_PLAY)){
            // ACTION_PLAY toggles; isPlaying also counts an unpaused player as playing.
            if(!musicPlayer.isPlaying()){
                musicPlayer.play();
            }else{
                musicPlayer.pause();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private MyAudioListener mAudioListener;


    public void play(){
        musicPlayer.play();
    }

    public void pause(){
        musicPlayer.pause();
    }

    /**
     * Clears the shared ActionIntent.MUSIC_SERVICE reference as well as the player, unlike
     * ACTION_STOP, which keeps the MusicPlayer object with a null mediaPlayer.
     */
    public void stop(){
        musicPlayer.stop();
        musicPlayer = null;
        ActionIntent.MUSIC_SERVICE = null;
    }

    public void playUrl(String url){
        // Covers both stopped states: this class's stop sets musicPlayer to null, while
        // MusicPlayer.stop leaves it with a null mediaPlayer.
        if (musicPlayer == null || musicPlayer.mediaPlayer == null) musicPlayer = new MusicPlayer(new MyMusicListener());
        musicPlayer.playUrl(url);
    }

    public boolean isPlaying(){
        return musicPlayer.isPlaying();
    }

    /**
     * Asks MediaPlayer alone, ignoring the paused flag that isPlaying also checks.
     */
    public boolean isPlaying2(){
        return musicPlayer.mediaPlayer.isPlaying();
    }

    public void seekTo(int progress) {
        musicPlayer.seekTo(progress);
    }

    public int getDuration(){
        return musicPlayer.getDuration();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    public class MsgBinder extends Binder {

        /**
         * Returns the service instance itself, so bound callers invoke its methods directly.
         */
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    public void setOnMusicListener(MyAudioListener mAudioListener) {
        this.mAudioListener = mAudioListener;
    }

    private class MyMusicListener implements MusicPlayer.MusicListener {

        @Override
        public void onBufferingUpdate(int currentPosition, String currentTime, int all, String allTime, int secondaryProgress) {
            if (mAudioListener != null) {
                mAudioListener.onProgress(currentPosition,currentTime,all,allTime,secondaryProgress);
                // A position at or past the duration also signals the end of playback, for example
                // 180000 of 180000 ms from the final local-polling report.
                if (currentPosition >= all) mAudioListener.onPlayingOver();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if(mAudioListener != null) mAudioListener.onCompletion();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // A true isDestory skips starting and notifying for one prepare; the flag is then
            // cleared, so the next prepare goes ahead.
            if (!isDestory) {
                mp.start();
                if (mAudioListener != null) mAudioListener.onPrepared();
            }
            isDestory = false;
        }
    }

}

/*
 * Runs a full-screen audio player over a list of audio items passed in the launching intent.
 * initData reads the list, the download permission and a flag that picks between binding
 * MusicPlayerService fresh and reusing the service already stored in ActionIntent.MUSIC_SERVICE.
 * Either way, a MyAudioListener is attached whose callbacks update the play button, the rotating
 * cover and the seek bar. Track changes update audioListInfo.position, copy it to
 * ActionIntent.AUDIOListInfo, then post to the handler, which calls startPlayUrl. The static
 * instances reference lets finshThis close the screen and stop the shared service from elsewhere.
 */
package com.elretor.bookapp.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elretor.bookapp.R;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.engine.MyAudioListener;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.BaseActivity_translucent;
import com.elretor.bookapp.utils.DownLoadUtils;
import com.elretor.bookapp.widget.musicplayer.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and seek-bar listener; setListener registers it on the buttons and on sb.
 */
public class MusicActivity extends BaseActivity_translucent implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ThreadDaoImp impl;
    private Intent mIntent;
    private ImageView iv_back;
    private TextView tv_name;
    private ImageView iv;
    private TextView tv_1;
    private SeekBar sb;
    private TextView tv_2;
    private ImageView iv_pre;
    private ImageView iv_play;
    private ImageView iv_next;
    private String audioUrl;
    private ImageView iv_download;
    /**
     * Read from the intent extra and defaults to false; copied to ActionIntent.CANDownLoad and
     * checked by download().
     */
    private boolean canDownLoad;
    /**
     * When true, the running service in ActionIntent.MUSIC_SERVICE is reused instead of bound, so
     * onDestroy unbinds only when this is false.
     */
    private boolean canShowLoad;
    private MusicPlayerService musicPlayerService;
    private MusicPlayerService musicPlayerService1;
    private AudioListInfo audioListInfo;
    private List<ThreadInfo> currentLists = new ArrayList<>();
    /**
     * Last play-button icon chosen by play(); restored in initData when reusing the running
     * service so the button matches the current state.
     */
    private int imgId = R.drawable.music_pause_selector;
    /**
     * Set in init and cleared in onDestroy only while it still points to the same activity, so an
     * older screen being destroyed does not clear a newer one.
     */
    public static MusicActivity instances;
    /**
     * Tracks whether the cover rotation is running, so start, stop, prepare and completion neither
     * restart it nor clear it twice.
     */
    private boolean isScroll = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_music;
    }

    @Override
    protected void init() {
        instances = this;
        // The translucent status and navigation flags exist only from KITKAT onward.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv = (ImageView) findViewById(R.id.iv);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        sb = (SeekBar) findViewById(R.id.sb);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        impl = new ThreadDaoImp(this);
    }

    /**
     * Finishes the open player screen, if any, and stops the shared service even when no screen is
     * showing.
     */
    public static void finshThis() {
        if (instances != null) {
            instances.finish();
        }
        if (ActionIntent.MUSIC_SERVICE != null)
            ActionIntent.MUSIC_SERVICE.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the screen and marks the floating player visible, but still passes the key to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            MainActivity.showFloat();
            BaseActivity.IS_SHOW_LL = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed; it arrives asynchronously in conn, so
        // playback starts only in onServiceConnected.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);

        iv_play.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_download.setOnClickListener(this);

        sb.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void initData() {
        MainActivity.showFloat();
        BaseActivity.IS_SHOW_LL = true;
        //主要是取的是否是试听列表/下载列表的数据，和有无下载功能/进入详情时不播放注：多个保存在一个list里
        try {
            // Any exception here, such as a missing extra or an out-of-range position, is printed
            // and the method goes on with whatever fields were already set.
            mIntent = getIntent();
            audioListInfo = mIntent.getParcelableExtra("audio_list");
            canDownLoad = mIntent.getBooleanExtra("can_down_loda", false);//默认不可以下载，
            canShowLoad = mIntent.getBooleanExtra("show_loda", false);//默认false，是不进入详情时
            ActionIntent.CANDownLoad = canDownLoad;
            ActionIntent.AUDIOListInfo = audioListInfo;
            // A position of -1 plays item 0 here; elsewhere it disables previous and next, makes
            // completion close the screen, and makes download only show a toast.
            if (audioListInfo.position != -1) {
                audioUrl = getAudioUrl(audioListInfo.position);
                tv_name.setText(audioListInfo.lists.get(audioListInfo.position).title);
            } else {
                tv_name.setText(audioListInfo.lists.get(0).title);
                audioUrl = getAudioUrl(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!canShowLoad) {
            bindMusicService();
        } else {
            iv_play.setImageResource(imgId);
            musicPlayerService = ActionIntent.MUSIC_SERVICE;
            musicPlayerService.setOnMusicListener(new MyAudioListener() {
                @Override
                public void onProgress(int currentPosition, String currentTime, int allPosition, String allTime, int secondaryProgress) {
                    // Progress is moved onto the UI thread before touching the views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSbProgress(currentPosition, currentTime, allPosition, allTime, secondaryProgress);
                        }
                    });
                }

                @Override
                public void onStart() {
                    start();
                }

                @Override
                public void onStop() {
                    stop();
                }

                // With no list position the screen closes and pageSwitch runs; otherwise the next
                // item plays.
                @Override
                public void onCompletion() {
                    if (audioListInfo.position == -1) {
                        finish();
                        pageSwitch();
                    } else
                        playNext();
                }

                @Override
                public void onPrepared() {
                    prepare();
                }

                @Override
                public void onPlayingOver() {
                    completion();
                }
            });
        }
    }

    /**
     * No bounds check; playPre and playNext check the index before calling.
     */
    private String getAudioUrl(int position) {
        return audioListInfo.lists.get(position).audio;
    }

    /**
     * Reloads currentLists from the DAO, then reports true when a record with the same id has end
     * equal to finished. If the DAO returns null, the list from the previous call is searched.
     */
    private boolean isDownLoaded(AudioInfo info) {
        if (impl.getAllThreasInfo() != null) {
            currentLists.clear();
            currentLists.addAll(impl.getAllThreasInfo());
        }

        for (ThreadInfo item : currentLists) {
            if (item.getId() == info.id && item.getEnd() == item.getFinished()) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void processLogic() {
    }

    /**
     * Does nothing until the service is known. The download icon shows only for URLs starting with
     * "http"; a local path such as one beginning with "/" hides it.
     */
    private void startPlayUrl() {
        if (musicPlayerService != null) {
            musicPlayerService.playUrl(audioUrl);
            if (!TextUtils.isEmpty(audioUrl) && audioUrl.startsWith("http"))
                iv_download.setVisibility(View.VISIBLE);
            else
                iv_download.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used only when canShowLoad is false; bound in bindMusicService and unbound in onDestroy.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicPlayerService = ((MusicPlayerService.MsgBinder) service).getService();
            // Playback is posted through the handler; publishing the service to ActionIntent lets
            // later screens opened with canShowLoad reuse it.
            handler.sendEmptyMessage(0);
            ActionIntent.MUSIC_SERVICE = musicPlayerService;

            musicPlayerService.setOnMusicListener(new MyAudioListener() {
                @Override
                public void onProgress(int currentPosition, String currentTime, int allPosition, String allTime, int secondaryProgress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSbProgress(currentPosition, currentTime, allPosition, allTime, secondaryProgress);
                        }
                    });
                }

                @Override
                public void onStart() {
                    start();
                }

                @Override
                public void onStop() {
                    stop();
                }

                @Override
                public void onCompletion() {
                    if (audioListInfo.position == -1) {
                        finish();
                        pageSwitch();
                    } else
                        playNext();
                }

                @Override
                public void onPrepared() {
                    prepare();
                }

                @Override
                public void onPlayingOver() {
                    completion();
                }

            });
        }

    };


    /**
     * Called from the service's start callback; prepare does the same for the prepared callback.
     */
    private void start() {
        if (!isScroll)
            startScroll();
        iv_play.setImageResource(R.drawable.music_pause_selector);
    }

    private void stop() {
        if (isScroll)
            stopScroll();
        iv_play.setImageResource(R.drawable.music_play_selector);
    }

    private void prepare() {
        if (!isScroll)
            startScroll();
        iv_play.setImageResource(R.drawable.music_pause_selector);
    }

    /**
     * Runs on the service's playing-over callback, stopping the rotation before either closing the
     * screen or advancing.
     */
    private void completion() {
        if (isScroll)
            stopScroll();
        if (audioListInfo.position == -1) {
            finish();
            pageSwitch();
        } else
            playNext();
    }


    /**
     * Scales the playback position into the seek bar range. Example: max 100, position 30000 of
     * 120000 gives 100*30000/120000 = 25. Multiplying before dividing keeps integer precision.
     */
    private void setSbProgress(int currentPosition, String currentTime, int allPosition, String allTime, int secondaryProgress) {
        tv_1.setText(currentTime);
        tv_2.setText(allTime);
        sb.setSecondaryProgress(secondaryProgress);
        int currentProgress = sb.getMax() * currentPosition / allPosition;
        sb.setProgress(currentProgress);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pre:
                playPre();
                break;
            case R.id.iv_play:
                play();
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_download:
                download();
                break;
        }
    }

    private void download() {
        if (!canDownLoad) {
            showToastShort("您现在是试听阶段，无法下载音频，如需下载，需另付费用");
        } else {
            // With no list position there is no single item to download, so only a toast is shown.
            if (audioListInfo.position != -1) {
                iv_download.setImageResource(R.mipmap.icon_download_now);
                AudioInfo audioInfo = audioListInfo.lists.get(audioListInfo.position);
                showToastShort(audioInfo.title + "开始下载");
                // The icon switches to the downloading image before the DownLoadUtils singleton is
                // given the item's fields.
                DownLoadUtils.getInstance().downLoadFile(this, audioInfo.id,
                        audioInfo.audio, audioInfo.title, audioInfo.thumb, audioInfo.publishtime, audioInfo.albumId,
                        audioInfo.albumImg, audioInfo.albumName);
            } else {
                showToastShort("已下载");
            }

        }
    }

    /**
     * At position 0 shows the first-track toast. Otherwise it moves back one, for example from 3
     * to 2, resets the time labels, and posts playback through the handler.
     */
    private void playPre() {
        int currentPosition = audioListInfo.position;
        if (currentPosition != -1) {
            if (currentPosition < 1) {
                showToastShort("已到第一首");
                iv_play.setImageResource(R.drawable.music_play_selector);
            } else {
                tv_1.setText("00:00");
                tv_2.setText("00:00");
                iv_play.setImageResource(R.drawable.music_play_selector);
                audioListInfo.position = currentPosition - 1;
                // The shared copy in ActionIntent is kept in step so other screens see the current
                // item.
                ActionIntent.AUDIOListInfo.position = currentPosition - 1;
                tv_name.setText(audioListInfo.lists.get(currentPosition - 1).title);
                audioUrl = getAudioUrl(currentPosition - 1);
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void playNext() {
        int currentPosition = audioListInfo.position;
        if (currentPosition != -1) {
            // Example: with 5 items and position 4, 5 < 5 fails and the last-track toast appears
            // instead.
            if (currentPosition + 1 < audioListInfo.lists.size()) {
                tv_1.setText("00:00");
                tv_2.setText("00:00");
                iv_play.setImageResource(R.drawable.music_play_selector);
                audioListInfo.position = currentPosition + 1;
                ActionIntent.AUDIOListInfo.position = currentPosition + 1;
                tv_name.setText(audioListInfo.lists.get(currentPosition + 1).title);
                audioUrl = getAudioUrl(currentPosition + 1);
                handler.sendEmptyMessage(0);
            } else {
                showToastShort("已到最后一首");
                iv_play.setImageResource(R.drawable.music_play_selector);
            }
        }
    }

    /**
     * Toggles between play and pause, keeping imgId, the cover rotation, the floating player and
     * IS_SHOW_LL in step with the new state.
     */
    private void play() {
        if (musicPlayerService == null) {
            return;
        }
        if (!musicPlayerService.isPlaying()) {
            musicPlayerService.play();
            startScroll();
            iv_play.setImageResource(R.drawable.music_pause_selector);
            imgId = R.drawable.music_pause_selector;
            MainActivity.showFloat();
            BaseActivity.IS_SHOW_LL = true;
        } else {
            musicPlayerService.pause();
            iv_play.setImageResource(R.drawable.music_play_selector);
            imgId = R.drawable.music_play_selector;
            stopScroll();
            MainActivity.hideFloat();
            BaseActivity.IS_SHOW_LL = false;
        }
    }

    /**
     * isScroll is set first; the linear interpolator keeps the R.anim.scroll rotation at a
     * constant speed.
     */
    private void startScroll() {
        isScroll = true;
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.scroll);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv.startAnimation(operatingAnim);
    }

    private void stopScroll() {
        isScroll = false;
        iv.clearAnimation();
    }

    /**
     * Target position computed while dragging and applied only when the drag ends.
     */
    private int progress;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (musicPlayerService != null) {
            // Example: duration 200000, progress 50 and max 100 give 100000. This also runs for
            // programmatic setProgress calls, but seeking happens only in onStopTrackingTouch.
            this.progress = musicPlayerService.getDuration() * progress / seekBar.getMax();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (musicPlayerService != null) {
            musicPlayerService.seekTo(progress);
        }
    }

    /**
     * Every message, whatever its content, starts playback of the current audioUrl.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startPlayUrl();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only on the path where initData bound the service.
        if (!canShowLoad) {
            unbindService(conn);
        }
        if (instances == this) {
            instances = null;
        }
        Log.i("abcd", "onDestroy" + musicPlayerService1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("abcd", "onRestart");
        // Clears the labels and bars each time the screen becomes visible; the next progress
        // callback fills them again.
        tv_1.setText("00:00");
        tv_2.setText("00:00");
        sb.setSecondaryProgress(0);
        sb.setProgress(0);

    }

}

/*
 * Runs HTTP downloads as an Android service. A start request, sent either as an intent or through
 * startDownLoad, records the ThreadInfo row through the DAO. An InitThread then reads the remote
 * length, sizes the local file and posts the info to mHandler, which creates and launches a
 * DownLoadTask keyed by URL in maps. Pause requests mark the row paused and flag the live task.
 * Tasks report progress through MyDownLoadListener, which forwards it to whatever listener a bound
 * client set after reaching the service via MsgBinder.
 */
package com.elretor.bookapp.utils.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownLoadService extends Service {


    /**
     * Extra key under which every intent here carries the serialized ThreadInfo; its value string
     * differs from the constant's name.
     */
    public static final String ACTION_INFO = "fileinfo";
    public static final String THREAD_INFO = "thread_info";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_OVER = "ACTION_OVER";

    /**
     * Message code mHandler treats as "remote length is known, create and start the task".
     */
    public static final int MSG_INIT = 0;
    /**
     * Broadcast action DownLoadTask sends once a download completes.
     */
    public static final String ACTION_UPDATE = "android.intent.action.DOWNLOAD";
    private String TAG = DownLoadService.class.getSimpleName();
    private InitThread mThread;
    private ThreadDao mDao;
    private DownLoadListener downLoadListener;
    /**
     * Live tasks keyed by URL, so at most one entry per URL; a later put for the same URL
     * overwrites the earlier task reference.
     */
    private Map<String, DownLoadTask> maps = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // One DAO, built from the application context, serves every request this service handles.
        mDao = new ThreadDaoImp(AppApplication.getContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_START)) {
                    ThreadInfo threadInfo = (ThreadInfo) intent.getSerializableExtra(ACTION_INFO);
                    // The row is inserted only when absent, so a restart keeps stored progress;
                    // unlike startDownLoad, an existing row's state is not set to LOADING here.
                    if (!mDao.isExists(threadInfo.getUrl(), threadInfo.getId())) {
                        mDao.insertThread(threadInfo);
                    }
                    InitThread initThread = new InitThread(threadInfo);
                    initThread.start();
                    Log.e(TAG, "start:" + threadInfo);
                } else if (intent.getAction().equals(ACTION_STOP)) {
                    ThreadInfo threadInfo = (ThreadInfo) intent.getSerializableExtra(ACTION_INFO);
                    // The paused state is stored even when no task for this URL is in maps.
                    mDao.updateThreadState(threadInfo.getUrl(), threadInfo.getId(), DownLoadTask.PAUSE);
                    if (maps.get(threadInfo.getUrl()) != null) {
                        maps.get(threadInfo.getUrl()).paush();
                    }
                    Log.e(TAG, "stop:" + threadInfo);
                } else if (intent.getAction().equals(ACTION_OVER)) {
                    ThreadInfo threadInfo = (ThreadInfo) intent.getSerializableExtra(ACTION_INFO);
                    // Only forgets the task reference; it neither pauses the task nor changes the
                    // stored row.
                    if (maps.get(threadInfo.getUrl()) != null) {
                        maps.remove(threadInfo.getUrl());
                    }
                }
                return super.onStartCommand(intent, flags, startId);
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; clients call getService on it to reach the public methods below.
        return new MsgBinder();
    }


    // Reads the remote file length and pre-allocates the local file before the download task starts.
    class InitThread extends Thread {
        private ThreadInfo info;

        public InitThread(ThreadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                URL url = new URL(info.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                // Five-second connect limit; no read timeout is set.
                conn.setConnectTimeout(5 * 1000);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                // Length stays -1 unless the reply is 200, and getContentLength gives -1 when the
                // size is unknown, so either case ends the thread without creating a task.
                int length = -1;
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    length = conn.getContentLength();
                }
                if (length <= 0) {
                    return;
                }
                FileUtils fileUtils = new FileUtils();
                File dir = new File(fileUtils.getMusicFilePath());

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, info.getFilename());
                // Preallocating the full length lets the task seek straight to a resume offset,
                // e.g. byte 1000 of a 5000-byte file.
                raf = new RandomAccessFile(file, "rwd");
                raf.setLength(length);
                // DownLoadTask uses this as the upper bound of its Range header, e.g. length 5000
                // gives "bytes=0-5000".
                info.setEnd(length);
                // Creating the task through mHandler runs maps.put on the handler's thread instead
                // of this worker thread.
                Message msg = mHandler.obtainMessage(MSG_INIT, info);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT:
                    ThreadInfo threadInfo = (ThreadInfo) msg.obj;
                    Log.e("MSG_INIT", threadInfo.toString());
                    maps.put(threadInfo.getUrl(), new DownLoadTask(DownLoadService.this, threadInfo, new MyDownLoadListener()));
                    maps.get(threadInfo.getUrl()).download();
                    break;
            }
        }
    };

    public class MsgBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Same effect as an ACTION_STOP intent, for callers holding the binder.
     */
    public void pauseDownLoad(ThreadInfo info) {
        mDao.updateThreadState(info.getUrl(), info.getId(), DownLoadTask.PAUSE);
        if (maps.get(info.getUrl()) != null) {
            maps.get(info.getUrl()).paush();
        }
    }

    /**
     * Unlike the ACTION_START path, an existing row is set back to LOADING before the length check
     * runs.
     */
    public void startDownLoad(ThreadInfo info) {
        if (!mDao.isExists(info.getUrl(), info.getId())) {
            mDao.insertThread(info);
        } else {
            mDao.updateThreadState(info.getUrl(), info.getId(), DownLoadTask.LOADING);
        }
        InitThread initThread = new InitThread(info);
        initThread.start();
    }

    public interface DownLoadListener {
        void onPregress(ThreadInfo info);
    }

    /**
     * Tasks keep this wrapper, so a listener set later through setOnDownLoadListener still
     * receives progress from tasks created earlier.
     */
    private class MyDownLoadListener implements DownLoadListener {


        @Override
        public void onPregress(ThreadInfo info) {
            if (downLoadListener != null) {
                downLoadListener.onPregress(info);
            }
        }
    }

    /**
     * Flags every live task to pause, then drops all references.
     */
    public void clearMap() {
        for (DownLoadTask task : maps.values()) {
            task.paush();
        }
        maps.clear();
    }

    /**
     * Single listener slot; passing null stops forwarding.
     */
    public void setOnDownLoadListener(DownLoadListener listener) {
        this.downLoadListener = listener;
    }

}

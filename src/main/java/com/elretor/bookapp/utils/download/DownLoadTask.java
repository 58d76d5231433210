/*
 * Downloads one URL into the preallocated local file, resuming from progress the DAO stored.
 * download() takes the first stored row for the URL, or the passed info, copies in the freshly
 * measured end, and queues a DownLoadThread on ThreadPoolTool.singleThreadPool. The thread
 * requests the remaining byte range and writes it at the matching file offset. Every 200 ms it
 * saves the byte count and reports progress. paush() only sets the state on info, which the loop
 * checks after each buffer. On completion the row becomes END and ACTION_UPDATE is broadcast; on
 * any exception the count is saved as PAUSE.
 */
package com.elretor.bookapp.utils.download;

import android.content.Context;
import android.content.Intent;

import com.elretor.bookapp.common.API;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.engine.ThreadPoolTool;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.DownLoadUtils;
import com.elretor.bookapp.utils.FileUtils;
import com.elretor.bookapp.utils.PromptManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadTask {
    /**
     * Info handed over by the service: it carries the filename and the end measured by InitThread.
     */
    private ThreadInfo threadInfo;
    private ThreadDao mDao;
    /**
     * Row actually used for progress and state; null until download() runs.
     */
    private ThreadInfo info;
    /**
     * Absolute byte count from the start of the file; run() seeds it with the stored finished
     * value.
     */
    private int finished = 0;
    private Context context;
    private Intent intent;
    /**
     * State codes written both to ThreadInfo and to the DAO.
     */
    public static int INIT = 1;
    public static int PAUSE = 2;
    public static int LOADING = 3;
    public static int END = 4;
    private DownLoadService.DownLoadListener downLoadListener;
    private int state = -1;

    public DownLoadTask(Context context, ThreadInfo threadInfo, DownLoadService.DownLoadListener downLoadListener) {
        this.context = context;
        this.threadInfo = threadInfo;
        mDao = new ThreadDaoImp(context);
        // One intent object, reused for the completion broadcast.
        intent = new Intent(DownLoadService.ACTION_UPDATE);
        this.downLoadListener = downLoadListener;
    }

    public void download() {
        List<ThreadInfo> list = mDao.getThreads(threadInfo.getUrl());
        // The stored row wins over the passed info so its finished count drives the resume offset.
        if (list.size() > 0) {
            info = list.get(0);
        } else {
            info = threadInfo;
        }
        // End always comes from the length just measured, overriding the stored value, and is
        // written back to the database.
        info.setEnd(threadInfo.getEnd());
        info.setState(INIT);
        mDao.updateThreadEnd(info.getUrl(), info.getId(), info.getEnd());
        if (!mDao.isExists(info.getUrl(), info.getId())) {
            mDao.insertThread(info);
        }
        ThreadPoolTool.singleThreadPool.execute(new DownLoadThread());
    }

    /**
     * Takes effect only after the running loop finishes its current buffer write.
     */
    public void paush() {
        info.setState(PAUSE);
    }

    class DownLoadThread extends Thread {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(info.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                // Resume offset, e.g. start 0 and finished 1000 gives "bytes=1000-5000" for a
                // 5000-byte file.
                long start = info.getStart() + info.getFinished();
                conn.setRequestProperty("Range", "bytes=" + start + "-" + info.getEnd());
                FileUtils fileUtils = new FileUtils();
                File file = new File(fileUtils.getMusicFilePath(), threadInfo.getFilename());
                raf = new RandomAccessFile(file, "rwd");
                // The write position matches the requested range, so resumed bytes land after the
                // ones already on disk.
                raf.seek(start);
                finished += info.getFinished();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// the server ignored the Range: the whole file comes from byte 0
                        raf.seek(0);
                        finished = 0;
                    }
                    byte[] buffer = new byte[4 * 1024];
                    int len = -1;
                    long time = System.currentTimeMillis();
                    // Only the stored state changes here; info keeps INIT until the first 200 ms
                    // tick sets LOADING.
                    if (info.getState() != LOADING) {
                        mDao.updateThreadState(info.getUrl(), info.getId(), LOADING);
                    }
                    while ((len = inputStream.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        finished += len;
                        // Checked after every write, so at most one 4 KB buffer lands after
                        // paush() is called.
                        if (info.getState() == PAUSE) {
                            mDao.updateThread(info.getUrl(), info.getId(), finished);
                            info.setState(PAUSE);
                            if (downLoadListener != null) {
                                downLoadListener.onPregress(info);
                            }
                            return;
                        }
                        // Throttle: database writes and progress callbacks happen at most about
                        // once per 200 ms, e.g. once per roughly 50 buffers on a fast link.
                        if (System.currentTimeMillis() - time > 200) {
                            time = System.currentTimeMillis();
                            info.setFinished(finished);
                            if (info.getState() == PAUSE) {
                                mDao.updateThread(info.getUrl(), info.getId(), finished);
                                info.setState(PAUSE);
                                if (downLoadListener != null) {
                                    downLoadListener.onPregress(info);
                                }
                                return;
                            } else {
                                info.setState(LOADING);
                            }
                            if (downLoadListener != null) {
                                downLoadListener.onPregress(info);
                            }
                            mDao.updateThread(info.getUrl(), info.getId(), finished);
                        }
                    }

                    // On normal end of stream, progress is stored as the end value rather than the
                    // counted bytes.
                    mDao.updateThread(info.getUrl(), info.getId(), threadInfo.getEnd());
                    mDao.updateThreadState(info.getUrl(), info.getId(), END);

                    info.setFinished(threadInfo.getEnd());
                    if (downLoadListener != null) {
                        downLoadListener.onPregress(info);
                    }
                    DownLoadUtils.getInstance().deleteDownLoadThread(info);
                    // Reports the completed URL together with the user key returned by
                    // PromptManager.
                    API.addDownLoad(PromptManager.getUserUniquekey(), info.getUrl());
                    context.sendBroadcast(intent);

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a non-2xx code surfacing as an exception, is recorded as
                // a pause so the stored count can drive a later resume.
                info.setState(PAUSE);
                if (downLoadListener != null) {
                    downLoadListener.onPregress(info);
                }
                mDao.updateThread(info.getUrl(), info.getId(), finished);
                mDao.updateThreadState(info.getUrl(), info.getId(), PAUSE);
                DownLoadUtils.getInstance().deleteDownLoadThread(info);

            } finally {
                // Closes the file before the stream and connection; one failing close skips the
                // ones after it.
                try {
                    if (raf != null) {
                        raf.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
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
}

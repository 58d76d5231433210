/*
 * Controls downloads directly, with no server check and no UI work. Each method writes the
 * ThreadInfo state through one shared ThreadDao and then sends an ACTION_START, ACTION_STOP or
 * ACTION_OVER intent carrying the record to DownLoadService. The single instance is created on
 * first use.
 */
package com.elretor.bookapp.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.download.DownLoadService;
import com.elretor.bookapp.utils.download.DownLoadTask;

public class DownLoadUtils2 {
	private static DownLoadUtils2 instance;
	private ThreadDao mDao;
	
	public static DownLoadUtils2 getInstance(){
		
		if(instance == null){
			instance = new DownLoadUtils2();
		}
		return instance;
	}
	
	private DownLoadUtils2(){
		mDao = new ThreadDaoImp(AppApplication
				.getContext());
	}
	

	/**
	 * Does nothing, with no message, when url or fileName is empty. Otherwise it builds an INIT
	 * record, inserts it only if the url and id pair is new, and starts the service.
	 */
	public void downLoadFile(final int id,final String url,final String fileName,final String thumb,final String publictime,final int albumId,final String albumImg,final String albumName){
		
			if (!TextUtils.isEmpty(url)
					&& !TextUtils.isEmpty(fileName)) {
				final ThreadInfo threadInfo = new ThreadInfo(id,url, 0, 0,
						0, fileName, DownLoadTask.INIT,thumb,publictime,albumId,albumImg,albumName);
				if (!mDao.isExists(threadInfo.getUrl(),
						threadInfo.getId())) {
					mDao.insertThread(threadInfo); 
				}
				Intent intent = new Intent(AppApplication.getContext(),
						DownLoadService.class);
				intent.setAction("ACTION_START");
				intent.putExtra("fileinfo", threadInfo); 
				AppApplication.getContext().startService(intent);
			}
	}
	
	/**
	 * Inserts an unknown record, or marks a known one LOADING, before asking the service to start
	 * it.
	 */
	public void downLoadFile(ThreadInfo threadInfo){
		
			
			if (!mDao.isExists(threadInfo.getUrl(),
					threadInfo.getId())) {
				mDao.insertThread(threadInfo);
			}else{
				
				mDao.updateThreadState(threadInfo.getUrl(), threadInfo.getId(), DownLoadTask.LOADING);
			}
			Intent intent = new Intent(AppApplication.getContext(),
					DownLoadService.class);
			intent.setAction("ACTION_START");
			intent.putExtra("fileinfo", threadInfo);
			AppApplication.getContext().startService(intent);
	}
	
	/**
	 * The object is set to PAUSE before it goes into the intent, so the service receives the
	 * paused state as well as the database.
	 */
	public void stopDownLoadFile(ThreadInfo threadInfo){
        mDao.updateThreadState(threadInfo.getUrl(), threadInfo.getId(), DownLoadTask.PAUSE);
        threadInfo.setState(DownLoadTask.PAUSE);

        Intent intent = new Intent(AppApplication.getContext(),
                DownLoadService.class);
        intent.setAction("ACTION_STOP");
        intent.putExtra("fileinfo", threadInfo); 
        AppApplication.getContext().startService(intent);
	}

	/**
	 * Resets the stored state to INIT before telling the service to end the download.
	 */
	public void deleteDownLoadThread(ThreadInfo fileInfo) {
        mDao.updateThreadState(fileInfo.getUrl(), fileInfo.getId(), DownLoadTask.INIT);
        Intent intent = new Intent(AppApplication.getContext(),
				DownLoadService.class);
		intent.setAction("ACTION_OVER");
		intent.putExtra("fileinfo", fileInfo); 
		AppApplication.getContext().startService(intent);
	}
	
	
	
	
}

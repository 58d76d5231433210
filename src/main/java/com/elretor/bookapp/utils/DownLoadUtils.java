/*
 * Starts, pauses and ends audio downloads by writing each ThreadInfo's state to the thread
 * database and then sending an action intent carrying that record to DownLoadService. The two
 * check-first methods ask the server through API.checkDownLoad with the user's unique key. Only a
 * response code of 1 builds a new INIT record, inserts it when no row with the same url and id
 * exists, and starts the service. One lazily created instance shares a single ThreadDao. In every
 * method the database write comes before the intent is sent.
 */
package com.elretor.bookapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.CommonEntity;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.activity.MusicActivity;
import com.elretor.bookapp.ui.adapter.MusicAdapter;
import com.elretor.bookapp.utils.download.DownLoadService;
import com.elretor.bookapp.utils.download.DownLoadTask;

public class DownLoadUtils {
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static DownLoadUtils instance;
	/**
	 * Built on the application context, so it does not hold on to the activity that first asked
	 * for the instance.
	 */
	private ThreadDao mDao;
	
	public static DownLoadUtils getInstance(){
		
		if(instance == null){
			instance = new DownLoadUtils();
		}
		return instance;
	}
	
	private DownLoadUtils(){
		mDao = new ThreadDaoImp(AppApplication
				.getContext());
	}
	

	/**
	 * Returns at once; the outcome arrives later in the API callback. When the server answers code
	 * 2, context is cast to MusicActivity, so callers must pass that activity for the no-login
	 * dialog to show.
	 */
	public void downLoadFile(final Context context, final  int id, final String url, final String fileName,final String thumb,final String publishtime,final int albumId,final String albumImg,final String albumName){
		String uniquekey =PromptManager.getUserUniquekey();

		API.checkDownLoad(uniquekey, url, CommonEntity.class, new API.ApiListener<CommonEntity>() {
			@Override
			public void onApiSuccess(int requestCode, CommonEntity entity, String bak) {
				// Only code 1 starts a download; code 2 asks the user to log in, and any other
				// code shows a long toast naming the file.
				if(entity.code==1){
					if (!TextUtils.isEmpty(url)
							&& !TextUtils.isEmpty(fileName)) {
						// A fresh record in INIT state is built on every call, even when the
						// database already holds this url and id.
						final ThreadInfo threadInfo = new ThreadInfo(id,url, 0, 0,
								0, fileName, DownLoadTask.INIT,thumb,publishtime,albumId,albumImg,albumName);
						// An existing row is left as it is, so a repeat request adds no duplicate
						// row; the service still receives the new INIT record.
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
				}else if(entity.code==2){
					((MusicActivity)context).showNoLoginDialog();
				}else {
					Toast.makeText(AppApplication.getContext(), "\""+fileName+"\""+"下载次数超过3次", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onApiFail(int requestCode, String bak) {
				// Reached when the check request itself fails, as opposed to the server refusing
				// it.
				Toast.makeText(AppApplication.getContext(), "\""+fileName+"\""+"下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Follows the same server-checked path as downLoadFile, but on success it also updates the
	 * adapter row for position. On code 2 it casts context to BaseActivity, and its limit toast is
	 * short.
	 */
	public void downLoadFile2(final MusicAdapter adapter,final int position,final ImageView imagePlay,final Context context, final  int id, final String url, final String fileName,final String thumb,final String publishtime,final int albumId,final String albumImg,final String albumName){
		String uniquekey =PromptManager.getUserUniquekey();

		API.checkDownLoad(uniquekey, url, CommonEntity.class, new API.ApiListener<CommonEntity>() {
			@Override
			public void onApiSuccess(int requestCode, CommonEntity entity, String bak) {
				if(entity.code==1){
					if (!TextUtils.isEmpty(url)
							&& !TextUtils.isEmpty(fileName)) {
						final ThreadInfo threadInfo = new ThreadInfo(id,url, 0, 0,
								0, fileName, DownLoadTask.INIT,thumb,publishtime,albumId,albumImg,albumName);
						if (!mDao.isExists(threadInfo.getUrl(),
								threadInfo.getId())) {
							mDao.insertThread(threadInfo);
						}
						Intent intent = new Intent(AppApplication.getContext(),
								DownLoadService.class);
						intent.setAction("ACTION_START");
						intent.putExtra("fileinfo", threadInfo);
						AppApplication.getContext().startService(intent);
						// Runs only after the service was started, so the row changes only when
						// url and fileName were both non-empty.
						adapter.setView(true,position,imagePlay);
					}
				}else if(entity.code==2){
					((BaseActivity)context).showNoLoginDialog();
				}else {
					Toast.makeText(AppApplication.getContext(), "\""+fileName+"\""+"下载次数超过3次", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onApiFail(int requestCode, String bak) {
				Toast.makeText(AppApplication.getContext(), "\""+fileName+"\""+"下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * Starts or resumes a download without asking the server. Unlike the checked paths, an
	 * existing row is switched to LOADING instead of being left unchanged.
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
	 * Sets PAUSE both in the database and on the passed object, so the ThreadInfo put into the
	 * intent already carries the paused state.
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
	 * Only sends ACTION_OVER; this method does not change the stored state.
	 */
	public void deleteDownLoadThread(ThreadInfo fileInfo) {
        Intent intent = new Intent(AppApplication.getContext(),
				DownLoadService.class);
		intent.setAction("ACTION_OVER");
		intent.putExtra("fileinfo", fileInfo); 
		AppApplication.getContext().startService(intent);
	}
	
	
	
	
}

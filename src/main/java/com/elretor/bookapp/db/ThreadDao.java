package com.elretor.bookapp.db;

import com.elretor.bookapp.entities.ThreadInfo;

import java.util.List;

/**下载信息数据库操作接口
 * 
 */
public interface ThreadDao 
{
   
    	
	    /** 查询数据库中的所有下载线程记录 **/	
	    public List<ThreadInfo> getAllThreasInfo();
	    
	    /** 插入下载进度信息线程到数据库中 **/
		 public void insertThread(ThreadInfo threadInfo);
		 
	    /** 从数据库中删除下载进度线程信息 **/
	    public void deleteThread(String url,int threadId);
	    
	    /** 从数据库中删除所有下载线程信息 **/
	    public void deleteAllThread();

	    /**更新数据库中的下载线程结束位置**/
	    public void updateThreadEnd(String url,int threadId,double end);
	    
	    /**更新数据库中的下载线程完成进度**/
	    public void updateThread(String url,int threadId,double finished);
	    
	    /**更新下载状态**/
	    public void updateThreadState(String url,int threadId,int state);
	    
	    /** 查询文件的线程信息 **/
	    public List<ThreadInfo> getThreads(String url);
	    
	    /**判断线程是否存在指定文件**/
	    public boolean isExists(String url,int threadId);

	}

/*
 * Stores and reads download-thread records in the infos table of DbHelper, each found by its url
 * together with its thread id. Every method opens the database through the one shared helper, runs
 * one parameterized statement and closes the database in finally, so no connection stays open
 * between calls. Errors are printed and swallowed: a failed write just does nothing, and the
 * readers return the rows collected so far, or false. Rows are written from ThreadInfo getters and
 * read back through its setters, column by column.
 */
package com.elretor.bookapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elretor.bookapp.entities.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**数据库操作操作实现类
 * 
 */
public class ThreadDaoImp implements ThreadDao {

	
	/**
	 * Shared by all methods; each call opens and closes its own database through it.
	 */
	private DbHelper helper;
	
	public ThreadDaoImp(Context context){
		helper=new DbHelper(context);
	}
	@Override
	public void insertThread(ThreadInfo threadInfo)
	{
	
		SQLiteDatabase database=null;
		try
		{
			database=helper.getReadableDatabase();
			// Values bind to the twelve placeholders in array order; getId goes into thread_id,
			// not _id. There is no unique key, so inserting the same url and thread id twice
			// stores two rows; isExists can be checked first.
			database.execSQL("insert into infos(thread_id,url,start,end,finished,filename,state,thumb,publishtime,albumid,albumimg,albumname)values(?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{threadInfo.getId(),threadInfo.getUrl(),
					threadInfo.getStart(),threadInfo.getEnd(),threadInfo.getFinished(),
					threadInfo.getFilename(),threadInfo.getState(),threadInfo.getThumb(),threadInfo.getPublishtime(),
								 threadInfo.getAlbumId(),threadInfo.getAlbumImg(),threadInfo.getAlbumName()
			});
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}finally{
				// Runs even when execSQL throws, so the database is closed on every path.
				if(database!=null){
				database.close();
				database=null;
				}
		}
		

	}

	@Override
	public void deleteThread(String url,int threadId)
	{
		SQLiteDatabase database=null;
		try
		{
				
			 database = helper.getReadableDatabase();
			// Removes every row matching both url and thread id; if none match, nothing changes
			// and no error is raised.
			database.execSQL("delete from infos where url=? and thread_id=?",new Object[]{url,threadId});
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			
		}finally{
			if(database!=null){
			database.close();
			database=null;
			}
		}
		
	}

	@Override
	public void updateThreadEnd(String url,int threadId,double end)
	{
		SQLiteDatabase database=null;
		try
		{
			database=helper.getReadableDatabase();
			// Updates all rows matching the pair; with no matching row it silently changes
			// nothing.
			database.execSQL("update infos set end=? where url=? and thread_id=? ", new Object[]{end,url,threadId} );
	     }
		catch (SQLException e)
		{
			e.printStackTrace();
		}finally
		{
			if(database!=null){
			database.close();
			database=null;
			}
			
		}
	}
	@Override
	public void updateThreadState(String url,int threadId,int state)
	{
		SQLiteDatabase database=null;
		try
		{
			database=helper.getReadableDatabase();
			// The state is stored as a plain int; what each value means is up to the callers.
			database.execSQL("update infos set state=? where url=? and thread_id=? ", new Object[]{state,url,threadId} );
	     }
		catch (SQLException e)
		{
			e.printStackTrace();
		}finally
		{
			if(database!=null){
			database.close();
			database=null;
			}
			
		}
	}

	@Override
	public void updateThread(String url, int threadId, double finished)
	{
		SQLiteDatabase database=null;
		try 
		{
			 database=helper.getReadableDatabase();
			// Called for each progress update, and each call opens and closes the database again.
			database.execSQL("update infos set finished=? where url=? and thread_id=?", new Object[]{finished,url,threadId} );
			
		}catch(SQLException e)
		{
			e.printStackTrace();
			
		}
		
		
		finally
		{
			if(database!=null){
			database.close();
			database=null;
			}
			
		}
		
	}

	@Override
	public List<ThreadInfo> getThreads(String url)
	{
		List<ThreadInfo> list=null;
		SQLiteDatabase database=null;
		
		try 
		{
			 // The list is made before the database is opened, so a failure while opening still
			 // returns an empty list rather than null.
			 list=new ArrayList<ThreadInfo>();
			 database=helper.getReadableDatabase();
			Cursor cursor=database.rawQuery("select * from infos where url=?",new String[]{url} );
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					ThreadInfo info=new ThreadInfo();
					// Reads thread_id into the id, mirroring insertThread; start, end and finished
					// are read with getInt.
					info.setId(cursor.getInt(cursor.getColumnIndex("thread_id")));
					info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					info.setStart(cursor.getInt(cursor.getColumnIndex("start")));
					info.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
					info.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
					info.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
					info.setState(cursor.getInt(cursor.getColumnIndex("state")));
					info.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
					info.setPublishtime(cursor.getString(cursor.getColumnIndex("publishtime")));

					info.setAlbumId(cursor.getInt(cursor.getColumnIndex("albumid")));
					info.setAlbumImg(cursor.getString(cursor.getColumnIndex("albumimg")));
					info.setAlbumName(cursor.getString(cursor.getColumnIndex("albumname")));
					list.add(info);
					
				}
				// Reached only if the loop finishes; an exception inside the loop skips this
				// close.
				cursor.close();
			}
		}
	catch (Exception e)
		{
		  e.printStackTrace();
		}
		finally
		{
				if(database!=null){
				database.close();
				database=null;
				}
				
		}
		return list;
	}
	@Override
	public boolean isExists(String url, int threadId)
	{
		SQLiteDatabase database=null;
		Cursor cursor=null;
		boolean isexists=false;
		try {
			  database=helper.getReadableDatabase();
			 // rawQuery takes only string arguments, so threadId 3 is bound as "3".
			 cursor=database.rawQuery("select * from infos where url=? and thread_id=?",new String[]{url,threadId+""});
			if(cursor!=null)
			{
				// True as soon as at least one matching row exists; the row's contents are not
				// read.
				isexists=cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if(cursor!=null)cursor.close();
			if(database!=null)database.close();
		}
		return isexists ;
	}
	@Override
	public List<ThreadInfo> getAllThreasInfo()
	{
		List<ThreadInfo> list=null;
		SQLiteDatabase database=null;
		
		try 
		{
			 list=new ArrayList<ThreadInfo>();
			 database=helper.getReadableDatabase();
			// No filter, so the rows of every url come back in one list.
			Cursor cursor=database.rawQuery("select * from infos",null );
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					ThreadInfo info=new ThreadInfo();
					info.setId(cursor.getInt(cursor.getColumnIndex("thread_id")));
					info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					info.setStart(cursor.getInt(cursor.getColumnIndex("start")));
					info.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
					info.setFinished(cursor.getInt(cursor.getColumnIndex("finished")));
					info.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
					info.setState(cursor.getInt(cursor.getColumnIndex("state")));
					info.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
					info.setPublishtime(cursor.getString(cursor.getColumnIndex("publishtime")));

					info.setAlbumId(cursor.getInt(cursor.getColumnIndex("albumid")));
					info.setAlbumImg(cursor.getString(cursor.getColumnIndex("albumimg")));
					info.setAlbumName(cursor.getString(cursor.getColumnIndex("albumname")));
					
					list.add(info);
					
				}
				cursor.close();
			}
		}
	catch (Exception e)
		{
		  e.printStackTrace();
		}
		finally
		{
				if(database!=null){
				database.close();
				database=null;
				}
				
		}
		return list;
	}
	@Override
	public void deleteAllThread() {
		SQLiteDatabase database=null;
		try
		{
				
			 database = helper.getReadableDatabase();
			// Empties the table but keeps its columns, so later inserts still work.
			database.execSQL("delete from infos");
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			
		}finally{
			if(database!=null){
			database.close();
			database=null;
			}
		}
	}

}

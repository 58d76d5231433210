/*
 * Creates and upgrades the SQLite file that holds one row per download thread in the table infos,
 * which ThreadDaoImp reads and writes through this helper. onCreate builds the base table and then
 * adds the album columns with separate ALTER statements. An upgrade to version 2 runs the same
 * statements after dropping the table.
 */
package com.elretor.bookapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**数据库管理帮助类
 * 
 */
@SuppressWarnings("unused")
public class DbHelper extends SQLiteOpenHelper {

	 private static String DB_NAME = "down.db";
	    /**
	     * Passed to SQLiteOpenHelper; when an installed database has a lower version, onUpgrade
	     * runs with this value as newVersion.
	     */
	    private static int VERSION = 2;
	    private final static String SQL_DROP = "drop table if exists infos";
	    /**
	     * ThreadDaoImp finds each row by the pair of url and thread_id; _id is filled by SQLite
	     * and is never read back.
	     */
	    private final static String SQL_CREATE = "create table if not exists infos(_id integer primary key autoincrement,"
	            + "thread_id integer,"
	            + "url text,start integer,"
	            + "end integer,"
	            + "finished integer,"
	            + "filename text,"
	            + "state integer,"
	            + "thumb text,"
	            + "publishtime text)";

		private final static String SQL_CREATE2 = "create table if not exists infos(_id integer primary key autoincrement,"
	            + "thread_id integer,"
				+ "url text,start integer,"
	            + "end integer,"
	            + "finished integer,"
	            + "filename text,"
				+ "state integer,"
				+ "thumb text,"
				+ "publishtime textalbumid integer,"
				+ "albumimg text,"
				+ "albumname text)";
		private final static String SQL_DELETE="DELETE TABLE temp_table ";
		private final static String SQL_LINSHI="ALTER TABLE infos RENAME TO temp_table";
		private final static String SQL_INTO="INSERT INTO infos SELECT _id,thread_id,url,start,end,finished,filename,state,thumb,publishtime,0,'','', FROM temp_table";
		//专辑相关字段
		private final static String SQL_ADD1="alter table infos add albumid int default 0";
		private final static String SQL_ADD2="alter table infos add albumimg varchar\uff08255\uff09 [null]";
		private final static String SQL_ADD3="alter table infos add albumname varchar\uff08255\uff09 [null]";
		
	/**
	 * Building the helper does not open the file; it is created or upgraded on the first
	 * getReadableDatabase call.
	 */
	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_ADD1);
		 db.execSQL(SQL_ADD2);
		  db.execSQL(SQL_ADD3);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going to version 2 drops and rebuilds the table, so every saved download record is lost
		// on that upgrade.
		switch (newVersion) {
			case 1:
				db.execSQL(SQL_DROP);
				db.execSQL(SQL_CREATE);
				break;
			case 2:
				// The drop must come first, because SQL_CREATE says if not exists and would
				// otherwise keep the old table as it was.
				db.execSQL(SQL_DROP);
				db.execSQL(SQL_CREATE);
				db.execSQL(SQL_ADD1);
				db.execSQL(SQL_ADD2);
				db.execSQL(SQL_ADD3);
				break;
			default:break;
		}
	}

}

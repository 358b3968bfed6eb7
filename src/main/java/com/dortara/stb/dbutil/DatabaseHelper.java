/*
 * Opens the on-device database through SQLiteOpenHelper and builds the play-history table when the
 * file is first created. The schema version decides when onUpgrade runs. Helpers check for a table
 * in sqlite_master and drop it only if it exists.
 */
package com.dortara.stb.dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortara.stb.tool.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseHelper";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs the next time
	 * the database is opened.
	 */
	private static final int VERSION = 2;

	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, VERSION);
	}

	/**
	 * Only the history table is created here. A failure is logged and not rethrown, so the open
	 * still succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		LogUtil.d(TAG, "DatabaseHelper create");
        try {
            createTable(sqLiteDatabase, DatabaseConstants.KEY_SQL_CREATE_TABLE_HISTORY);
              LogUtil.i(TAG, "create table success.");
        } catch (DatabaseException e) {
        	LogUtil.e(TAG,"failure to create table:"+e.getMessage());
        }
	}

	/**
	 * When newVersion is 2, the history table is dropped and rebuilt with the same statement as
	 * KEY_SQL_CREATE_TABLE_HISTORY, so every stored history row is lost. Any other newVersion
	 * leaves the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG,"oldVersion="+oldVersion+" newVersion="+newVersion);
		if(newVersion==2){
			db.execSQL("DROP TABLE  tab_history");
			db.execSQL("CREATE TABLE [tab_history] ([ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[videoID] NVARCHAR(200)  NOT NULL,[videoName] NVARCHAR(200) NOT NULL,[videoLogo] NVARCHAR(200) NOT NULL,[watchHowLong]  INTEGER DEFAULT 0 NULL,[watchEpisode]  NVARCHAR(200) NOT NULL,[watchDate] INTEGER DEFAULT 0 NULL,[lastEpisode] INTEGER DEFAULT -1 NULL,[playComplete] INTEGER DEFAULT -1 NULL,[watchEpisodeIndex] INTEGER DEFAULT 1 NULL,[tmp1] INTEGER DEFAULT 1 NULL,[tmp2] NVARCHAR(200) NULL)");
			LogUtil.i(TAG, "create new table success.");
		}			
	}
	
	/**
	 * Counts sqlite_master rows of type 'table' whose name equals the trimmed argument. It returns
	 * false for a null argument, a zero count, or any exception.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null || null==db) {
			return false;
		}
		Cursor cursor = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) as c from Sqlite_master  ");
			sql.append("where type ='table' and name =? ");
			cursor = db.rawQuery(sql.toString(), new String[]{tableName.trim()});
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG,"tabbleIsExist=="+e.getMessage());
		} finally {
			if (cursor != null && cursor.isClosed()==false) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Any exception from execSQL is turned into a DatabaseException with code
	 * ERROR_DATABASE_CREATE.
	 */
	private void createTable(SQLiteDatabase sqLiteDatabase, String sql) throws DatabaseException {
        try{
            sqLiteDatabase.execSQL(sql);
        }catch (Exception e) {
            throw new DatabaseException(DatabaseException.ERROR_DATABASE_CREATE);
        }
	}
	
    /**
     * The existence check means DROP TABLE is issued only for a table that is present, so a
     * missing table does not cause an SQL error.
     */
    public void dropTable(SQLiteDatabase db,String tabbleName) {
		boolean isExist = tabbleIsExist(db, tabbleName);
		LogUtil.d(TAG,tabbleName+" exist ?="+isExist);
		if (isExist) {
			// 不为空，说明已存在要删除的表
			db.execSQL("DROP TABLE " + tabbleName);
		}
	}

}

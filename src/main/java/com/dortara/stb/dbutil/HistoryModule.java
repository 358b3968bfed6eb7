/*
 * Reads and writes play-history rows in tab_history through a DatabaseHelper built in the
 * constructor. Each method gets a readable or writable database from the helper, runs its
 * statement, and closes the database before returning; getWatchEpisodeId is the one exception and
 * closes only its cursor. watchDate is stored as the epoch milliseconds of local midnight of the
 * viewing day, so rows from the same day share one value and can be grouped. Rows are keyed by
 * videoID: insertOrUpdateHistory updates matching rows and inserts only when none exist.
 */
package com.dortara.stb.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryModule {
	
	private static final String TAG = "HistoryModule";
	/**
	 * Replaced with a new map on every getHistoryList call.
	 */
	private LinkedHashMap<Long, List<VideoPlayHistory>> videoHistoryList = null;
	private DatabaseHelper databaseHelper;
	/**
	 * Reassigned by most methods to the database they just opened. The getHistroyTime and
	 * getOneHistoryInfo methods use a local variable instead.
	 */
	private SQLiteDatabase db;
	private Context mContext;

	
	public HistoryModule(Context context){
		mContext = context;
		init();		
	}
	
	/**
	 * Calling this again replaces the helper with a new one for the same database file.
	 */
	public void init(){		
		/*初始化数据库操作类*/		
		databaseHelper = new DatabaseHelper(mContext, DatabaseConstants.KEY_DATABASE_NAME);
	}
	
	/*获取播放历史数据*/
	public LinkedHashMap<Long, List<VideoPlayHistory>> getHistoryList() throws Exception {
		videoHistoryList = new LinkedHashMap<Long, List<VideoPlayHistory>>();		
		// Gives one row per distinct day, newest first.
		final String QUERY_ALL_HISTORY_DATE = "select watchDate from tab_history group by watchDate order by watchDate desc";
		/*获取可读的数据库对象*/
		db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(QUERY_ALL_HISTORY_DATE, null);
		cursor.moveToFirst();
		List<Long> dateList = new ArrayList<Long>();
		// In SQLite, NULLs sort lowest, so they come last in descending order; stopping at the
		// first NULL therefore skips only rows that have no date.
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			dateList.add(Long.parseLong(cursor.getString(0)));
			cursor.moveToNext();
		}
		cursor.close();
		for (Long date : dateList) {
			List<VideoPlayHistory> videoList = new ArrayList<VideoPlayHistory>();
			// Each day's rows are fetched with a separate query, newest insert first by id.
			String sql = "select * from tab_history where watchDate= " + date +" order by id desc";
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			// Column indexes follow the CREATE order: 1 videoID, 2 videoName, 3 videoLogo, 4
			// watchHowLong, 5 watchEpisode, 6 watchDate.
			while (!c.isAfterLast() && (c.getString(1) != null)) {
				VideoPlayHistory vph = new VideoPlayHistory();
				vph.setVideoID(c.getString(1));
				vph.setVideoName(c.getString(2));
				vph.setVideoLogo(c.getString(3));
				vph.setWatchHowLong(c.getLong(4));
				vph.setWatchEpisode(c.getString(5));
				vph.setWatchDate(c.getString(6));
				videoList.add(vph);
				c.moveToNext();
			}
			videoHistoryList.put(date, videoList);
			c.close();
		}
		db.close();
		return videoHistoryList;
	}
	
	/**
	 * Removes every row with this videoID. String.valueOf of a null String gives the text "null".
	 */
	public void delete(String videoID) throws Exception{
		db = databaseHelper.getWritableDatabase();
		db.delete(DatabaseConstants.KEY_TABLE_NAME_HISTORY, "videoID=?", new String[]{String.valueOf(videoID)});
		db.close();
	}
	
	public void deleteALL() throws Exception{
		db = databaseHelper.getWritableDatabase();
        db.delete(DatabaseConstants.KEY_TABLE_NAME_HISTORY, null, null);
		db.close();
	}
	
	/**
	 * Returns true when at least one row exists for the video. Column 0 is the NOT NULL ID, so the
	 * null check passes for any row found.
	 */
	public boolean isExist(String videoID) throws Exception{		
		db = databaseHelper.getReadableDatabase();
		String sql = "select * from tab_history where videoID=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(videoID)});
        cursor.moveToFirst();
        boolean rval = false;
        if (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
            rval = true;
        }
        cursor.close();
        db.close();
        return rval;		
	}
	
	
	public void insertOrUpdateHistory(VideoPlayHistory vph) throws Exception{
		// isExist opens and closes its own database before this method opens a writable one.
		boolean exist = isExist(vph.getVideoID());
		ContentValues values = new ContentValues();
		values.put("videoID", vph.getVideoID());
		values.put("videoName", vph.getVideoName());
		values.put("videoLogo", vph.getVideoLogo());
		values.put("watchHowLong", vph.getWatchHowLong());
		values.put("watchEpisode", vph.getWatchEpisode());
		values.put("lastEpisode", vph.getLastEpisode());
		values.put("playComplete", vph.getPlayComplete());
		values.put("watchEpisodeIndex", vph.getWatchEpisodeIndex());
		// watchDate must be a decimal string of epoch milliseconds, or parseLong throws.
		// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so a reading at 15:30
		// becomes 00:00 of that day in the default time zone.
		String timeString = DateFormat.format("yyyy-MM-dd", Long.parseLong(vph.getWatchDate())).toString();
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(timeString);
		// The value is stored as text, but the column's INTEGER affinity saves numeric text as an
		// integer.
		values.put("watchDate",date.getTime()+"");
		if(exist){
			//更新
			db = databaseHelper.getWritableDatabase();
			// Rewrites every row with this videoID, so this class keeps one row per video.
			db.update(DatabaseConstants.KEY_TABLE_NAME_HISTORY, values, "videoID=?", new String[]{String.valueOf(vph.getVideoID())});
			db.close();
		}else{
			//插入
			db = databaseHelper.getWritableDatabase();
			db.insert(DatabaseConstants.KEY_TABLE_NAME_HISTORY, null, values);
			db.close();
		}
		
	}
	
	/**
	 * 判断当前日期是否存在
	 * @param watchDate日期
	 * @return若存在返回true,否则返回false
	 */
	public boolean isExistData(Long watchDate){
		// A null or zero date returns false without querying.
		if(watchDate==null||watchDate==0)return false;
		db = databaseHelper.getReadableDatabase();
		String sql = "select * from tab_history where watchDate= " + watchDate;
		LogUtil.d(TAG,sql);
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor==null){
			db.close();
			return false;
		}
		// Any matching row for that day makes the result true.
		if(cursor.getCount()>0){
			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();
		return false;
	}
	
	/**
	 * 获取最近的观看日期
	 * @return 最大的watchDate,若无则返回0
	 */
	public Long getMaxHistoryTime(){
		// On an empty table, max() returns one row holding NULL; getLong reads that as 0, so the
		// result is 0 either way.
		Long maxTime = 0L;
		db = databaseHelper.getReadableDatabase();
		String sql = "select max(watchDate) from tab_history";
		LogUtil.d(TAG,sql);
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor==null){
			db.close();
			return maxTime;
		}
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			maxTime = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return maxTime;
	}
	
	/**
	 * 根据视频ID，查询出当前观看的集数ID
	 * @param videoID
	 * @return 集数ID,若无则返回空字符串
	 */
	public String getWatchEpisodeId(String videoID){
		// Returns the watchEpisode of the first matching row, or "" when there is no row or the
		// value is NULL.
		final String QUERY_WATCH_EPISODEID = "select watchEpisode from tab_history where videoID = ?";
		Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(QUERY_WATCH_EPISODEID, new String[]{String.valueOf(videoID)});
		cursor.moveToFirst();
		String curepid = "";
		if (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			curepid = cursor.getString(0);
		}
		cursor.close();
		return curepid;
	}
	
	/**
	 * 根据视频ID集数id去数据库查找对应播放时长
	 * @param videoID
	 * @param videoEpisode
	 * @return 播放时长
	 */
	public long getHistroyTime(String videoID,String videoEpisode){
		// Matches on both video and episode and returns the first row's watchHowLong. It returns 0
		// when there is no match or on any exception, which is logged.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
        long rtnVideoTime = 0;
        String sql ="select watchHowLong from tab_history where videoID = ? and watchEpisode = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(videoID), String.valueOf(videoEpisode)});
            if ((cursor != null)&&cursor.moveToFirst()) {
                rtnVideoTime = cursor.getLong(0);
                LogUtil.i(TAG, "queryVideoInfo historyTime: "+rtnVideoTime);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryVideoInfo error: "+e.getMessage());
        }finally{
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return rtnVideoTime;
	}
	
	/**
     * 通过视频ＩＤ，从数据库中查出对应的播放时长
     * @param videoID
     * @return 播放时长
     */
    public long getHistroyTime(String videoID){
        // Ignores the episode and returns the first row's watchHowLong for the video, or 0.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        long rtnVideoTime = 0;
        String sql ="select watchHowLong from tab_history where videoID = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(videoID)});
            if ((cursor != null)&&cursor.moveToFirst()) {
                rtnVideoTime = cursor.getLong(0);
                LogUtil.i(TAG, "getHistroyTime historyTime: "+rtnVideoTime);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getHistroyTime error: "+e.getMessage());
        }finally{
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return rtnVideoTime;
    }
    
    /**
     * Fills columns 1 to 9 from the first matching row. It returns null when no row matches or on
     * an exception; tmp1 and tmp2 are not read.
     */
    public VideoPlayHistory getOneHistoryInfo(String videoID){
         SQLiteDatabase db = databaseHelper.getReadableDatabase();
         VideoPlayHistory vph = null;
         Cursor cursor =  null;
         String sql = "select * from tab_history where videoID = ?";
         try {
             cursor =  db.rawQuery(sql, new String[]{String.valueOf(videoID)});
             if(cursor!=null&&cursor.moveToFirst()){
                 vph = new VideoPlayHistory();
                 vph.setVideoID(cursor.getString(1));
                 vph.setVideoName(cursor.getString(2));
                 vph.setVideoLogo(cursor.getString(3));
                 vph.setWatchHowLong(cursor.getLong(4));
                 vph.setWatchEpisode(cursor.getString(5));
                 vph.setWatchDate(cursor.getString(6));
                 vph.setLastEpisode(cursor.getInt(7));
                 vph.setPlayComplete(cursor.getInt(8));
                 vph.setWatchEpisodeIndex(cursor.getInt(9));
             }
        } catch (Exception e) {
            LogUtil.e(TAG, "getOneHistoryInfo error: "+e.getMessage());
        }finally{
            if(cursor!=null){
               cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
         return vph;
    }
	
}

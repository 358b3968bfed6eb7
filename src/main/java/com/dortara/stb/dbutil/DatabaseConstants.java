/*
 * Holds the SQLite file name, the table and column names, and the CREATE TABLE statements that
 * DatabaseHelper runs for the play-history table.
 */
package com.dortara.stb.dbutil;

public class DatabaseConstants {
	
	public static final String KEY_DATABASE_NAME = "japanvod.db";
	//播放历史记录相关表tab_history
	public static final String KEY_TABLE_NAME_HISTORY = "tab_history";
	/**
	 * SQLite matches column names without regard to case, so "id" refers to the [ID] column
	 * declared in the statements below.
	 */
	public static final String KEY_COLUMN_ID = "id";
	public static final String KEY_VIDEO_ID = "videoID";
	public static final String KEY_VIDEO_NAME = "videoName";
	public static final String KEY_VIDEO_LOGO = "videoLogo";
	/**
	 * In the history table, lastEpisode and playComplete default to -1, and watchEpisodeIndex and
	 * tmp1 default to 1, when an insert leaves them out.
	 */
	public static final String KEY_WATCH_HOWLONG = "watchHowLong";
	public static final String KEY_WATCH_EPISODEID = "watchEpisode";
	public static final String KEY_WATCH_FINISH = "playComplete";
	public static final String KEY_WATCH_DATE = "watchDate";
	public static final String KEY_WATCH_LASTONE = "lastEpisode";
	public static final String KEY_WATCH_EPISODEINDEX = "watchEpisodeIndex";
	public static final String KEY_WATCH_TMP1 = "tmp1";
	public static final String KEY_WATCH_TMP2 = "tmp2";
	//收藏相关表tab_collect
	public static final String KEY_TABLE_NAME_COLLECT = "tab_collect";
	//建表操作
	public static final String KEY_SQL_CREATE_TABLE_HISTORY  = "CREATE TABLE [tab_history] ([ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[videoID] NVARCHAR(200)  NOT NULL,[videoName] NVARCHAR(200) NOT NULL,[videoLogo] NVARCHAR(200) NOT NULL,[watchHowLong]  INTEGER DEFAULT 0 NULL,[watchEpisode]  NVARCHAR(200) NOT NULL,[watchDate] INTEGER DEFAULT 0 NULL,[lastEpisode] INTEGER DEFAULT -1 NULL,[playComplete] INTEGER DEFAULT -1 NULL,[watchEpisodeIndex] INTEGER DEFAULT 1 NULL,[tmp1] INTEGER DEFAULT 1 NULL,[tmp2] NVARCHAR(200) NULL)";
	/**
	 * The collect table keeps only the row ID and the video's id, name and logo, and all four are
	 * NOT NULL.
	 */
	public static final String KEY_SQL_CREATE_TABLE_COLLECT  = "CREATE TABLE [tab_collect] ([ID] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,[videoID] NVARCHAR(200)  NOT NULL,[videoName] NVARCHAR(200) NOT NULL,[videoLogo] NVARCHAR(200) NOT NULL)";
}

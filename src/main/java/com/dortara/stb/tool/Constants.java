/*
 * Holds the settings file name, the current decode mode and the relative endpoint paths that
 * HttpUtil joins to the saved server address. The paths carry no leading slash; HttpUtil would
 * strip one anyway, and it adds a slash after the server when the server lacks one.
 */
package com.dortara.stb.tool;

/**
 * Settings file name, the decoder in use and the backend's endpoints, relative to the server that
 * Tool.getServer returns (HttpUtil joins them).
 */
public class Constants {

	public static final String SETTING_CONFIG = "setting_config";

	/** 1 exo, 2 soft (ijk), 3 hard (VideoView); MujiTVApplication loads the saved value. */
	public static int DECODE_MODE = 1;

	/**
	 * Account endpoints: login, activation, recharge, unbinding and the PIN pair, plus the server
	 * time and upgrade info.
	 */
	public static final String USER_LOGIN = "user/login";
	public static final String ACTIVE_URI = "user/activate";
	public static final String RECHARGE_URI = "user/recharge";
	public static final String UNBIND_URI = "user/unbind";
	public static final String CHANGE_PWD = "user/change_pin";
	public static final String CHECK_PWD = "user/check_pin";
	public static final String SYSTEM_TIME = "system/time";
	public static final String GET_UPGRADE_INFO = "app/upgrade";

	/**
	 * Live TV and EPG endpoints; the EPG programmes come in two versions, programs and
	 * programs_v2.
	 */
	public static final String GET_GROUP = "live/groups";
	public static final String GET_CHANNEL_LIST = "live/channels";
	public static final String GET_LIVE_PLAYURL = "live/play_url";
	public static final String GET_EPGDATE_LIST = "epg/dates";
	public static final String GET_EPG_TEXT_NEW = "epg/programs";
	public static final String GET_EPG_TEXT_NEW_V2 = "epg/programs_v2";
	public static final String GET_NOTIFICATION_URL = "notice/scroll";
	public static final String GET_PROBLEM_LIST = "feedback/problems";
	public static final String SEND_FEEDBACK = "feedback/send";

	public static final String GET_VOD_LEFTFILTER = "vod/categories";
	public static final String GET_VODLIST_DATA = "vod/list";
	public static final String GET_VODDETAIL_DATA = "vod/detail";
	public static final String GET_REC_DATA = "vod/related";
	public static final String GET_EPISODE_DATA = "vod/episodes";
	public static final String SEARCH_URI = "vod/search";
	public static final String SEARCH_LX_LIST = "search/hot";
	public static final String SEARCH_ADD_HISTORY = "search/history/add";
}

/*
 * Holds process-wide state for the app in static fields (group and channel lists, EPG data,
 * contract, MAC, screen size) and fills part of it at startup: the cache, a header string, the
 * image loader, the MAC, display size, the decode mode and the switch table. Other code reads and
 * writes these fields directly. The mode-filter methods derive usedGroupList and
 * usedAllChannelList from groupList and allChannelList: mode 0 drops locked groups and CR
 * channels, any other mode keeps everything. makeAllChannelListByMode must run before
 * getChannelById returns real channels, and needs groupList loaded to refresh the "all" group.
 * Activities register themselves so they can all be finished at once, optionally killing the
 * process.
 */
package com.dortara.stb;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.ACache;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.DeviceConfiguration;
import com.dortara.stb.tool.DeviceSize;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MujiTVApplication extends Application {
	private static final String TAG = "MujiTVApplication";
	// singleton of application

	private static MujiTVApplication instance;
	public static ArrayList<GroupInfo> groupList;
	public static ArrayList<GroupInfo> usedGroupList;
	/**
	 * Activities added by addActivity stay referenced here until one of the remove methods clears
	 * the list.
	 */
	private static ArrayList<Activity> activities;

	static {
		LogUtil.i(TAG, "MujiTVApplication,Version:1.58");
		LogUtil.setLogLevel(0);
		// Created in the static initializer so addActivity works even before onCreate runs.
		activities = new ArrayList<>();
	}

	public static ArrayList<ChannelInfo> allChannelList;
	/**
	 * Created eagerly so makeAllChannelListByMode can clear it without a null check, and
	 * getChannelById sees an empty list rather than null before any filtering.
	 */
	public static ArrayList<ChannelInfo> usedAllChannelList = new ArrayList<>();

	public static GroupInfo curGroupInfo;
	public static String mac;
	public static Contract contract;
	public static String header;

	public static ACache aCache;
	public static long myLeftTime; // 左上角订阅剩余的时间
	public static Bitmap theBitmap;
	public static VodDetail vodDetail;

	public static String episodeImgPath; // 这个是data里的episode.png路径

	public static NewEpgInfo newEpgInfo; // 记录最新的电子节目单信息

	public static ArrayList<NewEpgInfo> newEpgInfoList;
	/**
	 * Computed once when the class loads, so it keeps that day's value for the life of the
	 * process.
	 */
	public static String dateNow = Tool.getDateNow();
	public static ArrayList<String> playBackDateList = new ArrayList<>(); // 电子节目单所涉及的日期
	public static HashMap<String, ArrayList<NewEpgInfo>> playBackMap = new HashMap<>();
	public static String vod_serverCode;
	public static String live_serverCode;
	public static String pb_serverCode;

	public static boolean expiredExit = false; // 到期后是否退出

	public static boolean checkOk = false; // 检测订阅是否OK

	public static DeviceSize deviceSize;

	public static boolean rechargeFlag = false; // true代表打开充值界面,false不用打开

	public static boolean clickMode;

	public static ArrayList<ProblemItem> problemList = new ArrayList<>();
	public static HashMap<String, String> switchTable = new HashMap<>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every registered activity, empties the list, then kills the current process;
	 * System.exit follows as a second way to stop.
	 */
	public static void removeActivities() {
		for (Activity activity : activities) {
			LogUtil.i(TAG, "removeActivities->" + activity);
			if (activity != null) {
				activity.finish();
			}
		}

		if (activities != null) {
			activities.clear();
		}

		// 直接杀死整个进程
		LogUtil.i(TAG, "killProcess when exit");
		Process.killProcess(Process.myPid());

		System.exit(0);
	}

	/**
	 * Finishes and forgets all activities like removeActivities but keeps the process alive, drops
	 * the contract and stores mode 0, the mode in which the filter methods hide locked groups and
	 * CR channels.
	 */
	public static void justRemoveActivities() {
		for (Activity activity : activities) {
			LogUtil.i(TAG, "removeActivities->" + activity);
			if (activity != null) {
				activity.finish();
			}
		}

		if (activities != null) {
			activities.clear();
		}
		contract = null;
		Tool.saveMode2Sp(instance, 0);
	}

	@Override
	public void onCreate() {
		LogUtil.i(TAG, "MujiTVApplication onCreate");
		// Set first because getMac and the header line both use instance.
		instance = MujiTVApplication.this;

		aCache = ACache.get(this);// 初始化缓存
		// Built from the app name, an underscore and the version code from Tool.
		header = getString(R.string.app_name) + "_" + Tool.getVersionCode(instance);
		episodeImgPath = getFilesDir() + "/img/episode.png";

		initImageLoader();
		getMac();

		// 获取分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm != null) {
			deviceSize = new DeviceSize();
			deviceSize.deviceWidth = dm.widthPixels;
			deviceSize.deviceHeight = dm.heightPixels;
			deviceSize.density = dm.density;
			LogUtil.i(TAG, "==" + deviceSize);
		}
		// 初始化，解码方式是硬解还是软解
		SharedPreferences preferences = getSharedPreferences(Constants.SETTING_CONFIG, MODE_PRIVATE);
		// Below API 21 the default is 2, otherwise 1; a value already saved under DECODE_MODE
		// takes precedence.
		int defaultMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
		Constants.DECODE_MODE = preferences.getInt("DECODE_MODE", defaultMode);
		LogUtil.i(TAG, "DECODE_MODE: " + Constants.DECODE_MODE + " episodeImgPath->" + episodeImgPath);

		Tool.getSwitchTable(this);
		super.onCreate();
	}

	/**
	 * 核对mac值用
	 */
	private void getMac() {
		DeviceConfiguration conf = new DeviceConfiguration();
		mac = conf.getRealMac(instance);
		LogUtil.i(TAG, "mac: " + mac);
	}

	/**
	 * Returns the first group whose type equals the argument, or null for an empty type, an
	 * unloaded groupList or no match.
	 */
	public static GroupInfo getGroupInfo(String type) {
		if (!TextUtils.isEmpty(type) && groupList != null) {
			for (GroupInfo groupInfo : groupList) {
				if (groupInfo.getType().equals(type)) {
					return groupInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search by group id; returns that group's channel list, or null when groupList is null
	 * or no id matches.
	 */
	public static ArrayList<ChannelInfo> getChannelList(int groupId) {
		if (groupList != null) {
			for (GroupInfo groupInfo : groupList) {
				if (groupId == groupInfo.getGroupId()) {
					return groupInfo.getChannelList();
				}
			}
		}
		return null;
	}

	//初始化图片加载框架
	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Ten loader threads, a 2 MB LRU memory cache and an unlimited disk cache in the app's
		// cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(10)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))// 这里调整了内存的限制
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))// 自定义缓存路径
				.diskCacheSize(50 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);

		// for debug
		// 这里写true,用于显示调试信息,比如读取到缓存文件,就会提示
		L.writeDebugLogs(false);
		L.writeLogs(false);

		LogUtil.d(TAG, "initImageLoader isInited() " + ImageLoader.getInstance().isInited());
	}

	public static MujiTVApplication getInstance() {
		return instance;
	}

	/**
	 * 根据是否是观察模式,决定usedGroupList的初步内容,比如是否剔除CR等
	 */
	public static void makeGroupListByMode() {
		// With groupList null or empty nothing happens, so usedGroupList keeps its previous
		// contents.
		if (!Tool.isListEmpty(groupList)) {
			if (usedGroupList != null) {
				// Clearing the old list before replacing it also empties it for any code still
				// holding the old reference.
				usedGroupList.clear();
			}
			usedGroupList = new ArrayList<>();
			
			//- 只显示非CR的group！！！！！
			if (Tool.getMode(instance) == 0) {
				for (GroupInfo groupInfo : groupList) {
					if (Tool.getMode(instance) == 0) {
						if (groupInfo.isLocked()) {
							// Group为CR,且当前是观察模式,则该group不予以显示
							LogUtil.e("0425", "donot show locked-group->" + groupInfo.getGroupName());
							continue;
						}
					}
					usedGroupList.add(groupInfo);
				}
			} else {
				usedGroupList.addAll(groupList);
			}
			LogUtil.e("0425", "final usedGroupList->" + usedGroupList.size());
		}
	}

	public static void makeAllChannelListByMode() {
		// With allChannelList null or empty, usedAllChannelList keeps its previous contents.
		if (!Tool.isListEmpty(allChannelList)) {
			usedAllChannelList.clear();
			if (Tool.getMode(instance) == 0) {
				for (ChannelInfo channelInfo : allChannelList) {
					if (!channelInfo.isCR()) { // 观察模式时,过滤掉CR频道
						usedAllChannelList.add(channelInfo);
					}
				}
			} else {
				usedAllChannelList.addAll(allChannelList);
			}

			LogUtil.e("0514", "final usedAllChannelList->" + usedAllChannelList.size());

			// 去除allGroupInfo里的CR
			GroupInfo allGroupInfo = getGroupInfo("all");
			if (allGroupInfo != null) {
				if (!Tool.isListEmpty(usedAllChannelList)) {
					LogUtil.e("0514", "refresh allGroupInfo channelList");
					allGroupInfo.setChannelList(usedAllChannelList);
				}
			}
		}
	}

	public static ChannelInfo getChannelById(int channelId) {
		ChannelInfo channelInfo = null;
		if (!Tool.isListEmpty(usedAllChannelList)) {
			// indexOf compares with equals, so a probe ChannelInfo built from the id finds a match
			// only if ChannelInfo equality depends on that id.
			int index = usedAllChannelList.indexOf(new ChannelInfo(channelId));
			if (index >= 0) {
				channelInfo = usedAllChannelList.get(index);
			}
		}
		// Never returns null: a missing id or an empty list yields a new default ChannelInfo.
		return channelInfo == null ? new ChannelInfo() : channelInfo;
	}

}

/*
 * Shows a left category menu and a paged five-column video grid for the group id passed in the
 * intent. onCreate requests the category list, and UPDATE_LEFT_FILTER turns the reply into the
 * menu. Selecting a menu entry posts FOCUS_LEFT, which runs getData for page 1. Each reply is
 * parsed into pgrpList, and UPDATE_VIDEOLIST appends it to mList, the list the adapter draws.
 * Scrolling to the end calls loadMoreData for the next page, up to maxPageIndex. setKey waits for
 * a pause in typing before it searches, and isOld drops replies that a newer category or search
 * key has superseded.
 */
package com.dortara.stb.vod.vodlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.BaseData;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.VodFilter;
import com.dortara.stb.model.VodListPageLine;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.voddetail.VodDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VodListActivity extends Activity {
	private static final String TAG = "VodListActivity";
	/**
	 * Message codes for updateHandler. Only setKey posts DELAY_SEARCH_KEY.
	 */
	public static final int UPDATE_LEFT_FILTER = 1;
	public static final int UPDATE_VIDEOLIST = 2;
	public static final int FOCUS_LEFT = 3;
	private static final int DELAY_SEARCH_KEY = 4;

	/**
	 * Milliseconds setKey waits after the last key before searching.
	 */
	private static final int SEARCH_DELAY_TIME = 1000;

	private VodListHolder mHolder;
	private Context context;
	/**
	 * One-based page number of the latest request. loadMoreData raises it before asking for the
	 * next page.
	 */
	private int pageIndex = 1;
	private int prefirstVisibleItem = 0;
	private boolean isLoading = false; // 是否在加载
	/**
	 * "all" means no film_cate_id is sent, so the server is not filtered by category.
	 */
	private String curLeftID = "all";
	/**
	 * The adapter is built on this same list object, so clearing or appending here changes what
	 * the grid shows.
	 */
	private List<BaseData> mList = new ArrayList<BaseData>();
	/**
	 * Holds only the most recently received page. UPDATE_VIDEOLIST appends it to mList.
	 */
	private ArrayList<BaseData> pgrpList;
	private VideoListAdapter mAdapter;
	private ArrayList<VodFilter> filterList;
	private String searchKey;
	/**
	 * Taken from the latest reply's page line. It stays 0 until the first reply, so loadMoreData
	 * does nothing before then.
	 */
	private int maxPageIndex;
	private Contract contract;
	private String pid;
	/**
	 * Number of five-item grid rows for the server's total, rounded up. For example, a total of 23
	 * gives 5.
	 */
	private int maxLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		setContentView(R.layout.vodlist_layout);
		context = this;
		contract = MujiTVApplication.contract;
		initView();
		// pid is set in initView, so initView must run before this call.
		getLeftFilter(pid);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		LogUtil.i(TAG, "initView");
		mHolder = new VodListHolder(this);
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		LogUtil.i(TAG, "intent pid: " + pid);
		// An intent without a "pid" extra falls back to the default group id.
		if (TextUtils.isEmpty(pid)) {
			pid = "35"; // 拿不到pid时使用默认id
		}
		LogUtil.i(TAG, "final pid: " + pid);

		mHolder.setGroupName(intent.getStringExtra("name"));

		mHolder.getVideoListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The grid shows five items per row. For example, position 7 gives row 7/5+1 = 2,
				// shown as "2/maxLine".
				int curIndex = (position / 5) + 1;
				mHolder.setCurPage(curIndex + "/" + maxLine);
				mHolder.setCurVideo(mList.get(position).getVideoName());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mHolder.getVideoListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e(TAG, "onScrollStateChanged");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// prefirstVisibleItem only changes when a load is triggered. Further scroll
				// callbacks at the same first item therefore do not request the same page again. A
				// fresh load resets it to -1, so a first page that fits the screen loads the next.
				if ((prefirstVisibleItem != firstVisibleItem)) {
					// True once the last visible item reaches the last loaded item.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						Log.e(TAG, "load more");
						loadMoreData();
						prefirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});

		mHolder.getVideoListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 打开电影详情
				LogUtil.i(TAG, "videoList onItemClick pos: " + position);
				// A click past the loaded items, for example right after a fresh load cleared
				// mList, is ignored.
				if (mList == null || mList.size() <= position) {
					LogUtil.i(TAG, "size smaller than pos.");
					return;
				}
				BaseData item = mList.get(position);
				if (item != null) {
					Intent intent = new Intent();
					intent.setClass(context, VodDetailActivity.class);
					intent.putExtra("filmId", item.getVideoId());
					intent.putExtra("title", item.getVideoName());
					startActivity(intent);
				}
			}
		});

		// 左侧菜单的选中监听
		mHolder.getMenuListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 根据条件刷新内容
				LogUtil.e(TAG, "onItemSelected pos: " + position);
				if (Tool.isListEmpty(filterList, position)) {
					return;
				}
				// Choosing a category ends any search, so the request and isOld treat it as a
				// plain category load.
				searchKey = "";
				VodFilter f = filterList.get(position);
				if (f != null) {
					if (curLeftID.equals(f.getId())) {
						LogUtil.i(TAG, "click the same type.");
						return;
					}
					mHolder.setNodataVis(false);
					curLeftID = f.getId();
					// The buffer shows and the grid hides at once, before the delayed request
					// starts.
					mHolder.clickType(false);
					// Removing the pending message means that moving quickly through the menu
					// loads only the last entry that stays selected for 400 ms.
					updateHandler.removeMessages(FOCUS_LEFT);
					updateHandler.sendEmptyMessageDelayed(FOCUS_LEFT, 400);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void getLeftFilter(String pid) {
		LogUtil.i(TAG, "getLeftFilter pid: " + pid);
		// Without a token no request is made, and the menu stays empty.
		if (contract == null || TextUtils.isEmpty(contract.getToken())) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		// begin get the values
		RequestParams params = new RequestParams();
		params.put("code", "JP_VOD");
		params.put("pid", pid);
		params.put("token", contract.getToken());

		// The key is built from the URL and the parameters' string form, so a cached reply matches
		// only the same pid and token.
		final String cacheKey = Constants.GET_VOD_LEFTFILTER + params;
		HttpUtil.get(Constants.GET_VOD_LEFTFILTER, params, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(int errcode, final String result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							// The raw reply is kept so that a later failed request can rebuild the
							// menu from it in onFailure.
							MujiTVApplication.aCache.put(cacheKey, result, 172800);
							filterList = JsonUtil.leftFilter2Model(result);
							updateHandler.sendEmptyMessage(UPDATE_LEFT_FILTER);
						} // end if
					} // end uirun
				});
			}

			@Override
			public void onFailure(Throwable error, final String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						LogUtil.i(TAG, "getFilterData onFailure");
						// On failure the menu is built from the last cached reply, if there is
						// one. Otherwise it stays unchanged.
						String value = MujiTVApplication.aCache.getAsString(cacheKey);
						if (!TextUtils.isEmpty(value)) {
							LogUtil.i(TAG, "getFilterData from local.");
							filterList = JsonUtil.leftFilter2Model(value);
							updateHandler.sendEmptyMessage(UPDATE_LEFT_FILTER);
						}
					}
				});
			}
		});
	}

	private void getData(final String leftId, final boolean loadmore) {
		if (contract == null || TextUtils.isEmpty(contract.getToken())) {
			LogUtil.e(TAG, "wtf~, token is null.");
			return;
		}
		// Set before the request and cleared in both callbacks of a reply still wanted.
		// loadMoreData refuses to start while it is true.
		isLoading = true;
		LogUtil.i(TAG, "getData leftId: " + leftId + " loadMore: " + loadmore + " searchKey: " + searchKey);
		// Only a fresh load shows the buffer and hides the grid. A load-more leaves the grid in
		// place.
		mHolder.clickType(loadmore);
		// A fresh load starts again from page 1 with an empty list, which the grid is told of.
		// Load-more keeps the existing items and pageIndex.
		if (!loadmore) {
			prefirstVisibleItem = -1;
			pageIndex = 1;
			if (mList != null) {
				mList.clear();
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		Log.i("VodListActivity", "pageIndex: " + pageIndex);
		RequestParams params = new RequestParams();
		params.put("type_page", "1");
		// With "all" the category parameter is omitted.
		if (!"all".equals(leftId)) {
			params.put("film_cate_id", leftId);
		} else {
			LogUtil.i(TAG, "it is all.");
		}
		params.put("page", pageIndex + "");
		params.put("code", "JP_VOD");
		params.put("token", contract.getToken());
		if (!TextUtils.isEmpty(searchKey)) {
			params.put("keyword", searchKey);
		}
		// Captures the search key used for this request, so that isOld can compare it with the key
		// current when the reply arrives.
		final String key = searchKey;
		HttpUtil.get(Constants.GET_VODLIST_DATA, params, new MyHttpResponseHandler() {
			/**
			 * A reply that comes after the user has moved to another search key, or with no key to
			 * another category, is no longer wanted and is dropped.
			 */
			private boolean isOld() {
				return !TextUtils.equals(key, searchKey) || (TextUtils.isEmpty(key) && !leftId.equals(curLeftID));
			}

			@Override
			public void onSuccess(int errcode, final String result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (isOld()) {
							return;
						}
						// Cleared only for a wanted reply. A stale reply leaves the flag to the
						// newer request that superseded it.
						isLoading = false;
						LogUtil.i(TAG, "getData success result: " + result);
						LogUtil.i(TAG, "getData onSuccess.");
						if (!TextUtils.isEmpty(result)) {
							pgrpList = JsonUtil.vodList2Model(result);
							VodListPageLine pgLine = JsonUtil.pageLine2Model(result);
							if (pgLine != null) {
								maxPageIndex = pgLine.getMaxPage();
								int total = pgLine.getTotal();
								LogUtil.i(TAG, "total: " + total);
								// A total that divides evenly needs no extra row. For example, 20
								// gives 4 rows, and 23 gives 4+1 = 5.
								if ((total % 5) == 0) {
									maxLine = total / 5;
								} else {
									maxLine = total / 5 + 1;
								}
							}
							LogUtil.i(TAG, "maxPageIndex: " + maxPageIndex + " maxLine: " + maxLine);
							// Only a fresh load resets the page label to row 1. Load-more keeps
							// the label that item selection last set.
							if (!loadmore) {
								mHolder.setCurPage("1" + "/" + maxLine);
							}

							// A non-empty page is handed to the handler to append. An empty page
							// shows the no-data view.
							if (!Tool.isListEmpty(pgrpList)) {
								LogUtil.i(TAG, "pgrpList: " + pgrpList.size());
								updateHandler.sendEmptyMessage(UPDATE_VIDEOLIST);
							} else {
								LogUtil.i(TAG, "pgrpList is null");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mHolder.setNodataVis(true);
									}
								});
							}
						} // end if
					} // end uirun
				});
			}

			@Override
			public void onFailure(Throwable error, final String content) {
				LogUtil.i(TAG, "getData onFailure.");
				if (isOld()) {
					return;
				}
				isLoading = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mHolder.setNodataVis(true);
					}
				});
			}
		});
	}

	/**
	 * 搜索框key事件监听
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		LogUtil.i(TAG, "setKey: " + key);
		// An empty key reloads the current category at once, without waiting.
		if (TextUtils.isEmpty(key)) {
			searchKey = "";
			pageIndex = 1;
			prefirstVisibleItem = 0;
			if (mList != null) {
				mList.clear();
			}
			getData(curLeftID, false);
		} else {
			// A non-empty key clears the grid now. The search is posted after SEARCH_DELAY_TIME,
			// and each new key cancels the one still pending, so only the last key typed before a
			// one-second pause is searched.
			searchKey = key;
			// 等待输入时重新搜索
			pageIndex = 1;
			prefirstVisibleItem = 0;
			if (mList != null) {
				mList.clear();
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			updateHandler.removeMessages(DELAY_SEARCH_KEY);
			updateHandler.sendEmptyMessageDelayed(DELAY_SEARCH_KEY, SEARCH_DELAY_TIME);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * messages run on the UI thread.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LEFT_FILTER:
				if (!Tool.isListEmpty(filterList)) {
					// Titles are added in filterList order, so a menu position equals the
					// filterList index that the selection listener reads.
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < filterList.size(); i++) {
						list.add(filterList.get(i).getTitle());
					}
					LeftFilterAdapter adapter = new LeftFilterAdapter(context, list);
					mHolder.getMenuListView().setAdapter(adapter);
					mHolder.getMenuListView().requestFocus();
				} else {
					LogUtil.e(TAG, "filterList is empty.");
				}
				break;
			case UPDATE_VIDEOLIST:
				mHolder.setNodataVis(false);
				mHolder.setBufferVis(false);
				if (pgrpList != null) {
					// Appends rather than replaces. getData has already emptied mList for a fresh
					// load.
					addDataList(pgrpList);
					LogUtil.e(TAG, "cur showList size: " + mList.size());
					// The adapter is created on the first page and bound to mList. Later pages
					// only notify it.
					if (mAdapter == null) {
						mAdapter = new VideoListAdapter(context, mList);
						mHolder.getVideoListView().setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					LogUtil.e(TAG, "pgrpList is null.");
				}
				break;
			case FOCUS_LEFT:
				getData(curLeftID, false);
				break;
			case DELAY_SEARCH_KEY:
				// A search always covers all categories, whatever menu entry is selected.
				getData("all", false);
				break;

			default:
				break;
			}
		}
	};

	private void loadMoreData() {
		Log.d(TAG, "loadMoreData isLoading: " + isLoading + " curLeftID: " + curLeftID);
		// While a request is in flight, a second load is refused with a toast.
		if (isLoading) {
			Toast.makeText(VodListActivity.this, R.string.loading_title, Toast.LENGTH_LONG).show();
			return;
		}
		isLoading = true;
		// The page number is raised before the range check. For example, with maxPageIndex 3,
		// going from 3 to 4 returns without a request, and pageIndex stays 4 until a fresh load
		// resets it to 1.
		pageIndex += 1;
		Log.i(TAG, "loadMoreData pageIndex: " + pageIndex + " maxPageIndex: " + maxPageIndex);
		if (pageIndex > maxPageIndex) {
			isLoading = false;
			Log.e(TAG, "exceed max Index and return.");
			return;
		}
		getData(curLeftID, true);
	}

	/**
	 * 添加数据到mList
	 *
	 * @param videoList
	 */
	private void addDataList(ArrayList<BaseData> videoList) {
		if (videoList != null) {
			int size = videoList.size();
			LogUtil.d(TAG, "addDataList. videoList.size()::" + size);
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					mList.add(videoList.get(i));
				}
			}
		} else {
			LogUtil.d(TAG, "videoList is null");
		}
	}

	@Override
	protected void onResume() {
		LogUtil.i(TAG, "onResume");
		// After 400 ms the placeholder view that took the first focus in VodListHolder stops being
		// focusable.
		updateHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtil.i(TAG, "mHolder setViewNotFocus");
				mHolder.setViewNotFocus();
			}
		}, 400);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop");
		if (updateHandler != null) {
			// Pending UI updates and category loads are dropped while the activity is stopped.
			updateHandler.removeMessages(UPDATE_LEFT_FILTER);
			updateHandler.removeMessages(UPDATE_VIDEOLIST);
			updateHandler.removeMessages(FOCUS_LEFT);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
	}

}

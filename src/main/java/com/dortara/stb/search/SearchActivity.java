/*
 * Runs a search screen. Each key from setKey restarts a 2.1-second timer on searchHandler. When
 * the timer fires, the key is posted to the history endpoint, appended to historyList and searched
 * from page 1. Replies are parsed by JsonUtil and sent back through searchHandler, which refills
 * mList and has SearchHolder redraw on the main thread. loadMoreData and getData share pageIndex,
 * maxPageIndex and isLoading to fetch one page at a time. Picking a result checks the local play
 * history and then either opens VodPlayActivity directly or asks first in a dialog.
 */
package com.dortara.stb.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.model.VodListPageLine;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

    private static final String TAG = "SearchActivity";
    /**
     * Copied from the latest reply's page info and 0 until then, so loadMoreData refuses every
     * further page before the first reply arrives.
     */
    private int maxPageIndex;
    /**
     * Written in the search callback and read later by the UPDATE_VIDEOLIST case, so it holds the
     * items of the most recent accepted reply.
     */
    private ArrayList<VodDetail> pgrpList;
    /**
     * Lines needed to show the total count, rounded up; in this class it is only logged.
     */
    private int maxLine;
    /**
     * One-based page sent with the next search request; setKey and every fresh search reset it to
     * 1.
     */
    private int pageIndex = 1;
    private int prefirstVisibleItem = 0;
    private SearchHolder mHolder;
    /**
     * Set when a page request starts and cleared by its callbacks, so loadMoreData never starts a
     * second request while one is open.
     */
    private boolean isLoading = false;
    private List<VodDetail> mList = new ArrayList<>();
    public static final int UPDATE_VIDEOLIST = 0x01;
    private static final int DELAY_SEARCH_KEY = 0x02;
    private static final int SEARCH_DELAY_TIME = 2100;   // 2.1 seconds
    private SearchActivity mContext;
    /**
     * Shared list passed to SearchHolder.showHistory; getLX results and each searched key are
     * appended, and nothing here removes entries or skips duplicates.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private HistoryModule mHistoryModule;
    private Contract contract;
    /**
     * Latest key from setKey; getData sends it and its callbacks compare against it to drop stale
     * replies.
     */
    private String searchKey;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so both
     * message cases run on the main thread and may touch views.
     */
    private Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_VIDEOLIST:
                    mHolder.setNodataVis(false);
                    mHolder.setBufferVis(false);
                    if (pgrpList != null) {
                        addDataList(pgrpList);
                        LogUtil.e("0404", "cur showList size: " + mList.size());
                        // msg.obj must be a Boolean; getData always sets it to loadMore.
                        mHolder.drawSearchResult(mList, (boolean) msg.obj);
                    } else {
                        LogUtil.e(TAG, "pgrpList is null.");
                    }
                    break;
                case DELAY_SEARCH_KEY:
                    // Runs only for the last key given within 2.1 seconds, because setKey removes
                    // any earlier pending message; the key goes into historyList even when
                    // addHistory skips the call for an empty key.
                    addHistory(searchKey);
                    historyList.add(searchKey);
                    mHolder.showHistory(historyList);
                    getData(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.search_layout);
        mContext = SearchActivity.this;
        mHistoryModule = new HistoryModule(mContext);
        // Read once here: if the contract or its token is missing now, getLX, addHistory and
        // getData all return early for the life of this activity.
        contract = MujiTVApplication.contract;
        initView();
        // Called with an empty key, so the request carries no keyword parameter.
        getLX("");
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches a list of strings for the optional keyword and appends it to historyList; on failure
     * it only logs.
     */
    private void getLX(String key) {

        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        LogUtil.i("0404", "getLX keyword->" + key);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(key)) {
            params.put("keyword", key);
        }
        params.put("app_code", "YOUR_APP_CODE");
        params.put("token", contract.getToken());
        LogUtil.i("0404", Constants.SEARCH_LX_LIST);
        HttpUtil.get(Constants.SEARCH_LX_LIST, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                // Moved to the main thread because the shared historyList and the holder's views
                // are changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("0404", "getLX success result: " + result);
                        ArrayList<String> list = JsonUtil.getLxList(result);
                        LogUtil.i("0404", "list: " + list);
                        if (!Tool.isListEmpty(list)) {
                            historyList.addAll(list);
                            mHolder.showHistory(historyList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String result) {
                LogUtil.i("0404", "getLX onFailure.");
            }
        });
    }

    private void initView() {

        mHolder = new SearchHolder(this);
    }

    /**
     * Stores the chosen item, then picks how playback starts. With no history entry, or with a
     * watch time of 0 or less, the player starts with -1 and an empty episode. An unfinished entry
     * asks to continue or restart. A finished entry whose getLastEpisode is -1 asks for next or
     * current episode. Any other finished entry plays its watched episode from 0.
     */
    public void clickLogo(VodDetail model) {

        LogUtil.i(TAG, "clickLogo detail->" + model);
        if (model != null) {
            // Kept in the application-wide field because startPlayer reads the id and name from
            // there.
            MujiTVApplication.vodDetail = model;
            VideoPlayHistory oneHistoryInfo = mHistoryModule.getOneHistoryInfo(model.getPgrpId());
            LogUtil.i(TAG, "history: " + oneHistoryInfo);
            if (oneHistoryInfo != null) {
                LogUtil.i(TAG, "history.getWatchHowLong: " + oneHistoryInfo.getWatchHowLong());
                if (oneHistoryInfo.getWatchHowLong() > 0) {
                    // current video has history with a watch time greater than 0
                    LogUtil.i(TAG, "exists history.");
                    if (oneHistoryInfo.getPlayComplete() != 1) {
                        // have history but play not finish
                        LogUtil.i(TAG, "play unFinish.");

                        String historyEpisodeId = mHistoryModule.getWatchEpisodeId(model.getPgrpId());
                        showHistoryDialog(oneHistoryInfo.getWatchHowLong(), historyEpisodeId);
                    } else {
                        // have history and play finished
                        if (oneHistoryInfo.getLastEpisode() == -1) {
                            LogUtil.i(TAG, "play finish and not the last one.");
                            showHistoryDialog(oneHistoryInfo);
                        } else {
                            LogUtil.i(TAG, "play finish and it is the last one and direct play the last one.");
                            startPlayer(0, oneHistoryInfo.getWatchEpisode(), false);
                        }
                    }
                } else {
                    // current video has no watch time
                    LogUtil.i(TAG, "getWatchHowLong========0");
                    startPlayer(-1, "", false);
                }
            } else {
                // no history for this video
                LogUtil.i(TAG, "not exists history.");
                startPlayer(-1, "", false);
            }
        } else {
            LogUtil.i(TAG, "size smaller than pos.");
        }
    }

    /**
     * Asks whether to play the next episode; both buttons pass the watched episode id, and only
     * the nextOne flag differs.
     */
    private void showHistoryDialog(VideoPlayHistory history) {

        LogUtil.i(TAG, "showHistoryDialog history: " + history);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // String.replace swaps every "X" in the title for the episode index, e.g. index 3 turns
        // "X" into "3".
        builder.setTitle(getString(R.string.whether_next_play).replace("X", "" + history.getWatchEpisodeIndex()));
        builder.setPositiveButton(R.string.next_episode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(), true);
            }
        });
        builder.setNegativeButton(R.string.cur_episode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(), false);
            }
        });
        builder.show();
    }

    /**
     * Asks whether to resume: one button passes historyTime as the start position, the other
     * passes 0, both with the same episode id.
     */
    private void showHistoryDialog(final long historyTime, final String historyEpisodeId) {

        LogUtil.i(TAG, "showHistoryDialog historyTime: " + historyTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.whether_history_play);
        builder.setPositiveButton(R.string.continue_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(historyTime, historyEpisodeId, false);
            }
        });
        builder.setNegativeButton(R.string.refresh_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, historyEpisodeId, false);
            }
        });
        builder.show();
    }

    /**
     * Starts VodPlayActivity with the position, episode id and next-episode flag; filmId and
     * videoName are added only when the shared vodDetail is set.
     */
    private void startPlayer(long historyTime, String historyEpisodeId, boolean isNextEpisode) {

        Intent intent = new Intent();
        intent.setClass(SearchActivity.this, VodPlayActivity.class);
        intent.putExtra("clickPlay", true);
        if (MujiTVApplication.vodDetail != null) {
            intent.putExtra("filmId", MujiTVApplication.vodDetail.getPgrpId());
            intent.putExtra("videoName", MujiTVApplication.vodDetail.getPgrpName());
        }
        intent.putExtra("historyTime", historyTime);
        intent.putExtra("historyEpisodeId", historyEpisodeId);
        intent.putExtra("nextOne", isNextEpisode);
        startActivity(intent);
    }

    @Override
    protected void onResume() {

        LogUtil.i(TAG, "onResume");
        super.onResume();
    }

    /**
     * Advances pageIndex before checking the bound, e.g. with maxPageIndex 3 and pageIndex 3 it
     * becomes 4 and returns. The index then stays past the bound, so later calls keep returning
     * until a new search resets it.
     */
    public void loadMoreData() {

        LogUtil.d(TAG, "loadMoreData isLoading: " + isLoading);
        // The toast is shown even when no request follows.
        ToastUtil.show(R.string.loading_title);
        if (!isLoading) {
            isLoading = true;
            pageIndex += 1;
            LogUtil.i(TAG, "loadMoreData pageIndex: " + pageIndex + " maxPageIndex: " + maxPageIndex);
            if (pageIndex > maxPageIndex) {
                isLoading = false;
                LogUtil.e(TAG, "exceed max Index and return.");
                return;
            }
            getData(true);
        }
    }

    /**
     * Resets paging and the shown list at once, but the request waits for the delayed message; a
     * new key within 2.1 seconds cancels the previous one.
     */
    public void setKey(String key) {
        LogUtil.i("0330", "searchKey->" + key);
        searchKey = key;
        pageIndex = 1;
        prefirstVisibleItem = 0;
        if (mList != null) {
            mList.clear();
        }
        searchHandler.removeMessages(DELAY_SEARCH_KEY);
        searchHandler.sendEmptyMessageDelayed(DELAY_SEARCH_KEY, SEARCH_DELAY_TIME);
    }

    /**
     * Posts a non-empty key with the token to the history endpoint; the result is only logged.
     */
    private void addHistory(String key) {

        if (contract == null || TextUtils.isEmpty(contract.getToken()) || TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        LogUtil.i("0404", "addHistory keyword->" + key);
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        params.put("token", contract.getToken());
        HttpUtil.get(Constants.SEARCH_ADD_HISTORY, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtil.i("0404", "addHistory success result: " + result);
            }

            @Override
            public void onFailure(Throwable throwable, String result) {
                LogUtil.i("0404", "addHistory onFailure.");
            }
        });
    }

    /**
     * Requests one page of results for searchKey. A fresh search resets paging and clears mList
     * first. A further page uses the pageIndex already advanced by loadMoreData.
     */
    private void getData(final boolean loadMore) {

        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        // Cleared again in both response callbacks, unless the key has changed by then and the
        // next search sets it anew. The early return above never sets it.
        isLoading = true;
        LogUtil.i(TAG, "getData loadMore: " + loadMore);
        // loadMore true means a further page of the same search; false means a fresh search from
        // page 1.
        mHolder.clickType(loadMore);
        if (!loadMore) {
            prefirstVisibleItem = 0;
            pageIndex = 1;
            if (mList != null) {
                mList.clear();
            }
        }
        LogUtil.i(TAG, "pageIndex: " + pageIndex);
        RequestParams params = new RequestParams();
        params.put("type_page", "1");
        params.put("page", "" + pageIndex);
        params.put("code", "JP_VOD");
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("keyword", searchKey);
        }
        params.put("token", contract.getToken());
        LogUtil.i("0330", Constants.SEARCH_URI);
        // A reply that comes after the user has changed the key belongs to the old key and is
        // dropped.
        final String key = searchKey;
        HttpUtil.get(Constants.SEARCH_URI, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread before any state changes, so a stale reply
                        // leaves pgrpList, paging and isLoading untouched.
                        if (!TextUtils.equals(key, searchKey)) {
                            return;
                        }
                        isLoading = false;
                        LogUtil.i(TAG, "getData onSuccess.");
                        // An empty body leaves the previous pgrpList and page info as they are and
                        // shows nothing new.
                        if (!TextUtils.isEmpty(result)) {
                            pgrpList = JsonUtil.vodList2Model2(result);
                            VodListPageLine model = JsonUtil.pageLine2Model(result);
                            if (model != null) {
                                maxPageIndex = model.getMaxPage();
                                int total = model.getTotal();
                                LogUtil.i(TAG, "total: " + total);
                                // five items per line
                                if (total % 5 == 0) {
                                    maxLine = total / 5;
                                } else {
                                    maxLine = total / 5 + 1;
                                }
                            }
                            LogUtil.i(TAG, "maxPageIndex: " + maxPageIndex + " maxLine: " + maxLine);
                            // The list is drawn later through the handler with loadMore attached;
                            // an empty or missing list only shows the no-data view.
                            if (!Tool.isListEmpty(pgrpList)) {
                                LogUtil.i(TAG, "pgrpList: " + pgrpList.size());
                                Message message = searchHandler.obtainMessage(UPDATE_VIDEOLIST);
                                message.obj = loadMore;
                                searchHandler.sendMessage(message);
                            } else {
                                LogUtil.i(TAG, "pgrpList is null");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHolder.setNodataVis(true);
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String result) {
                LogUtil.i(TAG, "getData onFailure.");
                if (!TextUtils.equals(key, searchKey)) {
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
     * Replaces mList's contents with videoList's elements in order, so mList holds only the latest
     * reply's items; a null list leaves it empty.
     */
    private void addDataList(ArrayList<VodDetail> videoList) {

        mList.clear();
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

    /**
     * Cancels a pending delayed search, so a key given less than 2.1 seconds earlier is never
     * searched.
     */
    public void clear() {
        prefirstVisibleItem = 0;
        if (searchHandler != null) {
            searchHandler.removeMessages(DELAY_SEARCH_KEY);
        }
    }

    /**
     * Forwards the text to the holder, which owns the edit field.
     */
    public void addEditText(String key) {
        mHolder.addEditText(key);
    }

    /**
     * A delayed search or redraw pending at stop is dropped and not replayed on resume; the parsed
     * pgrpList stays in the field.
     */
    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        if (searchHandler != null) {
            // Cancel pending list updates and delayed searches
            searchHandler.removeMessages(UPDATE_VIDEOLIST);
            searchHandler.removeMessages(DELAY_SEARCH_KEY);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

}

/*
 * Shows the episodes of one video in a paged grid and starts playback of the chosen episode. On
 * create, a full-screen buffering dialog is shown and the episode list is requested with the
 * application's contract token. The HTTP callbacks post SHOW_CONTENT or GET_CONTENT_FAILURE to
 * mHandler, which either builds one tab per ten episodes or shows a toast and finishes. Focusing a
 * tab swaps the grid's adapter to that tab's slice of episodeList. A grid click maps the slice
 * position back to the full list and either asks about resuming from history or opens
 * VodPlayActivity directly.
 */
package com.dortara.stb.vod.episode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.Episode;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.AnimatedSelector;
import com.dortara.stb.ui.FullScreenDialog;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.List;

public class EpisodeActivity extends Activity {

    private static final String TAG = "EpisodeActivity";
    private static final int SHOW_CONTENT = 1;
    private static final int GET_CONTENT_FAILURE = 2;

    /**
     * Holds one inflated tab per page of ten episodes; rebuilt from scratch by showEpisode.
     */
    private LinearLayout episodeTitle;
    private GridView episodelistContent;
    private View noEpisode;
    private AnimatedSelector animatedSelector;

    private String videoId;

    private FullScreenDialog bufferDialog;

    private Context mContext;

    private Contract contract;
    /**
     * Full list parsed from the server response; every page slice and every index passed to the
     * player refer to this list.
     */
    private List<Episode> episodeList;
    /**
     * A subList view of episodeList for the tab that last gained focus; stays null until a tab has
     * focus, and the click handler then uses the grid position as is.
     */
    private List<Episode> curEpisodeList; // current focus
    private HistoryModule mHistoryModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "EpisodeActivity onCreate");
        setContentView(R.layout.vod_episodelist_layout);
        mContext = this;
        mHistoryModule = new HistoryModule(this);
        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        showDialog();
        episodeTitle = (LinearLayout) findViewById(R.id.episode_title);
        episodelistContent = (GridView) findViewById(R.id.episodelist_content);
        noEpisode = findViewById(R.id.no_episode);

        // Hides the animated selector when the grid loses focus, and shows it again on regaining
        // focus only when the grid has children to highlight.
        episodelistContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    animatedSelector.hideView();
                } else {
                    if (episodelistContent != null
                            && episodelistContent.getChildCount() > 0) {
                        animatedSelector.ensureViewVisible();
                    }
                }
            }
        });
        View selView = findViewById(R.id.episodelist_selector);
        // Wraps the grid's current selector with the episode poster size, then installs the
        // wrapper as the grid's selector, so focus moves drive the animation.
        animatedSelector = new AnimatedSelector(
                selView, episodelistContent.getSelector(),
                (int) getResources().getDimension(R.dimen.vod_detail_episode_post_width),
                (int) getResources().getDimension(R.dimen.vod_detail_episode_post_height));
        episodelistContent.setSelector(animatedSelector);

        episodelistContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (curEpisodeList != null) {
                    LogUtil.i(TAG, "curEpisodeList: " + curEpisodeList.size());
                    // The grid position indexes the current page slice; indexOf turns it into the
                    // absolute index in episodeList, e.g. position 2 on page "11-20" gives 12.
                    // Equal episodes would resolve to the first match.
                    Episode episode = curEpisodeList.get(position);
                    int pos = episodeList.indexOf(episode);
                    LogUtil.i(TAG, "pos in total: " + pos);
                    if (!Tool.isListEmpty(episodeList, pos)) {
                        // check history
                        long historyTime = mHistoryModule.getHistroyTime(videoId,
                                episodeList.get(pos).getEpisodeId());
                        // A stored time above zero offers a resume choice; otherwise playback
                        // starts with -1 as historyTime.
                        if (historyTime > 0) {
                            showHistoryDialog(historyTime, pos);
                        } else {
                            startPlayer(-1, pos);
                        }
                    }
                } else {
                    startPlayer(-1, position);
                }
            }
        });

    }

    /**
     * historyTime is passed through unchanged: -1 for no history, 0 from the "refresh" button, or
     * the stored resume time; index is the absolute position in episodeList.
     */
    private void startPlayer(long historyTime, int pos) {
        Intent it = new Intent();
        it.setClass(mContext, VodPlayActivity.class);
        it.putExtra("clickPlay", false);
        it.putExtra("filmId", videoId);
        it.putExtra("historyTime", historyTime);
        it.putExtra("videoName", getIntent().getStringExtra("videoName"));
        it.putExtra("index", pos);
        startActivity(it);
    }

    /**
     * Both buttons open the same episode; continue passes the stored time, refresh passes 0.
     */
    private void showHistoryDialog(final long historyTime, final int pos) {
        LogUtil.i(TAG, "showHistoryDialog historyTime: " + historyTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.whether_history_play);

        builder.setPositiveButton(
                R.string.continue_play, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayer(historyTime, pos);
                    }
                });

        builder.setNegativeButton(
                R.string.refresh_play, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayer(0, pos);
                    }
                });
        builder.show();
    }

    /**
     * Without a contract or token no request is made and the failure path finishes the activity at
     * once.
     */
    private void initData() {
        contract = MujiTVApplication.contract;
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
            return;
        }
        videoId = getIntent().getStringExtra("filmId");
        if (TextUtils.isEmpty(videoId)) {
            videoId = "1";
        }
        RequestParams params = new RequestParams();
        params.put("film_id", videoId);
        params.put("token", contract.getToken());
        HttpUtil.get(Constants.GET_EPISODE_DATA, params, new MyHttpResponseHandler() {
            // The result string is parsed on the UI thread before SHOW_CONTENT is posted; an empty
            // body counts as failure, while a parsed empty list reaches the handler and shows the
            // no-episode view.
            public void onSuccess(final int code, final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getEpisodeData success result: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            episodeList = JsonUtil.episodeList2Model(result);
                            mHandler.sendEmptyMessage(SHOW_CONTENT);
                        } else {
                            mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String result) {
                // Posts straight to mHandler, which handles it on the main thread where it was
                // created.
                mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
            }
        });
    }

    private void showEpisode() {
        LogUtil.i(TAG, "showEpisode size: " + episodeList.size());
        int size = episodeList.size();
        // Rounds up to whole pages of ten, e.g. 23 episodes gives 3 pages and 20 gives 2.
        int pageCount = (size % 10 == 0) ? (size / 10) : (size / 10 + 1);
        String[] pageNames = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // The last page ends at size itself, so 23 episodes give "1-10", "11-20", "21-23";
            // earlier pages always span exactly ten.
            if (i == pageCount - 1) {
                int lastPage = i * 10;
                pageNames[i] = (lastPage + 1) + "-" + (lastPage + (size - lastPage));
            } else {
                pageNames[i] = (i * 10 + 1) + "-" + (i + 1) * 10;
            }
        }

        episodeTitle.removeAllViews();
        for (int i = 0; i < pageCount; ++i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.episode_title_item, null);
            TextView text = (TextView) view.findViewById(R.id.parent_item);
            text.setText(pageNames[i]);

            // Ids start at 1 so each tab has its own id, which the grid later uses as its focus-up
            // target.
            text.setId(i + 1);

            text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Recovers the page range by parsing the tab's own label, so the label format
                    // built above must stay "start-end"; "11-20" becomes subList(10, 20).
                    String curFocus = ((TextView) v).getText().toString();
                    int start = Integer.parseInt(curFocus.split("-")[0]);
                    int end = Integer.parseInt(curFocus.split("-")[1]);
                    List<Episode> episodes = episodeList.subList(start - 1, end);
                    LogUtil.i(TAG, "curFocus size: " + episodes.size());
                    // Only gaining focus changes the grid; a fresh adapter is set each time and
                    // the grid's up key returns to this tab.
                    if (hasFocus) {
                        curEpisodeList = episodes;
                        episodelistContent.setNextFocusUpId(v.getId());
                        EpisodeAdapter mAdapter = new EpisodeAdapter(mContext, episodes);
                        episodelistContent.setAdapter(mAdapter);
                    }
                }
            });

            // Only the first tab requests focus; the grid stays empty until some tab's focus
            // listener runs.
            if (i == 0) {
                view.requestFocus();
            }
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 20;
            episodeTitle.addView(view, params);

        }
    }

    /**
     * Both outcomes close the buffering dialog; an empty parsed list shows the no-episode view
     * instead of tabs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTENT:
                    dismissDialog();
                    if (!Tool.isListEmpty(episodeList)) {
                        noEpisode.setVisibility(View.GONE);
                        showEpisode();
                    } else {
                        noEpisode.setVisibility(View.VISIBLE);
                    }

                    break;

                case GET_CONTENT_FAILURE:
                    getFailedAndExit();
                    break;
            }
        }
    };

    /**
     * Leaves the screen on any load failure, including a missing token.
     */
    private void getFailedAndExit() {
        ToastUtil.show(R.string.get_episode_fail);
        dismissDialog();
        finish();
    }

    /**
     * The dialog is created once and reused; touches outside it do not close it.
     */
    private void showDialog() {
        if (bufferDialog == null) {
            bufferDialog = new FullScreenDialog(this, R.style.selectorDialog);
            bufferDialog.setCanceledOnTouchOutside(false);
        }
        bufferDialog.show();
    }

    private void dismissDialog() {
        if (bufferDialog != null) {
            bufferDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        // Pending results are dropped on stop, so a late response cannot build tabs or finish the
        // activity while it is not visible.
        dismissDialog();

        if (mHandler != null) {
            mHandler.removeMessages(SHOW_CONTENT);
            mHandler.removeMessages(GET_CONTENT_FAILURE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

}

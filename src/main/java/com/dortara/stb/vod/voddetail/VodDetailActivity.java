/*
 * Shows the details of one video-on-demand film and lets the user play it or open its episode
 * list. onCreate binds the views through VodHolder and shows a full-screen buffering dialog.
 * initData then reads the film id and title from the launching intent and requests the detail over
 * HTTP with the contract token. Network callbacks post message codes to mHandler, which either
 * renders the detail and then fetches recommendations through getRecData, or shows a toast and
 * finishes. The play button reads stored watch history to choose between resuming, replaying or
 * moving on before it starts VodPlayActivity.
 */
package com.dortara.stb.vod.voddetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.BaseData;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.ui.FullScreenDialog;
import com.dortara.stb.vod.episode.EpisodeActivity;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.ArrayList;

public class VodDetailActivity extends Activity {

    private static final String TAG = "VodDetailActivity";
    /**
     * Message codes posted to mHandler; they only need to differ from each other.
     */
    private static final int GET_CONTENT_FAILURE = 2;
    private static final int SHOW_CONTENT = 1;
    private static final int SHOW_REC_DATA = 3;

    /**
     * Account contract taken from the application; both HTTP requests need its token, and without
     * it the detail load fails at once.
     */
    private Contract contract;
    /**
     * Parsed detail response; it stays null until the detail request returns a non-empty body.
     */
    private VodDetail vodDetail;
    private FullScreenDialog bufferDialog;

    private VodHolder mHolder;
    private HistoryModule mHistoryModule;
    private String videoId;
    private String title;

    /**
     * Recommendations from the server, or the local fallback when the server returns nothing or
     * the request fails.
     */
    private ArrayList<BaseData> recData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "VodDetailActivity onCreate");
        setContentView(R.layout.vod_detail_layout);
        contract = MujiTVApplication.contract;
        mHistoryModule = new HistoryModule(VodDetailActivity.this);
        // initView must run before initData, because initData calls mHolder.showTitle and the
        // handler later uses mHolder.
        initView();

        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the buffering dialog first so it covers the screen until the detail request answers,
     * then wires the play and episode buttons.
     */
    private void initView() {
        showDialog();
        mHolder = new VodHolder(this);

        mHolder.getPlay().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // History is looked up at click time rather than at load, so progress the player
                // saved since this screen opened is used.
                VideoPlayHistory history = mHistoryModule.getOneHistoryInfo(videoId);
                LogUtil.i(TAG, "history: " + history);
                if (history != null) {
                    LogUtil.i(TAG, "history.getWatchHowLong: " + history.getWatchHowLong());
                    // Only a positive watch time counts as history; a row with zero time falls
                    // through to a fresh start.
                    if (history.getWatchHowLong() > 0) {
                        LogUtil.i(TAG, "exists history.");
                        // A completed play with lastEpisode of -1 offers next-or-current; any
                        // other lastEpisode replays the watched episode from 0 without asking.
                        if (history.getPlayComplete() == 1) {
                            if (history.getLastEpisode() == -1) {
                                LogUtil.i(TAG, "play finish and not the last one.");
                                showHistoryDialog(history);
                            } else {
                                LogUtil.i(TAG,
                                        "play finish and it is the last one and direct play the last one.");
                                startPlayer(0, history.getWatchEpisode(), false);
                            }
                        } else {
                            LogUtil.i(TAG, "play unFinish.");
                            // An unfinished play offers to resume, taking the episode id from the
                            // history module and the stored watch time.
                            String episodeId = mHistoryModule.getWatchEpisodeId(videoId);
                            showHistoryDialog(history.getWatchHowLong(), episodeId);
                        }
                    } else {
                        LogUtil.i(TAG, "getWatchHowLong========0");
                        // Zero watch time starts with -1 and an empty episode id, the same values
                        // used when there is no history.
                        startPlayer(-1, "", false);
                    }

                } else {
                    LogUtil.i(TAG, "not exists history.");
                    startPlayer(-1, "", false);
                }
            }
        });

        mHolder.getEpisode().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VodDetailActivity.this, EpisodeActivity.class);
                intent.putExtra("filmId", videoId);
                intent.putExtra("videoName", title);
                VodDetailActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Continue passes the stored time and restart passes 0; both keep the same episode id.
     */
    private void showHistoryDialog(final long historyTime, final String historyEpisodeId) {
        LogUtil.i(TAG, "showHistoryDialog historyTime: " + historyTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(VodDetailActivity.this);
        builder.setTitle(R.string.whether_history_play);
        builder.setPositiveButton(R.string.continue_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(historyTime, historyEpisodeId, false);
            }
        });
        builder.setNegativeButton(R.string.refresh_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, historyEpisodeId, false);
            }
        });
        builder.show();

    }

    /**
     * The title's "X" placeholder is replaced by the watched episode index, so index 3 puts "3"
     * there. Both buttons start the watched episode at time 0 and differ only in the nextOne flag.
     */
    private void showHistoryDialog(final VideoPlayHistory history) {
        LogUtil.i(TAG, "showHistoryDialog history: " + history);
        AlertDialog.Builder builder = new AlertDialog.Builder(VodDetailActivity.this);
        builder.setTitle(getString(R.string.whether_next_play).replace("X",
                "" + history.getWatchEpisodeIndex()));
        builder.setPositiveButton(R.string.next_episode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(), true);
            }
        });
        builder.setNegativeButton(R.string.cur_episode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(), false);
            }
        });
        builder.show();

    }

    /**
     * Packs the film id, title, start time, episode id and nextOne flag for VodPlayActivity, with
     * clickPlay always true.
     */
    private void startPlayer(long historyTime, String historyEpisodeId, boolean nextOne) {
        Intent intent = new Intent();
        intent.setClass(VodDetailActivity.this, VodPlayActivity.class);
        intent.putExtra("clickPlay", true);

        intent.putExtra("filmId", videoId);
        intent.putExtra("historyTime", historyTime);
        intent.putExtra("historyEpisodeId", historyEpisodeId);
        intent.putExtra("videoName", title);
        intent.putExtra("nextOne", nextOne);
        // Set again here: a related film or a search may have replaced it since this detail loaded.
        MujiTVApplication.vodDetail = vodDetail;
        VodDetailActivity.this.startActivity(intent);
    }

    private void initData() {
        // Without a contract or a non-empty token no request is made; the failure message then
        // makes the activity toast and finish.
        if (contract != null && !TextUtils.isEmpty(contract.getToken())) {
            Intent intent = getIntent();
            videoId = intent.getStringExtra("filmId");
            // A missing or empty filmId falls back to the fixed id "1" so the request still
            // carries an id.
            if (TextUtils.isEmpty(videoId)) {
                videoId = "1";
            }
            title = intent.getStringExtra("title");
            LogUtil.e(TAG, "videoId: " + videoId + " title: " + title);
            // The title from the intent is shown before the network answers, so the header is
            // filled while the dialog is up.
            mHolder.showTitle(title);
            RequestParams params = new RequestParams();
            params.put("id", videoId);
            params.put("token", contract.getToken());

            HttpUtil.get(Constants.GET_VODDETAIL_DATA, params, new MyHttpResponseHandler() {
                public void onSuccess(int statusCode, final String result) {
                    // Parsing happens on the UI thread before SHOW_CONTENT is posted, so vodDetail
                    // is already set when the handler reads it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtil.i(TAG, "getDetailData success result: " + result);
                            // An empty body counts as failure; a body that parses to null is
                            // caught by the null check under SHOW_CONTENT.
                            if (!TextUtils.isEmpty(result)) {
                                vodDetail = JsonUtil.vodDetail2Model(result);
                                // The player's Info tab reads the film from the application.
                                MujiTVApplication.vodDetail = vodDetail;
                                mHandler.sendEmptyMessage(SHOW_CONTENT);
                            } else {
                                mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
                            }
                        }
                    });

                }

                public void onFailure(Throwable throwable, String result) {
                    // Failure posts straight from the callback; the Handler still delivers it on
                    // the thread it was created on.
                    mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
                }
            });
        } else {
            LogUtil.e(TAG, "wtf~, token is null.");
            mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so every message here
     * runs on the main looper and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case SHOW_CONTENT:
                dismissDialog();
                if (vodDetail != null) {
                    mHolder.showInfo(vodDetail);
                    // Recommendations are only requested once the detail has been shown.
                    getRecData();
                } else {
                    getFailedAndExit();
                }
                break;

            case GET_CONTENT_FAILURE:
                getFailedAndExit();
                break;

            case SHOW_REC_DATA:
                mHolder.showRecommend(recData);
                break;
            }
        };
    };

    private void getRecData() {
        if (contract != null && !TextUtils.isEmpty(contract.getToken())) {
            RequestParams params = new RequestParams();
            params.put("id", videoId);
            // Asks for at most 10 recommended items for this film.
            params.put("limit", "10");
            params.put("token", contract.getToken());

            HttpUtil.get(Constants.GET_REC_DATA, params, new MyHttpResponseHandler() {
                public void onSuccess(int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtil.i(TAG, "getRecData success->" + result);
                            // An empty body and a failed request both fall back to local
                            // recommendations for this film id, so SHOW_REC_DATA is posted on
                            // every callback path.
                            if (!TextUtils.isEmpty(result)) {
                                recData = JsonUtil.recList2Model(result);
                            } else {
                                recData = JsonUtil.localRecData2Model(videoId, VodDetailActivity.this);
                            }
                            mHandler.sendEmptyMessage(SHOW_REC_DATA);
                        }
                    });

                }

                public void onFailure(Throwable throwable, String result) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            recData = JsonUtil.localRecData2Model(videoId, VodDetailActivity.this);
                            mHandler.sendEmptyMessage(SHOW_REC_DATA);
                        }
                    });
                }
            });
        } else {
            // Without a token no recommendations are fetched and the row stays empty.
            LogUtil.e(TAG, "wtf~, token is null.");
        }
    }

    /**
     * Shared by every detail failure: toast, drop the buffering dialog, then close this screen.
     */
    private void getFailedAndExit() {
        ToastUtil.show(R.string.get_detail_fail);
        dismissDialog();
        VodDetailActivity.this.finish();
    }

    private void showDialog() {
        // The dialog is created once and reused; touches outside it do not cancel it.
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        // Pending messages are dropped on stop so a queued result does not render or finish the
        // activity while it is hidden.
        dismissDialog();
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_CONTENT);
            mHandler.removeMessages(GET_CONTENT_FAILURE);
            mHandler.removeMessages(SHOW_REC_DATA);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

}

/*
 * Fetches a film's episode list with the stored token, picks the starting episode (from an intent
 * index, a history episode or the list's sort order) and plays it through the holder's video view.
 * A single main-thread Handler starts playback, ticks the progress display each second, applies
 * the 30-second D-pad seeks after a two-second pause, retries with another server and shows
 * failures. The player callback drives the rest: on prepare it seeks once to a saved position, on
 * error it rotates through the episode's server URLs within a budget, and on completion it records
 * history and moves on in list order or exits. Side requests load recommendations, a problem list,
 * a WebVTT cue file and one image file per episode. onStop clears pending messages and the retry
 * budget, then saves the watched position on a background thread.
 */
package com.dortara.stb.vod.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.Episode;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.play.IPlayCallBack;
import com.dortara.stb.play.IPlayListener;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.FileDownloader;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.tool.webvttparser.SubVtt;
import com.dortara.stb.tool.webvttparser.VttBitmapManager;
import com.dortara.stb.tool.webvttparser.WebVttParser;
import com.dortara.stb.vod.play.ui.EpisodeFragment;
import com.dortara.stb.vod.play.ui.FeedbackFragment;
import com.dortara.stb.vod.play.ui.InfoFragment;
import com.dortara.stb.vod.play.ui.RelatedFragment;
import com.dortara.stb.vod.play.ui.ServerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VodPlayActivity extends FragmentActivity {
    private static final String TAG = "VodPlayActivity";

    /**
     * Message codes for mHandler, all handled in handleMessage on the main thread; removeMsg
     * removes all seven.
     */
    private static final int GET_INFO_AND_PLAY = 0;
    private static final int SHOW_TIME = 1;
    private static final int SEEKING_UPDATE_SEEKBAR = 2;
    private static final int REAL_SEEK = 3;
    private static final int DELAY_DISMISS_OKVIEW = 4;
    private static final int GET_CONTENT_FAILURE = 5;
    private static final int RETRY_OTHER_URL = 6;

    /**
     * Created in initView; every piece of UI this activity changes (progress bar, menu, tips, OK
     * view, error screen) is reached through it.
     */
    private VodPlayHolder mHolder;

    /**
     * Taken from the holder; setVideoPath, start, seekTo, position and duration all go through
     * this interface.
     */
    private IPlayListener videoView;

    /**
     * Comes from the "filmId" extra and falls back to "1" when missing; it is sent with the
     * episode and recommendation requests and written into every history record.
     */
    private String videoId;
    /**
     * Index into episodeList of the episode to play; play() clamps it to the list bounds before
     * use.
     */
    private int curIndex = 0;

    /**
     * Null until the episode reply is parsed, so the menu key shows a toast instead of the menu
     * during that window.
     */
    private ArrayList<Episode> episodeList;
    /**
     * Set by play(); onError overwrites its playUrl when switching servers, so the episode object
     * itself carries the URL that was tried last.
     */
    public Episode curEpisode;

    /**
     * Position in ms from the "historyTime" extra, -1 when absent; onPrepared seeks to it once and
     * then sets it back to -1.
     */
    private long historyTime = -1;
    /**
     * Set only when the "clickPlay" extra is true; play() uses this and nextOne once to locate the
     * starting episode, then clears both.
     */
    private String historyEpisodeId;
    private boolean nextOne = false;

    /**
     * False from setVideoPath until onPrepared; D-pad seeking and the SHOW_TIME restart in
     * onResume both depend on it.
     */
    private boolean isPrepared = false;
    /**
     * Starts true, so play/pause keys are ignored until onInfo reports rendering start or
     * buffering end.
     */
    private boolean isBuffering = true;

    /**
     * True while the user is stepping a seek target; SHOW_TIME then stops overwriting the progress
     * bar, and the OK view is not dismissed. onSeekComplete clears it.
     */
    private boolean isChooseTime = false;

    /**
     * -1 means no seek is in progress, and the next D-pad press seeds it from the current
     * position; otherwise it holds the running target that later presses add to.
     */
    private int seekStartTime = -1;
    /**
     * Target in ms for the pending seek; clamped to [0, duration] when it is displayed and when it
     * is sought.
     */
    private int seekEndTime = 0;

    /**
     * Menu tab fragments; setSelection creates each one the first time its tab opens and
     * afterwards only shows or hides it.
     */
    private FeedbackFragment feedbackFragment;
    private RelatedFragment relatedFragment;
    private InfoFragment infoFragment;
    private EpisodeFragment episodeFragment;
    private ServerFragment serverFragment;

    /**
     * Built with the no-argument constructor during activity construction, so its messages run on
     * the main looper; network callbacks may send to it from other threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent once the episode reply is parsed, so play() always starts from the main thread.
            case GET_INFO_AND_PLAY:
                play();
                break;
            // Reposts itself every 1000 ms, so it is a loop that keeps running until removed. Each
            // start removes any pending SHOW_TIME first so two loops never run together. The value
            // it caches in currentPlayerPosition is what recordHistory later saves.
            case SHOW_TIME:
                if (!isChooseTime) {
                    int currentPosition = videoView.getCurrentPosition();
                    currentPlayerPosition = currentPosition;
                    mHolder.getProgressBar().setProgress(currentPosition);
                    mHolder.setCurrentPosition(Tool.formatMillisecond(currentPosition));
                }
                mHandler.sendEmptyMessageDelayed(SHOW_TIME, 1000);
                break;

            // Display only: the target is clamped to [0, duration] before it is shown. At 20,000
            // ms a left press gives -10,000, which is shown as 0.
            case SEEKING_UPDATE_SEEKBAR:
                LogUtil.e(TAG, "seekEndTime: " + seekEndTime);
                if (seekEndTime <= 0) {
                    seekEndTime = 0;
                } else if (seekEndTime > videoView.getDuration()) {
                    seekEndTime = videoView.getDuration();
                }
                mHolder.setChooseTimePosition(seekEndTime);
                mHolder.getProgressBar().setProgress(seekEndTime);
                mHolder.setCurrentPosition(Tool.formatMillisecond(seekEndTime));
                break;
            // Each D-pad press removes and re-sends this with a 2000 ms delay, so the real seek
            // happens two seconds after the last press.
            case REAL_SEEK:
                seekTo();
                break;

            // While a seek target is being chosen the OK view stays up; delayDismissOK arms this
            // again after the seek completes.
            case DELAY_DISMISS_OKVIEW:
                if (!isChooseTime) {
                    mHolder.dismissOKView();
                }
                break;
            // Used when the token is missing, the episode request fails, the reply is empty, or
            // play() finds no episodes.
            case GET_CONTENT_FAILURE:
                mHolder.setBufferVis(false);
                mHolder.setTipText(R.string.vodplay_error);
                mHolder.showErrorUI();
                break;

            // onError has already put the next server's URL into curEpisode, so this play()
            // reloads the same episode from that server.
            case RETRY_OTHER_URL:
                LogUtil.i(TAG, "do real retry other url.");
                play();
                break;
            }
        }
    };

    /**
     * Parsed cues keyed by episode id. Only non-empty lists are stored, so an episode whose file
     * parses to nothing is fetched again each time it plays.
     */
    private HashMap<String, ArrayList<SubVtt>> subVttCacheMap = new HashMap<>();
    /**
     * Cues for the episode playing; null while its fetch is pending or after a failed one.
     */
    public ArrayList<SubVtt> subVttList;
    /**
     * Records the episode id of the last image download that reported state 0; downLoadImg skips
     * the download when it matches.
     */
    private ImgInfo imgInfo;
    /**
     * Released in onStop.
     */
    public VttBitmapManager vttManager = new VttBitmapManager();

    /**
     * The holder is built before initData because initData writes the video name into it and the
     * failure path shows the error screen through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "VodPlayActivity onCreate.");
        setContentView(R.layout.vod_player_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHistoryModule = new HistoryModule(this);
        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mHolder = new VodPlayHolder(this);
        videoView = mHolder.getVideoView();
    }

    public Contract contract;

    /**
     * Only the episode reply starts playback; the recommendation and problem-list requests run
     * alongside it and just fill data used by the menu. Without a token nothing is requested and
     * the error screen is shown.
     */
    private void initData() {
        contract = MujiTVApplication.contract;
        if (contract != null && !TextUtils.isEmpty(contract.getToken())) {
            Intent intent = getIntent();
            videoId = intent.getStringExtra("filmId");
            mHolder.setVideoName(intent.getStringExtra("videoName"));
            historyTime = intent.getLongExtra("historyTime", -1);
            if (TextUtils.isEmpty(videoId)) {
                videoId = "1";
            }
            // Two launch modes: "clickPlay" locates the episode by a history id (optionally
            // advancing one), otherwise the "index" extra, default 0, picks it directly.
            if (intent.getBooleanExtra("clickPlay", false)) {
                historyEpisodeId = intent.getStringExtra("historyEpisodeId");
                nextOne = intent.getBooleanExtra("nextOne", false);
            } else {
                curIndex = intent.getIntExtra("index", 0);
            }
            LogUtil.e(TAG, "videoId: " + videoId + " curIndex: " + curIndex + " historyTime: " + historyTime);
            RequestParams params = new RequestParams();
            params.put("film_id", videoId);
            params.put("token", contract.getToken());
            LogUtil.i(TAG, Constants.GET_EPISODE_DATA + params);
            HttpUtil.get(Constants.GET_EPISODE_DATA, params, new MyHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final String result) {
                    // The reply is parsed on the main thread because episodeList and curIndex are
                    // read there by the handler, key handling and the menu.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "getEpisodeData success result: " + result);
                            if (!TextUtils.isEmpty(result)) {
                                episodeList = JsonUtil.episodeList2Model(result);
                                // Sort order is inferred from the first two entries only. If the
                                // first episode number is larger, the list is descending and play
                                // starts at the last index; otherwise it starts at 0. With [10, 9,
                                // ..., 1], curIndex becomes size - 1, the entry numbered 1. A
                                // launch that brings an "index" extra keeps it.
                                if (!getIntent().hasExtra("index") && !Tool.isListEmpty(episodeList) && episodeList.size() >= 2) {
                                    Episode first = episodeList.get(0);
                                    Episode second = episodeList.get(1);
                                    LogUtil.d("0408", "first->" + first.getEpisode() + "," + "second->" + second.getEpisode());
                                    boolean isDesc = first.getEpisode() > second.getEpisode();
                                    LogUtil.i("0408", "isDesc->" + isDesc);
                                    if (isDesc) {
                                        curIndex = episodeList.size() - 1;
                                    } else {
                                        curIndex = 0;
                                    }
                                    LogUtil.i("0408", "getCurIndex By order->" + curIndex);
                                }
                                // With "clickPlay", the index chosen above is replaced in play()
                                // by the history episode's position whenever historyEpisodeId is
                                // non-empty.
                                mHandler.sendEmptyMessage(GET_INFO_AND_PLAY);
                            } else {
                                mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Sent straight from the network callback; the handler still delivers it on
                    // the main thread.
                    mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
                }
            });
            getRecData();
            // The problem list is held by the application object, so it is requested only while
            // that list is empty.
            if (Tool.isListEmpty(MujiTVApplication.problemList)) {
                getProblemList();
            }
        } else {
            LogUtil.e(TAG, "wtf~, token is null.");
            mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
        }
    }

    /**
     * Null until the recommendation reply arrives. RelatedFragment is built once, with whatever
     * recData holds when tab 3 is first opened.
     */
    private ArrayList<VodDetail> recData;

    private void getProblemList() {
        if (contract != null && !TextUtils.isEmpty(contract.getToken())) {
            RequestParams params = new RequestParams();
            params.put("lang_code", "JP");
            params.put("token", contract.getToken());
            HttpUtil.get(Constants.GET_PROBLEM_LIST, params, new MyHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(result)) {
                                JsonUtil.getProblemList(result);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtil.i(TAG, "getProblemList onFailure");
                }
            });
        } else {
            LogUtil.e(TAG, "wtf~, token is null.");
        }
    }

    private void getRecData() {
        if (contract != null && !TextUtils.isEmpty(contract.getToken())) {
            RequestParams params = new RequestParams();
            params.put("id", videoId);
            // At most 10 recommended items are requested.
            params.put("limit", "10");
            params.put("token", contract.getToken());

            HttpUtil.get(Constants.GET_REC_DATA, params, new MyHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "getRecData success: " + result);
                            if (!TextUtils.isEmpty(result)) {
                                recData = JsonUtil.recList2Model2(result);
                            }

                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtil.e(TAG, "getRecData error");
                }
            });

        } else {
            LogUtil.e(TAG, "wtf~, token is null.");
        }
    }

    /**
     * Resolves curIndex (history lookup, then clamping), starts the image and cue fetches, refills
     * the server failover budget, then resets the player and loads curEpisode's URL. Used for the
     * first start, next episode, chosen episode, server retry and reconnect.
     */
    public void play() {
        if (Tool.isListEmpty(episodeList)) {
            LogUtil.i(TAG, "episodeList is null.");
            mHandler.sendEmptyMessage(GET_CONTENT_FAILURE);
            return;
        }
        LogUtil.i(TAG, "play() historyEpisodeId: " + historyEpisodeId + " nextOne: " + nextOne);
        if (!TextUtils.isEmpty(historyEpisodeId)) {
            Episode episode = new Episode();
            episode.setVideoId(videoId);
            episode.setEpisodeId(historyEpisodeId);
            // indexOf compares with Episode.equals against a probe carrying only videoId and
            // episodeId; it returns -1 when nothing matches.
            curIndex = episodeList.indexOf(episode);
            LogUtil.i(TAG, "history episode Index: " + curIndex);
            // Advances past the history episode: a history entry at index 3 gives 4. When no entry
            // matched, -1 becomes 0.
            if (nextOne) {
                curIndex++;
            }
            LogUtil.i(TAG, "result episode Index: " + curIndex);
            // Cleared so that later calls (next episode, chosen episode, retry, reconnect) use
            // curIndex as set.
            historyEpisodeId = "";
            nextOne = false;
        }

        mHandler.removeMessages(SHOW_TIME);
        // Reset so that only a completion of the final episode, which sets it right before
        // exiting, makes recordHistory save 0.
        lastOneAndComplete = false;
        // Example: with nextOne from the last of five episodes, curIndex becomes 5 and is clamped
        // to 4, so the last episode plays again.
        if (curIndex < 0) {
            curIndex = 0;
        } else if (curIndex > episodeList.size() - 1) {
            curIndex = episodeList.size() - 1;
        }
        curEpisode = episodeList.get(curIndex);
        downLoadImg();
        getVtt();
        if (!Tool.isListEmpty(curEpisode.getServerList())) {
            // The retry budget equals the server count; if the episode has no server list, the
            // previous value stays.
            errorTotal = curEpisode.getServerList().size();
        }
        LogUtil.i("0910", "errorTotal->" + errorTotal);

        LogUtil.i("0408", "final historyTime: " + historyTime + " curIndex: " + curIndex);
        mHolder.initUI();
        // stopPlayback clears the callback listener, so it is set again right after and before the
        // new path is loaded.
        stopPlayback();
        videoView.setPlayerCallbackListener(mPlayerCallback);
        // Cleared before setVideoPath so seek keys are refused until onPrepared for the new
        // source.
        isPrepared = false;
        videoView.setVideoPath(curEpisode.getPlayUrl());
    }

    /**
     * Every episode's image is written to the same path, so the file holds only the latest
     * download; imgInfo says which episode that was.
     */
    private void downLoadImg() {
        if (curEpisode != null) {
            LogUtil.i("0919", "WebVttImgUri->" + curEpisode.getWebVttImgUri());
            File file = new File(MujiTVApplication.episodeImgPath);
            LogUtil.i("0919", "file->" + file);
            if (file.exists()) {
                // The image is fetched again unless the file exists and the last successful
                // download was for this same episode.
                if (imgInfo != null && imgInfo.getEpisodeId().equals(curEpisode.getEpisodeId())) {
                    LogUtil.i("0919", "exists the img and return");
                    return;
                }
            }

            LogUtil.i("0919", "start download the img.");
            // The download target's parent directory is created first so the file can be written
            // on a fresh install.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Captured so the callback records the episode that was requested even if curEpisode
            // has changed by the time it finishes.
            final String episodeId = curEpisode.getEpisodeId();
            FileDownloader downloader = new FileDownloader(curEpisode.getWebVttImgUri(), MujiTVApplication.episodeImgPath, new FileDownloader.DownloadCallback() {
                @Override
                public void callback(Integer state) {
                    LogUtil.i("0919", "callback state->" + state);
                    // State 0 is treated as success: only then is imgInfo updated and the
                    // application-wide bitmap recycled and set to null.
                    if (state == 0) {
                        imgInfo = new ImgInfo();
                        imgInfo.setEpisodeId(episodeId);
                        if (MujiTVApplication.theBitmap != null) {
                            LogUtil.i("0919", "release MujiTVApplication.theBitmap");
                            MujiTVApplication.theBitmap.recycle();
                            MujiTVApplication.theBitmap = null;
                        }
                    }
                }
            });

            downloader.execute();
        }
    }

    /**
     * Serves cues from the cache when present; otherwise fetches and parses the episode's WebVTT
     * file and installs it only if that episode is still the current one.
     */
    private void getVtt() {
        if (curEpisode != null) {
            if (subVttCacheMap.containsKey(curEpisode.getEpisodeId())) {
                LogUtil.i("0919", "exists the local subVttList and return");
                subVttList = subVttCacheMap.get(curEpisode.getEpisodeId());
                return;
            }
            LogUtil.i("0919", "start getVtt from Net." + curEpisode.getWebVttUri());
            // The previous episode's cues are not this one's; a reply is kept under the episode it
            // was asked for, and shown only while that episode plays.
            subVttList = null;
            // Captured for the same reason as in downLoadImg: the reply must be stored under the
            // episode that asked for it.
            final String episodeId = curEpisode.getEpisodeId();
            HttpUtil.get(curEpisode.getWebVttUri(), new RequestParams(), new MyHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("0919", "getVtt onSuccess");
                            if (!TextUtils.isEmpty(result)) {
                                ArrayList<SubVtt> list = WebVttParser.parse(result);
                                if (!Tool.isListEmpty(list)) {
                                    subVttCacheMap.put(episodeId, list);
                                }
                                if (episodeId.equals(curEpisode.getEpisodeId())) {
                                    subVttList = list;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtil.e("0919", "getVtt onFailure");
                }
            });
        }
    }

    /**
     * Every key except back with the menu open falls through to super.onKeyDown, so the default
     * key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onKeyDown keyCode: " + keyCode);
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            // With the menu open, back only closes the menu, top and center views and resumes
            // playback; otherwise it leaves the player.
            if (mHolder.isMenuSetVis()) {
                mHolder.hideMenu();
                mHolder.hideTop();
                mHolder.hideCenter();
                videoView.start();
                return true;
            }
            exitPlayer();
            break;
        // The menu opens only after the episode list has loaded.
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_MENU:
            if (Tool.isListEmpty(episodeList)) {
                ToastUtil.show(R.string.vodplay_getting_episodelist);
            } else {
                mHolder.showMenu(false);
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            exitPlayer();
            break;
        // Each press moves the target 30 s from the previous target, not from the playing
        // position. From 100,000 ms, three right presses give 130,000, 160,000 and 190,000. The
        // running sum itself is not clamped; only the displayed and sought values are.
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (!mHolder.isMenuSetVis()) {
                if (isPrepared) {
                    mHolder.hideCenter();
                    if (seekStartTime == -1) {
                        seekStartTime = videoView.getCurrentPosition();
                    }
                    isChooseTime = true;
                    LogUtil.e(TAG, "seekStartTime: " + seekStartTime);
                    boolean isRewind = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                    seekEndTime = seekStartTime + (isRewind ? -30000 : 30000);
                    seekStartTime = seekEndTime;

                    mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                    mHandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);

                    mHandler.removeMessages(REAL_SEEK);
                    mHandler.sendEmptyMessageDelayed(REAL_SEEK, 2000);
                    mHolder.showOKView();
                } else {
                    LogUtil.i(TAG, "not prepared.");
                }
            } else {
                LogUtil.i(TAG, "menu is showing.");
            }
            break;
        // Play/pause keys do nothing while buffering.
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (!isBuffering) {
                mHolder.clickPlayPause();
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Does nothing until the episode tab has been opened once.
     */
    public void focusCurPlay() {
        if (episodeFragment != null) {
            episodeFragment.focusCurPlay();
        }
    }

    /**
     * Positions 0 to 4 select the episode, server, info, related and feedback tabs; any other
     * value hides every tab. A fragment keeps the constructor data it got on first creation, for
     * example the curEpisode of that moment for ServerFragment. commitAllowingStateLoss lets the
     * change commit even after state has been saved.
     */
    public void setSelection(int position) {
        LogUtil.i(TAG, "setSelection pos: " + position);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragment(transaction);
        switch (position) {
        case 0:
            if (episodeFragment == null) {
                episodeFragment = new EpisodeFragment(episodeList);
                transaction.add(R.id.vodplay_menu_content, episodeFragment);
            } else {
                transaction.show(episodeFragment);
            }
            break;
        case 1:
            if (serverFragment == null) {
                serverFragment = new ServerFragment(curEpisode);
                transaction.add(R.id.vodplay_menu_content, serverFragment);
            } else {
                transaction.show(serverFragment);
            }
            break;
        case 2:
            if (infoFragment == null) {
                infoFragment = new InfoFragment();
                transaction.add(R.id.vodplay_menu_content, infoFragment);
            } else {
                transaction.show(infoFragment);
            }
            break;
        case 3:
            if (relatedFragment == null) {
                relatedFragment = new RelatedFragment(recData);
                transaction.add(R.id.vodplay_menu_content, relatedFragment);
            } else {
                transaction.show(relatedFragment);
            }
            break;
        case 4:
            if (feedbackFragment == null) {
                feedbackFragment = new FeedbackFragment();
                transaction.add(R.id.vodplay_menu_content, feedbackFragment);
            } else {
                transaction.show(feedbackFragment);
            }
            break;
        }
        transaction.commitAllowingStateLoss();
    }

    public void delayDismissMenu() {
        mHolder.delayDismissMenu();
    }

    public void focus2Pos(int pos) {
        mHolder.focus2Pos(pos);
    }

    public void feedback(int problemId) {
        mHolder.feedback(problemId);
    }


    /**
     * Hides every fragment created so far, so after setSelection at most one tab is visible.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (transaction != null) {
            if (episodeFragment != null) {
                transaction.hide(episodeFragment);
            }
            if (serverFragment != null) {
                transaction.hide(serverFragment);
            }
            if (infoFragment != null) {
                transaction.hide(infoFragment);
            }
            if (relatedFragment != null) {
                transaction.hide(relatedFragment);
            }
            if (feedbackFragment != null) {
                transaction.hide(feedbackFragment);
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onStop; null means it is not registered, which
     * keeps the pair balanced across repeated resumes.
     */
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Set when connectivity is lost, so only the first connected broadcast after a loss restarts
     * playback.
     */
    private boolean hasDisconnected = false;

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new EtherNetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkStateReceiver, filter);
        }
        // onStop removed the one-second tick and emptied the failover budget: both start again
        // for the episode playing.
        if (isPrepared) {
            mHandler.removeMessages(SHOW_TIME);
            mHandler.sendEmptyMessage(SHOW_TIME);
        }
        if (curEpisode != null && !Tool.isListEmpty(curEpisode.getServerList())) {
            errorTotal = curEpisode.getServerList().size();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Choosing the episode already playing only shows a toast. Any other choice resets
     * errorTryCount so the new episode gets its full failover budget, which play() refills through
     * errorTotal.
     */
    public void chooseIndex(int index) {
        LogUtil.i(TAG, "chooseIndex index: " + index);
        if (index == curIndex) {
            LogUtil.i(TAG, "the same episode and return.");
            ToastUtil.show(R.string.click_the_same);
            return;
        }
        errorTryCount = 0;
        curIndex = index;
        play();
    }

    public Episode getCurEpisode() {
        return curEpisode;
    }

    /**
     * Each call restarts the 5000 ms timer, so repeated calls keep pushing the dismissal back.
     */
    public void delayDismissOK() {
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_DISMISS_OKVIEW);
            mHandler.sendEmptyMessageDelayed(DELAY_DISMISS_OKVIEW, 5000);
        }
    }

    /**
     * Stops the player and clears its callback listener; play() stops first and then attaches
     * mPlayerCallback again before setting a new path.
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setPlayerCallbackListener(null);
        }
    }

    /**
     * Clamps the pending target to [0, duration] and seeks; onSeekComplete then clears the seek
     * state and resumes playback.
     */
    private void seekTo() {
        if (videoView != null) {
            LogUtil.e(TAG, "real seekTo durTime: " + seekEndTime);
            if (seekEndTime <= 0) {
                seekEndTime = 0;
            } else if (seekEndTime >= videoView.getDuration()) {
                seekEndTime = videoView.getDuration();
            }
            videoView.seekTo(seekEndTime);
        }
    }

    /**
     * Steps STREAM_MUSIC up or down by one unit and shows the system volume UI.
     */
    private void setVolume(boolean add) {
        int count = 1;
        if (!add) {
            count = -1;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, count, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * History is not written here; finish() leads to onStop, which records it.
     */
    public void exitPlayer() {
        LogUtil.i(TAG, "exitPlayer");
        removeMsg();
        stopPlayback();
        finish();
    }

    /**
     * Order matters: the budget is zeroed, and onResume refills errorTotal; removeMsg stops the
     * tick, so recordHistory saves the last ticked position.
     */
    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }

        if (vttManager != null) {
            vttManager.release();
        }
        errorTryCount = 0;
        errorTotal = 0;
        removeMsg();
        recordHistory();
        super.onStop();
    }

    private HistoryModule mHistoryModule;

    /**
     * Writes synchronously on the calling thread (onCompletion uses it from the player callback);
     * any exception is printed and dropped.
     */
    private void recordHistory(VideoPlayHistory videoPlayHistory) {
        try {
            mHistoryModule.insertOrUpdateHistory(videoPlayHistory);
            LogUtil.e(TAG, "recordHistory success history: " + videoPlayHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves on a new thread. The position comes from the last SHOW_TIME tick, so it can be up to a
     * second behind. A completed final episode saves 0. Nothing is saved if no tick has run yet
     * (position 0) and the last episode did not complete.
     */
    private void recordHistory() {
        LogUtil.d(TAG, "recordHistory currentPlayerPosition: " + currentPlayerPosition + " lastOneAndComplete: " + lastOneAndComplete);
        if (curEpisode == null) {
            LogUtil.e(TAG, "curEpisode is null.");
            return;
        }
        if (currentPlayerPosition > 0 || lastOneAndComplete) {
            new Thread() {
                @Override
                public void run() {
                    VideoPlayHistory model = new VideoPlayHistory();

                    model.setVideoID(videoId);
                    model.setVideoName("111");
                    model.setVideoLogo("111");
                    if (lastOneAndComplete) {
                        LogUtil.e(TAG, "TheLastOne and Complete,record 0.");
                        model.setWatchHowLong(0);
                    } else {
                        model.setWatchHowLong(currentPlayerPosition);
                    }
                    model.setWatchDate(System.currentTimeMillis() + "");
                    model.setWatchEpisode(curEpisode.getEpisodeId());
                    try {
                        mHistoryModule.insertOrUpdateHistory(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            LogUtil.e(TAG, "currentPlayerPosition is 0");
        }
    }

    /**
     * Removes every message code this handler uses, including a pending tick, seek or server
     * retry.
     */
    private void removeMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(GET_INFO_AND_PLAY);
            mHandler.removeMessages(SHOW_TIME);
            mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
            mHandler.removeMessages(REAL_SEEK);
            mHandler.removeMessages(DELAY_DISMISS_OKVIEW);
            mHandler.removeMessages(GET_CONTENT_FAILURE);
            mHandler.removeMessages(RETRY_OTHER_URL);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * On each connectivity broadcast: loss stops playback and shows the disconnect tip; the first
     * connected broadcast after a loss calls play(), which reloads curEpisode's current URL.
     */
    private class EtherNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action=" + intent.getAction());
            if (!Tool.isNetworkConnected(context)) {
                LogUtil.d(TAG, "disConnect...");
                hasDisconnected = true;
                stopPlayback();
                mHolder.setTipText(R.string.ethernet_disconnect);
            } else {
                LogUtil.d(TAG, "Connect...");
                if (hasDisconnected) {
                    play();
                    hasDisconnected = false;
                }
            }
        }
    }


    /**
     * Player events for the episode being played; play() attaches it and stopPlayback detaches it.
     */
    private IPlayCallBack mPlayerCallback = new IPlayCallBack() {

        // Resets the seek state so the next D-pad press starts from the real position again; the
        // OK view is dismissed 5 s later and playback resumes.
        @Override
        public void onSeekComplete() {
            LogUtil.e(TAG, "onSeekComplete");
            seekStartTime = -1;
            seekEndTime = 0;
            isChooseTime = false;
            delayDismissOK();
            mHolder.setChooseTimeVisible(false);
            if (videoView != null) {
                videoView.start();
            }
        }

        // Shows the menu, starts playback, seeks once to a saved position, sets up the progress
        // bar and starts the tick loop; the tip and OK view are posted as delayed Runnables.
        @Override
        public void onPrepared() {
            LogUtil.i(TAG, "onPrepared");
            mHolder.showMenu(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHolder.showTip(R.string.vodplay_enter_tip);
                }
            }, 5000);
            isPrepared = true;
            videoView.start();
            int totalTime = videoView.getDuration();
            // A saved position at or past the end restarts from 0: 3,600,000 ms saved against a
            // 3,000,000 ms duration plays from the start.
            if (historyTime >= totalTime) {
                historyTime = 0;
            }
            // Positions of 1000 ms or less are not sought.
            if (historyTime > 1000) {
                videoView.seekTo((int) historyTime);
            }
            // The saved position is sought once: the next episode, a chosen one and a retry start
            // from the beginning.
            historyTime = -1;
            mHolder.getProgressBar().setMax(totalTime);
            mHolder.setDuration(Tool.formatMillisecond(totalTime));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHolder.showOKView();
                    delayDismissOK();
                }
            }, 800);
            // Any earlier SHOW_TIME is removed first, so this starts a single one-second tick loop.
            mHandler.removeMessages(SHOW_TIME);
            mHandler.sendEmptyMessage(SHOW_TIME);
        }

        // Buffering state follows the player's info events; isBuffering decides whether play/pause
        // keys work and whether percentages are shown.
        @Override
        public void onInfo(int what, int extra) {
            LogUtil.i(TAG, "onInfo what: " + what + " extra: " + extra);
            switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                isBuffering = false;
                mHolder.setBufferVis(false);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mHolder.showTip(R.string.vodplay_buffer_tip);
                isBuffering = true;
                mHolder.setBufferVis(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                isBuffering = false;
                mHolder.setBufferVis(false);
                break;
            }
        }

        // Finds the server whose URL is playing and moves to the next one, wrapping to the first:
        // with servers [A, B, C], a failure on B tries C and a failure on C tries A. The budget is
        // the server count, so three servers allow three retries; the next error shows the error
        // screen, and errors after that are ignored. Episodes without a server list get no retry.
        @Override
        public void onError(int what, int extra) {
            if(curEpisode != null && !Tool.isListEmpty(curEpisode.getServerList())){
                ToastUtil.show(R.string.retry_otherurl_tip, Gravity.CENTER);
                LogUtil.i("0910", "errorTryCount->" + errorTryCount+" errorTotal->"+errorTotal);
                if(errorTryCount < errorTotal){
                    LogUtil.i("0910", "just try.");
                    ArrayList<ServerBean> serverList = curEpisode.getServerList();
                    // If no server URL matches, curServerIndex keeps its previous value, which
                    // starts at 0 and is never reset between episodes.
                    for(int i=0; i<serverList.size(); i++){
                        if(serverList.get(i).getPlayUrl().equals(curEpisode.getPlayUrl())){
                            curServerIndex = i;
                            LogUtil.i(TAG,"in curServerIndex: "+curServerIndex);
                            break;
                        }
                    }
                    int maxIndex = serverList.size()-1;
                    if(curServerIndex < maxIndex){
                        curServerIndex++;
                    }else if(curServerIndex == maxIndex){
                        curServerIndex = 0;
                    }

                    // The range clamp only changes anything when an index carried over from an
                    // episode with more servers matched nothing here.
                    if(curServerIndex < 0){
                        curServerIndex = 0;
                    }else if(curServerIndex > maxIndex){
                        curServerIndex = maxIndex;
                    }

                    LogUtil.i(TAG,"out curServerIndex: "+curServerIndex);
                    curEpisode.setPlayUrl(serverList.get(curServerIndex).getPlayUrl());
                    // The retry goes through RETRY_OTHER_URL after 1500 ms instead of calling
                    // play() directly. Removing any pending one first keeps a burst of errors from
                    // queuing several restarts.
                    mHandler.removeMessages(RETRY_OTHER_URL);
                    mHandler.sendEmptyMessageDelayed(RETRY_OTHER_URL,1500);
                    errorTryCount++;
                }else if(errorTryCount == errorTotal){
                    LogUtil.i("0910", "all is invalid");
                    mHolder.showErrorUI();
                }
            }
        }

        // Uses the same first-two-entries order rule as initData. In a descending list the next
        // episode is one index down. For [3, 2, 1] playing index 2 (episode 1), next is index 1
        // (episode 2), and index 0 is the end. Past the end, or with fewer than two entries, it
        // sets lastOneAndComplete and exits, so onStop saves 0.
        @Override
        public void onCompletion() {
            if (episodeList != null) {
                if (episodeList.size() >= 2) {
                    // The next episode starts with a full failover budget.
                    errorTryCount = 0;
                    Episode first = episodeList.get(0);
                    Episode second = episodeList.get(1);
                    LogUtil.d("0313", "first->" + first.getEpisode() + "," + "second->" + second.getEpisode());
                    boolean isDesc = first.getEpisode() > second.getEpisode();
                    LogUtil.i("0313", "isDesc->" + isDesc);
                    if (isDesc) { // desc
                        if (curIndex > 0) {
                            LogUtil.e(TAG, "onCompletion 1000 curIndex: " + curIndex);
                            if (curEpisode != null) {
                                VideoPlayHistory model = new VideoPlayHistory();
                                model.setVideoID(videoId);
                                model.setVideoName("111");
                                model.setVideoLogo("111");
                                // A completed episode is recorded with a 1000 ms position,
                                // playComplete 1 and its 1-based list position;
                                // currentPlayerPosition is zeroed so a stop before the next tick
                                // saves nothing over it.
                                model.setWatchHowLong(1000);
                                model.setWatchEpisode(curEpisode.getEpisodeId());
                                model.setWatchDate(System.currentTimeMillis() + "");
                                model.setPlayComplete(1);
                                model.setWatchEpisodeIndex(curIndex + 1);
                                model.setLastEpisode(-1);
                                recordHistory(model);
                                currentPlayerPosition = 0;
                                mHandler.removeMessages(SHOW_TIME);
                            }
                            curIndex--;
                            // complete run next
                            ToastUtil.show(R.string.vod_play_completion_next);
                            play();
                        } else {
                            // the last one
                            ToastUtil.show(R.string.vod_play_last_one);
                            lastOneAndComplete = true;
                            exitPlayer();
                        }
                    } else {
                        if (curIndex < episodeList.size() - 1) {
                            LogUtil.e(TAG, "onCompletion 1000 curIndex: " + curIndex);
                            if (curEpisode != null) {
                                VideoPlayHistory model = new VideoPlayHistory();
                                model.setVideoID(videoId);
                                model.setVideoName("111");
                                model.setVideoLogo("111");
                                model.setWatchHowLong(1000);
                                model.setWatchEpisode(curEpisode.getEpisodeId());
                                model.setWatchDate(System.currentTimeMillis() + "");
                                model.setPlayComplete(1);
                                model.setWatchEpisodeIndex(curIndex + 1);
                                model.setLastEpisode(-1);
                                recordHistory(model);
                                currentPlayerPosition = 0;
                                mHandler.removeMessages(SHOW_TIME);
                            }
                            curIndex++;
                            // complete run next
                            ToastUtil.show(R.string.vod_play_completion_next);
                            play();
                        } else {
                            ToastUtil.show(R.string.vod_play_last_one);
                            lastOneAndComplete = true;
                            exitPlayer();
                        }
                    }
                } else {
                    ToastUtil.show(R.string.vod_play_last_one);
                    lastOneAndComplete = true;
                    exitPlayer();
                }
            }
        }

        // Percentages are shown only while buffering, since the holder displays them in the
        // buffering indicator.
        @Override
        public void onBufferingUpdate(int percent) {
            if (isBuffering) {
                mHolder.setPercent(percent);
            }
        }
    };


    /**
     * 监听过程中，当前播放进度(毫秒)
     */
    private int currentPlayerPosition;

    /**
     * Index into the current episode's server list of the URL switched to last; onError derives it
     * again by matching playUrl before advancing.
     */
    private int curServerIndex;

    /**
     * errorTryCount counts server retries for the current episode and errorTotal is the limit;
     * play() sets the limit, and chooseIndex and onCompletion reset the count.
     */
    private int errorTryCount = 0;
    private int errorTotal = 0;

    /**
     * Set only when the final episode completes, so recordHistory saves 0; play() clears it.
     */
    private boolean lastOneAndComplete = false;

}

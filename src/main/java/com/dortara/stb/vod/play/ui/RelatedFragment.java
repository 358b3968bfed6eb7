/*
 * Builds the play screen's row of related titles and, when one is clicked, relaunches the player
 * for it, deciding from the saved play history whether to start fresh, resume, or offer the next
 * episode. onCreateView must run first, since it sets mContext, mHistoryModule and the views that
 * showRecommend fills. A click stores the chosen VodDetail in the static
 * MujiTVApplication.vodDetail, then either calls startPlayer directly or through one of two
 * AlertDialogs. startPlayer reads the title's id and name back from that static field, starts a
 * new VodPlayActivity with the history extras and finishes the current one.
 */
package com.dortara.stb.vod.play.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.dbutil.HistoryModule;
import com.dortara.stb.model.VideoPlayHistory;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.ImageLoaderUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.ArrayList;

public class RelatedFragment extends Fragment {
    private static final String TAG = "RelatedFragment";
    private VodPlayActivity mContext;
    private ArrayList<VodDetail> recommendList;
    private LinearLayout recommendContent;
    private HorizontalScrollView scrollView;
    private View noData;
    private HistoryModule mHistoryModule;

    public RelatedFragment() {
    }

    /**
     * Keeps the caller's list reference; showRecommend reads it each time it runs.
     */
    public RelatedFragment(ArrayList<VodDetail> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a VodPlayActivity, otherwise this cast throws ClassCastException; its
        // delayDismissMenu, focus2Pos and finish are used by the listeners below.
        mContext = (VodPlayActivity) getActivity();
        mHistoryModule = new HistoryModule(mContext);
        View view = inflater.inflate(R.layout.vodplay_related_layout, container, false);
        recommendContent = view.findViewById(R.id.recommendContent);
        scrollView = view.findViewById(R.id.vod_rec_scroll);
        noData = view.findViewById(R.id.vodplay_noRec);
        // Runs last because it needs the three views found above.
        showRecommend();
        return view;
    }

    /**
     * Public so the row can be rebuilt; removeAllViews below keeps a second call from appending a
     * duplicate set of items.
     */
    public void showRecommend() {
        if (!Tool.isListEmpty(recommendList)) {
            noData.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            recommendContent.setVisibility(View.VISIBLE);
            recommendContent.removeAllViews();
            // One poster width in pixels, used as the step for the left and right scrolls in the
            // key listener.
            final int scrollWidth = mContext.getResources().getDimensionPixelSize(R.dimen.vod_detail_rec_post_width);
            for (int i = 0; i < recommendList.size(); i++) {
                final VodDetail detail = recommendList.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.voddetail_rec_item, null);
                class ViewHolder {
                    ImageView poster;
                    TextView title;
                    Button button;
                }
                final ViewHolder holder = new ViewHolder();
                holder.poster = view.findViewById(R.id.video_image);
                ImageLoaderUtil.displayImage(detail.getLogo(), holder.poster, R.drawable.vod_default_poster);
                holder.title = view.findViewById(R.id.video_name);
                holder.title.setText(detail.getPgrpName());
                holder.button = view.findViewById(R.id.button);
                // While the button has focus the title is selected and set to marquee, so a long
                // name scrolls; on losing focus it goes back to an end ellipsis.
                holder.button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        holder.title.setSelected(hasFocus);
                        holder.title.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
                    }
                });
                // Example cases: no history, or watchHowLong of 0, gives startPlayer(-1, "",
                // false); watchHowLong 1200 with playComplete 0 offers resume at 1200 or restart
                // at 0 on the stored episode id; playComplete 1 with lastEpisode -1 offers the
                // next-episode dialog; playComplete 1 with any other lastEpisode replays
                // watchEpisode from 0 without asking.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail != null) {
                            // Set before any dialog opens, because startPlayer takes filmId and
                            // videoName from this field rather than from the clicked item.
                            MujiTVApplication.vodDetail = detail;
                            VideoPlayHistory history = mHistoryModule.getOneHistoryInfo(detail.getPgrpId());
                            LogUtil.i(TAG,"history: "+history);
                            if (history != null) {
                                LogUtil.i(TAG,"history.getWatchHowLong: "+history.getWatchHowLong());
                                if (history.getWatchHowLong() > 0) {
                                    LogUtil.i(TAG,"exists history.");
                                    if (history.getPlayComplete() == 1) {
                                        if (history.getLastEpisode() == -1) {
                                            LogUtil.i(TAG,"play finish and not the last one.");
                                            showHistoryDialog(history);
                                        } else {
                                            LogUtil.i(TAG,"play finish and it is the last one and direct play the last one.");
                                            startPlayer(0, history.getWatchEpisode(),false);
                                        }
                                    } else {
                                        LogUtil.i(TAG,"play unFinish.");
                                        final String historyEpisodeId=mHistoryModule.getWatchEpisodeId(detail.getPgrpId());
                                        showHistoryDialog(history.getWatchHowLong(),historyEpisodeId);
                                    }
                                } else {
                                    LogUtil.i(TAG,"getWatchHowLong========0");
                                    startPlayer(-1, "",false);
                                }
                            } else {
                                LogUtil.i(TAG,"not exists history.");
                                startPlayer(-1, "",false);
                            }
                        }
                    }
                });
                // Every key event first calls delayDismissMenu. Down on ACTION_DOWN is consumed
                // and hands focus to position 3 through the activity; left and right on ACTION_UP
                // scroll by one poster width but return false, so the normal focus move still
                // happens.
                holder.button.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        mContext.delayDismissMenu();
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            mContext.focus2Pos(3);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_UP) {
                            scrollView.smoothScrollBy(scrollWidth, 0);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP) {
                            scrollView.smoothScrollBy(-scrollWidth, 0);
                        }
                        return false;
                    }
                });
                // Assumes the title's parent in the item layout is a LinearLayout; another parent
                // type would make this cast throw.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
                params.rightMargin = Tool.getDimension(mContext, R.dimen.home_20dp);
                recommendContent.addView(view);
            }
        } else {
            // Empty or missing list: the placeholder replaces the scroll row.
            noData.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Next-episode prompt: the title is the whether_next_play string with "X" replaced by the
     * watched episode index. The positive button starts that episode id from 0 with nextOne true;
     * the negative button replays it from 0 with nextOne false.
     */
    private void showHistoryDialog(final VideoPlayHistory history) {
        LogUtil.i(TAG,"showHistoryDialog history: "+history);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(this.getString(R.string.whether_next_play).replace("X", history.getWatchEpisodeIndex() + ""));
        builder.setPositiveButton(R.string.next_episode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(),true);
            }
        });
        builder.setNegativeButton(R.string.cur_episode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startPlayer(0, history.getWatchEpisode(),false);
            }
        });
        builder.show();
    }

    /**
     * Resume prompt for an unfinished title: continue starts the stored episode at historyTime,
     * refresh starts the same episode at 0.
     */
    private void showHistoryDialog(final long historyTime, final String historyEpisodeId) {
        LogUtil.i(TAG,"showHistoryDialog historyTime: "+historyTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.whether_history_play);
        builder.setPositiveButton(R.string.continue_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startPlayer(historyTime, historyEpisodeId,false);
            }
        });
        builder.setNegativeButton(R.string.refresh_play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startPlayer(0, historyEpisodeId,false);
            }
        });
        builder.show();
    }

    /**
     * historyTime is -1 for titles with no usable history and 0 or a saved position otherwise. If
     * MujiTVApplication.vodDetail is null, filmId and videoName are left out of the intent.
     * Finishing mContext afterwards makes the new VodPlayActivity replace the current one.
     */
    private void startPlayer(long historyTime, String episodeId,boolean nextOne) {
        Intent intent = new Intent();
        intent.setClass(mContext, VodPlayActivity.class);
        intent.putExtra("clickPlay", true);
        if (MujiTVApplication.vodDetail != null) {
            intent.putExtra("filmId", MujiTVApplication.vodDetail.getPgrpId());
            intent.putExtra("videoName", MujiTVApplication.vodDetail.getPgrpName());
        }
        intent.putExtra("historyTime", historyTime);
        intent.putExtra("historyEpisodeId", episodeId);
        intent.putExtra("nextOne",nextOne);
        startActivity(intent);
        mContext.finish();
    }
}

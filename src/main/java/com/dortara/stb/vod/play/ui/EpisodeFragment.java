/*
 * Builds the episode picker hosted in VodPlayActivity from the list given at construction.
 * showEpisode turns the list into tab labels in parent, one tab per ten episodes, and rebuilds the
 * tab row. Focusing a tab takes its slice of episodeList, stores it as curEpisodeList and fills
 * the scrollable episode row. After each rebuild, focusCurPlay asks judgeGroupIndex for the tab
 * holding the playing episode and focuses it, which in turn fills the row. Clicking a row item
 * hands its index in episodeList to the activity's chooseIndex, and the current episode is read
 * from the activity each time rather than stored here.
 */
package com.dortara.stb.vod.play.ui;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortara.stb.R;
import com.dortara.stb.model.Episode;
import com.dortara.stb.tool.ImageLoaderUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows a VOD's episodes as group tabs of ten (episodeTitle) above a scrollable row of the focused
 * group's episodes (episodelistContent). Group labels are episode numbers: in a descending
 * episodeList label number n maps to list index size - n, in an ascending one to n - 1.
 */
public class EpisodeFragment extends Fragment {
    private static final String TAG = "EpisodeFragment";
    /**
     * Host activity, cast in onCreateView; null until then, which judgeGroupIndex checks for.
     */
    private VodPlayActivity mContext;
    private LinearLayout episodeTitle;
    private HorizontalScrollView episodelistScrollview;
    private LinearLayout episodelistContent;
    /**
     * Full episode list in the caller's order; its first and last episode numbers decide whether
     * it counts as descending. Null with the no-argument constructor, which makes showEpisode
     * return at once.
     */
    private List<Episode> episodeList;
    /**
     * Episodes of the focused tab in displayed order; a row item's tag indexes this list, so it
     * must be replaced together with the row's children, as the focus listener does.
     */
    private List<Episode> curEpisodeList;
    /**
     * Display order toggled by reverseStatus; false, the default, shows tabs and episodes highest
     * numbers first.
     */
    private boolean isAsc = false;
    private TextView reverseStatus;
    private View reverseView;
    /**
     * Tab labels such as "1-10" in the same order as episodeTitle's children, so an index into
     * this array is also a child index there.
     */
    private String[] parent;

    public EpisodeFragment() {
    }

    public EpisodeFragment(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, recolours the row against the current episode matched by name text
        // rather than by equals, and scrolls to the matching item.
        if (!hidden) {
            for (int i = 0; i < episodelistContent.getChildCount(); i++) {
                View episodeView = episodelistContent.getChildAt(i);
                if (episodeView != null) {
                    TextView textView = episodeView.findViewById(R.id.episode_name);
                    if (textView.getText().toString().equals(mContext.getCurEpisode().getEpisodeName())) {
                        textView.setTextColor(Color.RED);
                        scrollToView(episodeView);
                    } else {
                        textView.setTextColor(Color.WHITE);
                    }
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = (VodPlayActivity) getActivity();
        View view = inflater.inflate(R.layout.vodplay_episode_layout, container, false);
        episodeTitle = view.findViewById(R.id.vodplay_episode_title);
        episodelistScrollview = view.findViewById(R.id.vodplay_episodelist_scrollview);
        episodelistContent = view.findViewById(R.id.vodplay_episodelist_content);
        reverseView = view.findViewById(R.id.reverse_id);
        reverseStatus = view.findViewById(R.id.reverseStatus_id);
        reverseStatus.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mContext.delayDismissMenu();
                // Down from the sort toggle jumps to the playing episode in the row, or to its
                // first item; left is consumed so focus cannot move leftward off the toggle.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusCurEpisode();
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        reverseStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the order rebuilds every tab and refocuses the playing episode's group.
                isAsc = !isAsc;
                showEpisode();
            }
        });
        showEpisode();
        return view;
    }

    private void showEpisode() {
        if (Tool.isListEmpty(episodeList)) {
            return;
        }
        LogUtil.i(TAG, "showEpisode size: " + episodeList.size());
        int size = episodeList.size();
        // The sort toggle is only shown when there are at least two episodes.
        if (size > 1) {
            reverseView.setVisibility(View.VISIBLE);
        } else {
            reverseView.setVisibility(View.GONE);
        }

        int groupNum;
        // Ceiling of size / 10: 25 episodes give 3 groups, 20 give 2.
        if (size % 10 == 0) {
            groupNum = size / 10;
        } else {
            groupNum = size / 10 + 1;
        }
        LogUtil.i(TAG, "groupNum: " + groupNum);
        parent = new String[groupNum];
        for (int i = 0; i < groupNum; i++) {
            if (i == groupNum - 1) {
                // The last label ends at size, since i * 10 + size - i * 10 reduces to size; for
                // 25 episodes it is "21-25".
                parent[i] = (i * 10 + 1) + "-" + (i * 10 + size - i * 10);
            } else {
                parent[i] = (i * 10 + 1) + "-" + ((i + 1) * 10);
            }
        }
        if (!isAsc) {
            reverseStatus.setText(R.string.vodplay_desc);
            // Arrays.asList is backed by parent, so this reverses parent in place, giving "21-25",
            // "11-20", "1-10" for 25 episodes.
            Collections.reverse(Arrays.asList(parent));
        } else {
            reverseStatus.setText(R.string.vodplay_asc);
        }
        LogUtil.i(TAG, "parent: " + Arrays.toString(parent));
        episodeTitle.removeAllViews();
        for (int i = 0; i < groupNum; i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.episode_title_item2, null);
            TextView title = itemView.findViewById(R.id.parent_item);
            title.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    mContext.delayDismissMenu();
                    // Consuming down replaces the default focus search with a jump to the playing
                    // episode, or to the first item when it lies in another group.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        focusCurEpisode();
                        return true;
                    }
                    return false;
                }
            });
            title.setText(parent[i]);
            // Ids 1 to groupNum let the episode row name the tab it came from as its next-focus-up
            // target.
            title.setId(i + 1);
            title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing a tab, not clicking it, fills the episode row. With size 25 in
                    // descending order, label "1-10" gives start 15 and end 25, the last ten entries
                    // of episodeList, and label "21-25" gives indices 0 to 5.
                    if (hasFocus) {
                        String label = ((TextView) v).getText().toString();
                        int first = Integer.parseInt(label.split("-")[0]);
                        int last = Integer.parseInt(label.split("-")[1]);

                        // Judged only by the two ends of the list; a single episode counts as
                        // ascending.
                        boolean desc = episodeList.get(0).getEpisode() > episodeList.get(size - 1).getEpisode();
                        int end = desc ? size - (first - 1) : last;
                        int start = desc ? size - last : first - 1;
                        LogUtil.i(TAG, "start: " + start + " end: " + end);
                        List<Episode> groupEpisodes = new ArrayList<>();
                        groupEpisodes.addAll(episodeList.subList(start, end));
                        // subList runs in the list's order. Reversing it where needed gives
                        // ascending order in asc mode and descending otherwise.
                        if (isAsc == desc) {
                            Collections.reverse(groupEpisodes);
                        }
                        LogUtil.i(TAG, "curFocus size: " + groupEpisodes);
                        curEpisodeList = groupEpisodes;
                        // Up from the row returns to the tab that filled it.
                        episodelistContent.setNextFocusUpId(v.getId());
                        episodelistContent.removeAllViews();
                        for (int k = 0; k < groupEpisodes.size(); k++) {
                            Episode episode = groupEpisodes.get(k);
                            View episodeView = LayoutInflater.from(mContext).inflate(R.layout.episode_list_item2, null);
                            // The tag is the item's position in curEpisodeList, read back by the
                            // click handler.
                            episodeView.setTag(k);
                            episodeView.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    mContext.delayDismissMenu();
                                    // Down from an episode hands focus to the activity's control
                                    // at position 0.
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        LogUtil.i("0418", "vod-item down and focus2Episode.");
                                        mContext.focus2Pos(0);
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            episodeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int pos = (int) v.getTag();
                                    LogUtil.i(TAG, "pos in cur: " + pos);
                                    if (curEpisodeList != null) {
                                        LogUtil.i(TAG, "curEpisodeList: " + curEpisodeList.size());
                                        Episode episode = curEpisodeList.get(pos);
                                        // indexOf matches by equals, mapping the group position
                                        // back to the full list; with duplicate episodes the first
                                        // equal one wins.
                                        int index = episodeList.indexOf(episode);
                                        LogUtil.i(TAG, "pos in total: " + index);
                                        mContext.chooseIndex(index);
                                    }
                                }
                            });
                            TextView name = episodeView.findViewById(R.id.episode_name);
                            ImageView icon = episodeView.findViewById(R.id.episode_logo);
                            name.setText(episode.getEpisodeName());
                            // Matched here by equals, unlike the name-text match in
                            // onHiddenChanged and focusCurEpisode.
                            if (episode.equals(mContext.getCurEpisode())) {
                                name.setTextColor(Color.RED);
                                scrollToView(episodeView);
                            } else {
                                name.setTextColor(Color.WHITE);
                            }
                            ImageLoaderUtil.displayImage(episode.getThumbImg(), icon, R.drawable.vod_default_poster);
                            // Margins in LayoutParams are pixels, so the 20 gap between items is
                            // not scaled for screen density.
                            LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                            itemparams.rightMargin = 20;
                            episodelistContent.addView(episodeView, itemparams);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 20;
            episodeTitle.addView(itemView, layoutParams);
        }
        //focus cur
        focusCurPlay();
    }

    /**
     * Focusing the tab fires its focus listener, which fills the row and highlights the playing
     * episode; with no tabs getChildAt returns null and only a log line results.
     */
    public void focusCurPlay() {
        int index = judgeGroupIndex();
        View view = episodeTitle.getChildAt(index);
        if (view != null) {
            LogUtil.i("0418", "the playing-one requestFocus");
            view.requestFocus();
        } else {
            LogUtil.i("0418", "child is null.");
        }
    }

    /**
     * Returns the position in parent, and so in the tab row, of the first group whose slice
     * contains the current episode, computing slices as the tab focus listener does. Falls back to
     * 0 when there is no activity, list or current episode, or when no group matches.
     */
    private int judgeGroupIndex() {
        if (mContext == null) {
            return 0;
        }
        Episode curEpisode = mContext.getCurEpisode();
        int groupIndex = 0;
        if (!Tool.isListEmpty(episodeList) && curEpisode != null) {
            LogUtil.i("0418", "parent: " + Arrays.toString(parent));
            int size = episodeList.size();
            for (int i = 0; i < parent.length; i++) {
                String label = parent[i];
                int first = Integer.parseInt(label.split("-")[0]);
                int last = Integer.parseInt(label.split("-")[1]);

                LogUtil.d("0418", "j: " + first + " max: " + last);
                boolean desc = episodeList.get(0).getEpisode() > episodeList.get(size - 1).getEpisode();
                int end = desc ? size - (first - 1) : last;
                int start = desc ? size - last : first - 1;
                LogUtil.i("0418", "start: " + start + " end: " + end);
                List<Episode> groupEpisodes = new ArrayList<>();
                groupEpisodes.addAll(episodeList.subList(start, end));
                if (isAsc) {
                    Collections.reverse(groupEpisodes);
                }
                LogUtil.i("0418", "groupEpisodes->" + groupEpisodes);
                if (groupEpisodes.contains(curEpisode)) {
                    groupIndex = i;
                    break;
                }
            }
        }
        LogUtil.i("0418", "final groupIndex->" + groupIndex);
        return groupIndex;
    }

    private void scrollToView(View view) {
        if (view != null && episodelistScrollview != null) {
            // Reading getX inside the posted Runnable, not now, lets the row lay out freshly added
            // items first, before which their x is still 0.
            episodelistScrollview.post(new Runnable() {
                @Override
                public void run() {
                    episodelistScrollview.smoothScrollTo((int) view.getX(), (int) view.getY());
                }
            });
        }
    }

    /**
     * Moves focus into the row: to the item whose name text equals the current episode's name,
     * else to the first item, as when the playing episode sits in another group; an empty row
     * leaves focus where it is.
     */
    private void focusCurEpisode() {
        View curEpisodeView = null;
        for (int i = 0; i < episodelistContent.getChildCount(); i++) {
            View episodeView = episodelistContent.getChildAt(i);
            if (episodeView != null) {
                TextView textView = episodeView.findViewById(R.id.episode_name);
                if (textView.getText().toString().equals(mContext.getCurEpisode().getEpisodeName())) {
                    curEpisodeView = episodeView;
                    break;
                }
            }
        }
        if (curEpisodeView != null) {
            LogUtil.i(TAG, "focus CurEpiosode when down");
            curEpisodeView.requestFocus();
        } else {
            View firstView = episodelistContent.getChildAt(0);
            if (firstView != null) {      //when current episode is another parent-item
                LogUtil.i(TAG, "focus first when down");
                firstView.requestFocus();
            }
        }
    }
}

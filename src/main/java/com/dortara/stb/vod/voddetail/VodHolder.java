/*
 * Holds the views of the detail layout, looked up once from the activity, and fills them as
 * VodDetailActivity receives data: first the title from the intent, then the film detail, then a
 * horizontal row of recommended films. Each recommendation item replaces the current detail screen
 * with a new one for its film, and releasing the left or right key scrolls the row by one poster
 * width. The activity reaches the play and episode buttons through the getters to attach its own
 * listeners.
 */
package com.dortara.stb.vod.voddetail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortara.stb.R;
import com.dortara.stb.model.BaseData;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.ImageLoaderUtil;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class VodHolder {

    private VodDetailActivity mContext;
    private ImageView poster;
    private TextView title;
    private TextView releaseTime;
    private TextView director;
    private TextView starring;
    private TextView brief_introduction;
    private Button play;
    private Button episode;
    private LinearLayout recommendContent;
    private HorizontalScrollView scrollView;

    /**
     * Must be built after setContentView, because initView looks up every view in the activity's
     * current layout.
     */
    public VodHolder(VodDetailActivity context) {
        mContext = context;
        initView();
    }

    private void initView() {
        poster = (ImageView) mContext.findViewById(R.id.poster);
        title = (TextView) mContext.findViewById(R.id.title);
        releaseTime = (TextView) mContext.findViewById(R.id.releaseTime);
        director = (TextView) mContext.findViewById(R.id.director);
        starring = (TextView) mContext.findViewById(R.id.starring);
        brief_introduction = (TextView) mContext.findViewById(R.id.brief_introduction);
        play = (Button) mContext.findViewById(R.id.play);
        episode = (Button) mContext.findViewById(R.id.episode);
        recommendContent = (LinearLayout) mContext.findViewById(R.id.recommendContent);
        scrollView = (HorizontalScrollView) mContext.findViewById(R.id.vod_rec_scroll);
    }

    public void showTitle(final String name) {
        // A null or empty name leaves the title as laid out.
        if (title != null && !TextUtils.isEmpty(name)) {
            title.setText(name);
        }
    }

    public void showInfo(VodDetail detail) {
        if (detail != null) {
            // The poster always loads, with the default poster as placeholder; each text field is
            // set only when its value is non-empty, so missing fields keep their layout text.
            ImageLoaderUtil.displayImage(detail.getLogo(), poster, R.drawable.vod_default_poster);
            if (!Tool.isEmpty(detail.getYear())) {
                releaseTime.setText(detail.getYear());
            }

            if (!Tool.isEmpty(detail.getDirectors())) {
                director.setText(detail.getDirectors());
            }

            if (!Tool.isEmpty(detail.getActors())) {
                starring.setText(detail.getActors());
            }

            if (!Tool.isEmpty(detail.getDescription())) {
                brief_introduction.setText(detail.getDescription());
            }
        }
    }

    public void showRecommend(ArrayList<BaseData> recData) {
        // A null or empty list adds nothing; otherwise one item view per entry is appended to the
        // row.
        if (recommendContent != null && !Tool.isListEmpty(recData)) {
            // One poster width in pixels, used as the scroll step for the arrow keys.
            final int scrollWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.vod_detail_rec_post_width);
            for (int i = 0; i < recData.size(); i++) {
                final BaseData baseData = recData.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.voddetail_rec_item,
                        null);
                final ViewHolder holder = new ViewHolder();
                holder.poster = (ImageView) view.findViewById(R.id.video_image);
                ImageLoaderUtil.displayImage(baseData.getVideoLogo(), holder.poster,
                        R.drawable.vod_default_poster);

                holder.title = (TextView) view.findViewById(R.id.video_name);
                holder.title.setText(baseData.getVideoName());

                holder.button = (Button) view.findViewById(R.id.button);
                holder.button.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    // A marquee only runs on a selected view, so focus selects the title and
                    // scrolls it; losing focus restores the end ellipsis.
                    public void onFocusChange(View v, boolean hasFocus) {
                        holder.title.setSelected(hasFocus);
                        holder.title.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE
                                : TextUtils.TruncateAt.END);
                    }
                });

                holder.poster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current detail screen finishes before the new one starts, so going
                        // back does not return to it.
                        mContext.finish();
                        Intent intent = new Intent();
                        intent.setClass(mContext, VodDetailActivity.class);
                        intent.putExtra("filmId", baseData.getVideoId());
                        intent.putExtra("title", baseData.getVideoName());
                        mContext.startActivity(intent);
                    }
                });

                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same action as tapping the poster, for clicks that arrive on the focused
                        // button.
                        mContext.finish();
                        Intent intent = new Intent();
                        intent.setClass(mContext, VodDetailActivity.class);
                        intent.putExtra("filmId", baseData.getVideoId());
                        intent.putExtra("title", baseData.getVideoName());
                        mContext.startActivity(intent);
                    }
                });
                holder.button.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Scrolls right by scrollWidth or left by its negative on key release.
                        // Returning false leaves the key unconsumed so default handling such as
                        // focus movement still runs.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            scrollView.smoothScrollBy(scrollWidth, 0);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            scrollView.smoothScrollBy(-scrollWidth, 0);
                        }
                        return false;
                    }
                });

                recommendContent.addView(view);
            }

        }
    }

    /**
     * Per-item view references, held final in showRecommend so each item's listeners reach that
     * item's own title.
     */
    private class ViewHolder {
        ImageView poster;
        TextView title;
        Button button;
    }

    /**
     * Exposed so the activity can attach the play logic that needs its history module.
     */
    public Button getPlay() {
        return play;
    }

    public Button getEpisode() {
        return episode;
    }
}

/*
 * Lists the shared problem types from MujiTVApplication.problemList as a row of focusable labels
 * on the play screen, and clicking one sends its problem id to the activity's feedback method.
 * showFeedback builds the row when the view is created and can be called again to rebuild it from
 * the current list.
 */
package com.dortara.stb.vod.play.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;

public class FeedbackFragment extends Fragment {
    private VodPlayActivity mContext;
    private LinearLayout vodplay_feedbackList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = (VodPlayActivity) getActivity();
        View view = inflater.inflate(R.layout.vodplay_feedback_layout, container,false);
        vodplay_feedbackList = view.findViewById(R.id.vodplay_feedbackList);
        showFeedback();
        return view;
    }

    public void showFeedback() {
        // An empty list returns before removeAllViews, so rows from an earlier call stay on
        // screen.
        if (Tool.isListEmpty(MujiTVApplication.problemList)) {
            return;
        }
        vodplay_feedbackList.removeAllViews();
        for (int i = 0; i < MujiTVApplication.problemList.size(); i++) {
            ProblemItem problemItem = MujiTVApplication.problemList.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.vodplay_server_item, null);
            TextView title = view.findViewById(R.id.parent_item);
            title.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    mContext.delayDismissMenu();
                    // Down hands focus to the activity's control at position 4 and consumes the
                    // key, overriding the default focus search.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        mContext.focus2Pos(4);
                        return true;
                    }
                    return false;
                }
            });
            title.setTag(i);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // problemItem is a new local on each iteration, so each label sends its own
                    // problem id.
                    mContext.feedback(problemItem.getProblemId());
                }
            });
            title.setText(problemItem.getProblemTitle());
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            itemParams.rightMargin = 20;
            vodplay_feedbackList.addView(view, itemParams);
        }
    }
}

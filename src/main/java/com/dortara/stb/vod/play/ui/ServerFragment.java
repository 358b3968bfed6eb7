/*
 * Shows the current episode's playback servers as a row of text buttons, marking in red the server
 * whose play URL equals the episode's current URL. A click stores that server's code in
 * MujiTVApplication.vod_serverCode and through Tool.saveServer, points the episode at the server's
 * URL and calls mContext.play(). onCreateView sets mContext and builds the row; onHiddenChanged
 * rebuilds it with the activity's current episode whenever the fragment is shown again.
 */
package com.dortara.stb.vod.play.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.Episode;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.play.VodPlayActivity;

import java.util.ArrayList;

public class ServerFragment extends Fragment {
    private VodPlayActivity mContext;
    private LinearLayout vodplay_serverList;
    private Episode episode;

    public ServerFragment() {
    }

    public ServerFragment(Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The row is rebuilt for the episode now playing each time the fragment is shown again,
        // so the red mark follows that episode's current play URL.
        if (!hidden) {
            // Relies on mContext from onCreateView, so a show before the view is created would
            // fail here.
            episode = mContext.getCurEpisode();
            showServer();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (VodPlayActivity) getActivity();
        View view = inflater.inflate(R.layout.vodplay_server_layout, container, false);
        vodplay_serverList = view.findViewById(R.id.vodplay_serverList);
        showServer();
        return view;
    }

    public void showServer() {
        if (episode != null) {
            final ArrayList<ServerBean> serverList = episode.getServerList();
            if (!Tool.isListEmpty(serverList)) {
                ArrayList<String> list = new ArrayList<>();
                // The servers behind the buttons, in button order: null entries get no button.
                final ArrayList<ServerBean> beans = new ArrayList<>();
                // Stays 0 when no URL matches, so the first button is then marked. If several
                // servers share the URL, the last match wins. Example: servers [A, null, B] with
                // the URL of B give list [A, B] and selectPos 1, not 2, which is why the index
                // comes from list.size().
                int selectPos = 0;
                for (int i = 0; i < serverList.size(); i++) {
                    final ServerBean bean = serverList.get(i);
                    if (bean != null) {
                        list.add(bean.getServerName());
                        beans.add(bean);
                        if (episode.getPlayUrl() != null && episode.getPlayUrl().equals(bean.getPlayUrl())) {
                            selectPos = list.size() - 1;
                        }
                    }
                }
                LogUtil.i("0320", "selectPos: " + selectPos);
                vodplay_serverList.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.vodplay_server_item, null);
                    TextView textView = view.findViewById(R.id.parent_item);
                    if (i == selectPos) {
                        textView.setTextColor(Color.RED);
                    } else {
                        textView.setTextColor(Color.WHITE);
                    }
                    textView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            mContext.delayDismissMenu();
                            // Down on ACTION_DOWN is consumed and moves focus to position 1
                            // through the activity; other keys fall through to default handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                mContext.focus2Pos(1);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The tag is the button's index into beans, which lines up with list because
                    // both skip the same null entries.
                    textView.setTag(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Integer position = (Integer) v.getTag();
                            if (!Tool.isListEmpty(beans, position)) {
                                final ServerBean bean = beans.get(position);
                                MujiTVApplication.vod_serverCode = bean.getServerCode();
                                Tool.saveServer(mContext, "vod", bean.getServerCode());
                                // Changing the episode's URL means the next showServer marks this
                                // server red.
                                episode.setPlayUrl(bean.getPlayUrl());
                                mContext.play();
                            }
                        }
                    });
                    textView.setText(list.get(i));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A plain int margin is in pixels, not dp.
                    params.rightMargin = 20;
                    vodplay_serverList.addView(view, params);
                }
            }
        }
    }
}

/*
 * Fills the detail panel of the play screen with year, directors, actors and description from the
 * shared MujiTVApplication.vodDetail when the view is created; showInfo can be called again to
 * refresh it.
 */
package com.dortara.stb.vod.play.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.Tool;

public class InfoFragment extends Fragment {
    private TextView releaseTime;
    private TextView director;
    private TextView starring;
    private TextView brief_introduction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vodplay_detail_layout, container,false);
        releaseTime = view.findViewById(R.id.releaseTime);
        director = view.findViewById(R.id.director);
        starring = view.findViewById(R.id.starring);
        brief_introduction = view.findViewById(R.id.brief_introduction);
        showInfo();
        return view;
    }

    public void showInfo() {
        VodDetail vodDetail = MujiTVApplication.vodDetail;
        // With no detail, or with an empty field, the matching TextView keeps whatever text it
        // already had from the layout or an earlier call.
        if (vodDetail != null) {
            if (!Tool.isEmpty(vodDetail.getYear())) {
                releaseTime.setText(vodDetail.getYear());
            }
            if (!Tool.isEmpty(vodDetail.getDirectors())) {
                director.setText(vodDetail.getDirectors());
            }
            if (!Tool.isEmpty(vodDetail.getActors())) {
                starring.setText(vodDetail.getActors());
            }
            if (!Tool.isEmpty(vodDetail.getDescription())) {
                brief_introduction.setText(vodDetail.getDescription());
            }
        }
    }
}

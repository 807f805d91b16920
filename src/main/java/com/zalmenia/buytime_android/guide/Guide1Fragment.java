/*
 * First of three onboarding pages: inflates the shared guide layout and puts the guide1 drawable
 * into its image view.
 */
package com.zalmenia.buytime_android.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmenia.buytime_android.R;

/**
 * 第1个引导页，只显示一张引导图
 */
public class Guide1Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.guide_1_2_3, container, false);
        ((ImageView) fragmentView.findViewById(R.id.ivGuideImage)).setImageResource(R.drawable.guide1);
        return fragmentView;
    }
}

/*
 * Fragment that inflates the logged-out message layout and wires its button to open
 * LoginAndRegisterFragmentActivity.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmenia.buytime_android.R;

/**
 * 消息页（未登录时）：提示用户登录，点击按钮打开登录页面
 */
public class MessagePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View fragmentView = inflater.inflate(R.layout.message_page_layout, container, false);
        fragmentView.findViewById(R.id.btnMessageLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() supplies the Context, which is available while the fragment is
                // attached.
                startActivity(new Intent(getActivity(), LoginAndRegisterFragmentActivity.class));
            }
        });
        return fragmentView;
    }
}

/*
 * Shows one guide page: onCreateView inflates the guide_4 layout, finds its image view and button,
 * sets a fixed drawable on the image and attaches a click listener. Pressing the button opens
 * MainActivity and finishes the hosting activity.
 */
package com.zalmenia.buytime_android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.ui.MainActivity;

public class Guide4Fragment extends Fragment {
    private ImageView ivGuideImage;
    private Button btnEnterApp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.guide_4,container,false);
        // initView has to run before setListener, because the listener goes on the button that
        // initView finds; in the other order btnEnterApp would still be null.
        initView(fragmentView);
        setListener();
        return fragmentView;
    }

    /**
     * 初始化view
     */
    private void initView(View view){
        ivGuideImage = (ImageView) view.findViewById(R.id.ivGuideImage);
        btnEnterApp = (Button) view.findViewById(R.id.btnEnterApp);
        ivGuideImage.setImageResource(R.drawable.guide4);
    }

    private void setListener(){
        btnEnterApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Finishing the host after starting MainActivity stops back navigation from
                // returning to this guide page.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the app recommendation list. onCreate sets the layout, the back handling and a titled bar
 * with its share option switched off, then initView gives the list view an AppRecommendAdapter
 * built on this activity.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.AppRecommendAdapter;

public class RecommendAppFragmentActivity extends BaseFragmentActivity {


    private ListView mAppRecommendListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_recommend_layout);
        appCommonedBack();
        String title = getString(R.string.app_recommendation);
        setTitleAndRightShare(title,false);
        initView();
    }

    private void initData() {
    }


    private void initView() {
        mAppRecommendListView = (ListView) findViewById(R.id.lvAppRecommedList);
        mAppRecommendListView.setAdapter(new AppRecommendAdapter(this));
    }
}

/*
 * Hosts a two-page ViewPager with the login fragment at index 0 and the register fragment at index
 * 1, plus two tab labels above it. Tapping a tab or swiping both lead to resetMenuTextStatus
 * followed by cutoverMenuTextColor, which gives every tab the unselected background, then
 * highlights the active one and sets the title to match. onCreate must build the views before
 * initViewPager and setListener, since both use the fields that initView fills.
 */
package com.zalmenia.buytime_android.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.MainFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * @Description: 进行登录和注册操作的界面
 **/
public class LoginAndRegisterFragmentActivity extends BaseFragmentActivity {

    private ViewPager vpUserRegisterSwitchPage;
    private TextView tvCommonRegisterMenu;
    private TextView tvAuthenticationRegisterMenu;
    private ArrayList<Fragment> mFragments;
    private static final String TAG = "UserRegisterFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_register_pager_layout);
        appCommonedBack();// 返回
        initView();
        initViewPager();
        setListener();
    }

    @SuppressLint("CutPasteId")
    private void initView() {
        vpUserRegisterSwitchPage = (ViewPager) findViewById(R.id.vpUserRegisterSwitchPage);
        tvCommonRegisterMenu = (TextView) findViewById(R.id.tvCommonRegisterMenu);
        tvAuthenticationRegisterMenu = (TextView) findViewById(R.id.tvAuthenticationRegisterMenu);
    }

    private void initViewPager() {
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new LoginFragment());// 第一个为登录页面
        mFragments.add(new RegisterFragment());// 第二个为注册页面
        vpUserRegisterSwitchPage.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
        vpUserRegisterSwitchPage.setCurrentItem(0);// 设置第一个为显示页面
        // With only two pages, a limit of one keeps both fragments alive, so switching does not
        // recreate the other form.
        vpUserRegisterSwitchPage.setOffscreenPageLimit(1);// 预先加载多少个Item
        resetMenuTextStatus();// 恢复初始状态
        // Called directly because setting the first page at start-up does not go through the
        // page-change listener registered later.
        cutoverMenuTextColor(0);// 改变导航菜单的背景颜色
    }

    private void setListener() {
        tvCommonRegisterMenu.setOnClickListener(new TopMenuClick(0));
        tvAuthenticationRegisterMenu.setOnClickListener(new TopMenuClick(1));
        vpUserRegisterSwitchPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetMenuTextStatus();// 恢复初始状态
                cutoverMenuTextColor(position);// 改变导航菜单的背景颜色
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * @Description: TODO(恢复选项的初始颜色)
     */
    private void resetMenuTextStatus() {
        tvCommonRegisterMenu.setBackgroundColor(Color.parseColor("#ededed"));
        tvAuthenticationRegisterMenu.setBackgroundColor(Color.parseColor("#ededed"));
    }

    /**
     * @param pPosition
     * @Description: TODO(切换对应选项的颜色)
     */
    private void cutoverMenuTextColor(int pPosition) {
        // Any position other than 0 or 1 leaves both tabs at the reset background and the title
        // unchanged.
        switch (pPosition) {
            case 0:
                tvCommonRegisterMenu.setBackgroundColor(Color.parseColor("#ffffff"));
                setTitleAndRightShare("登录",false);
                break;
            case 1:
                tvAuthenticationRegisterMenu.setBackgroundColor(Color.parseColor("#ffffff"));
                setTitleAndRightShare("注册",false);
                break;
        }
    }

    /**
     * Click listener bound to one page index: tvCommonRegisterMenu uses 0 (login) and
     * tvAuthenticationRegisterMenu uses 1 (register).
     */
    private class TopMenuClick implements View.OnClickListener {
        private int index = 0;

        public TopMenuClick(int pIndex) {
            index = pIndex;
        }

        @Override
        public void onClick(View arg0) {
            vpUserRegisterSwitchPage.setCurrentItem(index);
            // Done here as well because setCurrentItem on the page already shown fires no
            // onPageSelected; when the page does change, the listener repeats the same two steps
            // to the same result.
            resetMenuTextStatus();// 恢复初始状态
            cutoverMenuTextColor(index);// 切换对应选项卡的颜色
        }

    }
}

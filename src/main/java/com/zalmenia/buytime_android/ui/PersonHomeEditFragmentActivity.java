/*
 * Edit screen listing the user's name, expertise, email, WeChat ID and profile, where each row
 * opens its own editor. Profile and expertise come from the launching intent's extras; name, email
 * and WeChat ID come from the "user" preferences. The editors report changes back as EventBus
 * events tagged with the constants below, and onEvent writes each change into the matching view.
 * The registration in onCreate is paired with the unregister in onDestroy.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 个人主页信息编辑
 *
 */
public class PersonHomeEditFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PersonHomeEditFragmentActivity";
    private LinearLayout llEditUserName;
    private LinearLayout llPersonalExpertise;
    private LinearLayout llEditUserEmail;
    private LinearLayout llEditWeChatID;
    private LinearLayout llEditPersonalProfile;
    private TextView tvPersonalProfile;
    private TextView tvUserName;
    private TextView tvPersonalExpertise;
    private TextView tvUserEmail;
    private TextView tvUserWeCahtID;
    private AppContext mAppContext;
    private SharedPreferences mPreferences;
    /**
     * The profile text most recently received from extras or a profile event; the profile editor
     * opens with it.
     */
    private String mPersonalProfile;
    private LinearLayout llPersonProfile;
    /**
     * onEvent matches these tags, and each one updates a single field.
     */
    public static final String PROFILE_EVENT_BUS_TAG = "PROFILE_UPDATE";
    public static final String USER_NAME_EVENT_BUS_TAG = "USER_NAME_UPDATE";
    public static final String EMAIL_EVENT_BUS_TAG = "EMAIL_UPDATE";
    public static final String WECAHT_ID_EVENT_BUS_TAG = "WECHAT_ID_UPDATE";
    public static final String EXPERTISE_EVENT_BUS_TAG = "EXPERTISE_UPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches the content view.
        setContentView(R.layout.person_home_edit_layout);
        mAppContext = (AppContext) getApplicationContext();
        // The preferences supply userId, realName, email and wechatId, both for display and for
        // the editors' extras.
        mPreferences = mAppContext.getSharedPreferences("user");
        EventBus.getDefault().register(this);
        appCommonedBack();
        setTitleAndRightShare("个人主页信息编辑", false);
        // initView must bind the views before initDatas writes text into them.
        initView();
        initDatas();
    }

    private void initView() {
        llEditUserName = (LinearLayout) findViewById(R.id.llEditUserName);
        llPersonalExpertise = (LinearLayout) findViewById(R.id.llPersonalExpertise);
        llEditUserEmail = (LinearLayout) findViewById(R.id.llEditUserEmail);
        llEditWeChatID = (LinearLayout) findViewById(R.id.llEditWeChatID);
        llEditPersonalProfile = (LinearLayout) findViewById(R.id.llEditPersonalProfile);
        llPersonProfile = (LinearLayout) findViewById(R.id.llPersonProfile);
        tvPersonalProfile = (TextView) findViewById(R.id.tvPersonalProfile);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvPersonalExpertise = (TextView) findViewById(R.id.tvPersonalExpertise);
        tvUserEmail = (TextView) findViewById(R.id.tvUserEmail);
        tvUserWeCahtID = (TextView) findViewById(R.id.tvUserWeCahtID);
        llEditUserName.setOnClickListener(this);
        llPersonalExpertise.setOnClickListener(this);

        llEditUserEmail.setOnClickListener(this);

        llEditWeChatID.setOnClickListener(this);

        llEditPersonalProfile.setOnClickListener(this);


    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Fields are filled only when the intent carries extras. Without them every text keeps
            // its layout default, including the preference-backed ones, and mPersonalProfile stays
            // null.
            if (bundle != null) {
                mPersonalProfile = bundle.getString("profile");
                tvPersonalProfile.setText(mPersonalProfile);
                tvPersonalExpertise.setText(bundle.getString("expertise"));
                // Missing preference keys show as empty strings.
                tvUserName.setText(mPreferences.getString("realName", ""));
                tvUserEmail.setText(mPreferences.getString("email", ""));
                tvUserWeCahtID.setText(mPreferences.getString("wechatId", ""));
            }
        }

    }

    @Override
    protected void onDestroy() {
        //解绑事件
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.llEditUserName:
                // Each case does nothing when Utils.isFastClick() returns true.
                if (!Utils.isFastClick()) {
                    bundle = new Bundle();
                    // The editor gets the userId and the realName read from preferences at click
                    // time, not the text currently shown.
                    String userId = mPreferences.getString("userId", "");
                    String userName = mPreferences.getString("realName", "");
                    bundle.putString("userId", userId);
                    bundle.putString("nickName", userName);
                    openNewActivity(UserInfoNickNameActivity.class, bundle);
                }
                break;
            case R.id.llPersonalExpertise:
                if (!Utils.isFastClick()) {
                    // The expertise editor opens with no extras.
                    openNewActivity(PersonalExpertiseFragmentActivity.class);
                }

                break;
            case R.id.llEditUserEmail:
                if (!Utils.isFastClick()) {
                    bundle = new Bundle();
                    String userId = mPreferences.getString("userId", "");
                    String email = mPreferences.getString("email", "");
                    bundle.putString("userId", userId);
                    bundle.putString("email", email);
                    openNewActivity(UserEmailFragmentActivity.class, bundle);
                }
                break;
            case R.id.llEditWeChatID:
                if (!Utils.isFastClick()) {
                    bundle = new Bundle();
                    String userId = mPreferences.getString("userId", "");
                    String wechatId = mPreferences.getString("wechatId", "");
                    bundle.putString("userId", userId);
                    bundle.putString("wechatId", wechatId);
                    openNewActivity(UserWeChatIDFragmentActivity.class, bundle);
                }
                break;
            case R.id.llPersonProfile:
                if (!Utils.isFastClick()) {
                    bundle = new Bundle();
                    // mPersonalProfile reflects the latest profile event, so the editor reopens
                    // with the newest text.
                    bundle.putString("profile", mPersonalProfile);
                    openNewActivity(PersonalProfileFragmentActivity.class, bundle);
                }
                break;
            case R.id.llEditPersonalProfile:
                if (!Utils.isFastClick()) {
                    bundle = new Bundle();
                    bundle.putString("profile", mPersonalProfile);
                    openNewActivity(PersonalProfileFragmentActivity.class, bundle);
                }
                break;
        }
    }

    /*
    接收更新事件
    */
    public void onEvent(EventBean eventBean) {
        // Only the profile event also stores its content, for later clicks. The other events
        // update just their view, and unknown tags are ignored.
        if (eventBean.getTag().equals(PROFILE_EVENT_BUS_TAG)) {
            tvPersonalProfile.setText(eventBean.getContent());
            mPersonalProfile = eventBean.getContent();
        } else if (eventBean.getTag().equals(USER_NAME_EVENT_BUS_TAG)) {
            tvUserName.setText(eventBean.getContent());
        } else if (eventBean.getTag().equals(EMAIL_EVENT_BUS_TAG)) {
            tvUserEmail.setText(eventBean.getContent());
        } else if (eventBean.getTag().equals(WECAHT_ID_EVENT_BUS_TAG)) {
            tvUserWeCahtID.setText(eventBean.getContent());
        } else if (eventBean.getTag().equals(EXPERTISE_EVENT_BUS_TAG)) {
            tvPersonalExpertise.setText(eventBean.getContent());
        }
    }
}

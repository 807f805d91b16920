/*
 * Screen for editing the user's profile text. It prefills an input from the launching intent's
 * "profile" extra, and on a submit tap posts the trimmed text with the stored userId. A valid
 * response posts two EventBus events and closes the screen, while an invalid response or network
 * error leaves it open with a toast.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *    个人简介
 */
public class PersonalProfileFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView tvAppCommonTitleName;
    private Button btnSubmit;
    private EditText etPersonalProfile;
    private SharedPreferences mPreferences;
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_profile_layout);

        appCommonedBack();

        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        mPreferences = mAppContext.getSharedPreferences("user");

        initView();
        initDatas();
    }

    private void initView(){
        tvAppCommonTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);

        etPersonalProfile = (EditText) findViewById(R.id.etPersonalProfile);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

    }

    private void initDatas(){
        tvAppCommonTitleName.setText("个人简介");

        Intent mIntent = getIntent();
        // The intent or its extras may be missing, and then the field starts empty; otherwise the
        // passed profile is shown for editing.
        if(mIntent != null){
            Bundle mBundle = mIntent.getExtras();
            if(mBundle != null ){

                String mProfile = mBundle.getString("profile");
                etPersonalProfile.setText(mProfile);
            }
        }
    }

    /**
     * content is final so the success callback can post the exact submitted text in the
     * PROFILE_UPDATE event.
     */
    private void submitProfileHandler(final String content){
        showProgressDialog("更新中...");

        Map<String, String> mMapParams = new HashMap<>();
        // userId comes from the "user" preferences and is sent as an empty string when none is
        // stored.
        mMapParams.put("userId", mPreferences.getString("userId", ""));
        mMapParams.put("profile", content);

        Request<JSONObject> mProfileRequest = new NormalPostRequest(
                "https://api.example/api/User/personHomePageEditProfile" + "/token/YOUR_API_TOKEN",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden before the response is checked, so it closes on
                            // both success and failure.
                            hidProgressDialog();

                            if(CommonHttp.isDataValid(response)){
                                showToast("修改资料成功!");

                                //发送个人主页刷新事件
                                EventBean mEventBean = new EventBean();
                                // Two events go out on success, first a bare PersonHomePage
                                // refresh and then PROFILE_UPDATE carrying the new text, before
                                // AppManager's finishActivity is called.
                                mEventBean.setTag("PersonHomePage");
                                EventBus.getDefault().post(mEventBean);
                                //发送个人简介更新事件
                                EventBean mEventBean1 = new EventBean();
                                mEventBean1.setTag("PROFILE_UPDATE");
                                mEventBean1.setContent(content);
                                EventBus.getDefault().post(mEventBean1);
                                AppManager.getAppManager().finishActivity();
                            }else{
                                showToast("修改失败!");
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("网络错误!");
            }
        }, mMapParams);
        mRequestQueue.add(mProfileRequest);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored when Utils.isFastClick returns true, so quick repeated taps send at
        // most one request.
        if(!Utils.isFastClick()){
            // Whitespace is trimmed before the emptiness check, so input made only of spaces
            // counts as empty and shows a prompt instead of submitting.
            String mProfile = etPersonalProfile.getText().toString().trim();
            if(!mProfile.equals("")){
                submitProfileHandler(mProfile);
            }else{
                showToast("请填写个人简介");
            }
        }
    }
}

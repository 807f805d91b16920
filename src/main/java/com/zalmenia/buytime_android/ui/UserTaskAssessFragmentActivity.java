/*
 * Collects a star rating and an optional review text and posts them as the publisher's evaluation
 * of a task receiver. The RatingBar listener keeps score as twice the rating. onClick refuses to
 * submit while score is zero and drops fast repeat taps through Utils.isFastClick.
 * submitUserAssessHandler reads receiverId and taskId from the launching intent's extras and
 * queues a NormalPostRequest on the app-wide Volley queue. On a valid reply it posts events for
 * the task detail and the completed-tasks list, then closes.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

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
 * 任务详情页面评分
 */

public class UserTaskAssessFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "UserTaskAssessFragmentActivity";
    private Button btnUserAssessSubmit;
    private EditText etUserAssess;
    private RatingBar rabScore;

    private AppContext mAppContext;
    private RequestQueue mRequestQueue;

    /**
     * Twice the star rating, so whole and half stars become whole numbers; it stays 0 until the
     * user rates.
     */
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_task_assess_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();

        appCommonedBack();
        setTitleAndRightShare("评价", false);
        initView();
        setListener();
    }

    private void initView() {
        rabScore = (RatingBar) findViewById(R.id.rabUserScore);
        etUserAssess = (EditText) findViewById(R.id.etUserAssess);
        btnUserAssessSubmit = (Button) findViewById(R.id.btnSubmitUserAssess);
    }

    private void setListener() {
        rabScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // For example, 3.5 stars gives 7 and 5 stars gives 10; the cast drops any smaller
                // fraction.
                score = (int) (2 * rating);
            }
        });

        btnUserAssessSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String _UserAssess = etUserAssess.getText().toString().trim();

        // A score of 0 means no rating yet, so the user is asked for one; fast repeat taps pass
        // neither branch and do nothing.
        if (score <= 0) {
            showToast("请选择评分等级");
        } else if (!Utils.isFastClick()) {//防止2次连续提交
            submitUserAssessHandler(_UserAssess, String.valueOf(score));
        }
    }


    /**
     * 提交评论的处理
     *
     * @param userAssess
     * @param score
     */
    private void submitUserAssessHandler(String userAssess, String score) {
        showProgressDialog("提交评论...");

        Intent _Intent = getIntent();
        if (_Intent != null) {
            Bundle _Bundle = _Intent.getExtras();

            Map<String, String> params = new HashMap<>();
            // Both ids must be supplied as extras by the screen that opened this one.
            params.put("receiverId", _Bundle.getString("receiverId")); //接单者Id
            params.put("taskId", _Bundle.getString("taskId"));
            params.put("content", userAssess);
            // points is the doubled score as a string, for example "7" for 3.5 stars.
            params.put("points", score);


            Log.i(TAG, "提交评论参数" + params.toString());

            String url = "http://app-backend.example/api/User/publisherToReceiverEvaluation/token/YOUR_API_TOKEN";
            Request<JSONObject> userAssessRequest = new NormalPostRequest(
                    url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The dialog is hidden first, so it closes on every reply, valid or not.
                        hidProgressDialog();
                        Log.i(TAG, "评论返回的数据=======" + jsonObject.toString());
                        //服务器处理正确
                        if (CommonHttp.isDataValid(jsonObject)) {
                            showToast("评论成功!");
                            // One EventBean serves both posts; its tag is changed from TaskDetail
                            // to the completed-list tag between them.
                            EventBean _Bean = new EventBean();
                            _Bean.setTag("TaskDetail");
                            EventBus.getDefault().post(_Bean);
                            _Bean.setTag(MyEmployerCompletedtaskFragment.EVENT_BUS_TAG);
                            EventBus.getDefault().post(_Bean); // 通知我的发布--已完成列表
                            AppManager.getAppManager().finishActivity();
                        } else {
                            showToast("评论失败!");
                        }
                    } catch (Exception e) {
                        showToast("评论失败!");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or server errors hide the dialog and leave the screen open, so the
                    // user can submit again.
                    hidProgressDialog();
                    showToast("网络错误，请重试！");
                }
            }, params);
            // 将请求加入全局队列中
            mRequestQueue.add(userAssessRequest);
        }

    }

}

/*
 * Lets the signed-in user type feedback and posts it with the stored user id through the app-wide
 * Volley queue. The submit button trims the text and calls sendFeedBack, which shows a progress
 * dialog, builds the form parameters and queues a NormalPostRequest. The response listener hides
 * the dialog and either reports success and finishes or shows a failure toast. Requests are tagged
 * with the activity so onDestroy can cancel any still pending.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.net.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 意见反馈
 **/
public class FeedBackFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final static String TAG = "FeedBackFragmentActivity";
    private Button mBtnSubmit;
    private EditText mFeedBackContent;
    private TextView mAppCommonTitleName;
    private TextView mSubmitFeedBack;
    private RequestQueue mRequestQueue;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        appCommonedBack();// 返回
        initView();
    }

    private void initView() {
        mFeedBackContent = (EditText) findViewById(R.id.etFeedBackContent);
        mAppCommonTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);
        mAppCommonTitleName.setText("意见反馈");
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        // Only trimmed; there is no empty check, so a blank entry is still submitted as an empty
        // string.
        String pFeedBackContent = mFeedBackContent.getText().toString().trim();// 去除前后空格
        sendFeedBack(pFeedBackContent);
    }

    /**
     * @param pFeedBackContent
     * @Description: TODO(发送反馈信息)
     */
    private void sendFeedBack(String pFeedBackContent) {
        showProgressDialog("正在提交反馈...");
        Map<String, String> params = new HashMap<String, String>();
        // Reads the id saved under "userId" in the "user" preferences; if none was saved an empty
        // string is sent.
        String pUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
        params.put("userId", pUserId);
        params.put("content", pFeedBackContent);

        NormalPostRequest pNormalPostRequest = new NormalPostRequest("http://service.example/api/User/feedBack/token/YOUR_API_TOKEN", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden first inside the try, so the dialog closes even when reading the code
                    // below throws.
                    hidProgressDialog();
                    // The server returns the code as a string; a missing or non-numeric value
                    // throws and is only printed, with no toast shown.
                    int pCode = Integer.parseInt(response.getString("code"));
                    if (pCode == 200) {
                        showToast(getString(R.string.submit_feed_back_success));
                        // On success the screen is left so the user returns to where they came
                        // from.
                        AppManager.getAppManager().finishActivity();
                    } else {
                        showToast(getString(R.string.submit_feed_back_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                Log.e(TAG, error.getMessage(), error);
            }
        }, params);
        // The tag ties this request to the activity so cancelAll in onDestroy can find it.
        pNormalPostRequest.setTag(this);
        mRequestQueue.add(pNormalPostRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling pending requests keeps their listeners from touching views of an activity
        // that is being destroyed.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }
}

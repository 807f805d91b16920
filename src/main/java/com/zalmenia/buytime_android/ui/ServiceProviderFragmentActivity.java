/*
 * Lists the service providers linked to the user id stored in the "user" preferences, fetched one
 * page at a time from the server. onCreate reads those preferences through AppContext, binds the
 * views and calls initDatas with mIndex, which starts at 1. A valid response is parsed into
 * UserInfoModel objects, appended to mUserInfoModels, and signalled to mHandler with message 2.
 * The handler creates the adapter on first data and otherwise notifies it; the adapter and the
 * callback share the same list. Tapping a row opens PersonHomePageFragmentActivity with that
 * user's id and display name.
 */
package com.zalmenia.buytime_android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.ServiceProviderAdapter;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作过的服务商列表页面.
 */
public class ServiceProviderFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ServiceProviderFragmentActivity";

    /**
     * Loading view, hidden only when a valid response arrives; the error path leaves it showing.
     */
    private LinearLayout llLoadingShow;

    private PullRefreshListView lvServiceProvider;

    // 记录取的数据的页数下标
    private int mIndex = 1;

    private RequestQueue mRequestQueue;

    private AppContext mAppContext;

    private ServiceProviderAdapter mAdapter;

    /**
     * Tip shown when a page comes back empty or parsing throws.
     */
    private TextView tvIsEmptyTips;

    /**
     * The response appends to this list, and the same instance is handed to the adapter, so
     * notifyDataSetChanged picks up additions without building a new adapter.
     */
    List<UserInfoModel> mUserInfoModels = new ArrayList<UserInfoModel>();

    /**
     * The "user" preferences, which hold the userId sent with the request.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_provider_layout);

        // 返回键
        appCommonedBack();

        setTitleAndRightShare("合作过的服务商", false);

        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        // Must be assigned before initDatas reads userId from it.
        mPreferences = mAppContext.getSharedPreferences("user");

        initView();

        initDatas(mIndex);
    }

    /**
     * 初始化布局.
     */
    private void initView() {
        llLoadingShow = (LinearLayout) findViewById(R.id.llLoadingShow);
        lvServiceProvider = (PullRefreshListView) findViewById(R.id.lvServiceProvider);
        tvIsEmptyTips = (TextView) findViewById(R.id.tvIsEmptyTips);
        lvServiceProvider.setOnItemClickListener(this);
    }

    /**
     * 获取数据.
     */
    private void initDatas(int index) {
        // A missing userId gives "", so the URL then ends with "/userId/".
        String userId = mPreferences.getString("userId", "");
        // For example, index 1 and userId "42" produce a path ending in "/pageNum/1/userId/42".
        String url = "http://time.api-host.example/api/Home/getUserListByTaskTypeId/token/YOUR_API_TOKEN/pageNum/" + index + "/userId/" + userId;
        JsonObjectRequest userListRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An invalid response changes neither the loading view nor the empty tip.
                    if (CommonHttp.isDataValid(response)) {
                        llLoadingShow.setVisibility(View.GONE);
                        JSONArray jsonArray = response.getJSONArray("result");
                        // parserJson throws on a missing field; the catch below shows the empty
                        // tip.
                        List<UserInfoModel> infoModels = parserJson(jsonArray);
                        // 服务商不为空
                        if (!infoModels.isEmpty()) {
                            tvIsEmptyTips.setVisibility(View.GONE);
                            // 将服务商集合添加到集合中
                            mUserInfoModels.addAll(infoModels);
                            // What value 2 is the only message handleMessage acts on; it builds or
                            // refreshes the adapter.
                            mHandler.sendEmptyMessage(2);
                        } else {
                            // An empty page shows the tip but leaves any items already in
                            // mUserInfoModels in place.
                            tvIsEmptyTips.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tvIsEmptyTips.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast; the loading view stays visible and nothing
                // is retried.
                showToast("网络错误 ，请重试！");
            }
        });
        mRequestQueue.add(userListRequest);
    }

    /**
     * 解析服务商json数据.
     *
     * @param jsonArray json数据
     * @return 用户信息model集合
     */
    private List<UserInfoModel> parserJson(JSONArray jsonArray) throws Exception {
        List<UserInfoModel> userInfoList = new ArrayList<UserInfoModel>();
        // A zero-length array yields an empty list, which onResponse treats as no providers.
        int _JsonArraySize = jsonArray.length();
        for (int i = 0; i < _JsonArraySize; i++) {
            JSONObject _NodeJsonObject = jsonArray.getJSONObject(i);
            UserInfoModel userInfoModel = new UserInfoModel();
            // All eight keys must be present or getString throws JSONException; numeric values
            // such as volume come back as their string form.
            userInfoModel.setUserId(_NodeJsonObject.getString("user_id"));
            userInfoModel.setRealName(_NodeJsonObject.getString("real_name"));
            userInfoModel.setUserName(_NodeJsonObject.getString("user_name"));
            userInfoModel.setIcon(_NodeJsonObject.getString("icon"));
            userInfoModel.setTitle(_NodeJsonObject.getString("title"));
            userInfoModel.setBriefIntroduction(_NodeJsonObject.getString("brief_introduction"));
            userInfoModel.setVolume(_NodeJsonObject.getString("volume"));
            userInfoModel.setGoodRate(_NodeJsonObject.getString("goodrate"));
            userInfoList.add(userInfoModel);
        }

        return userInfoList;
    }

    /**
     * 获取到数据更新ui.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On first data the adapter is created over the shared list; on later data, only
            // notifyDataSetChanged is called.
            if (msg.what == 2) {
                if (mAdapter == null) {
                    mAdapter = new ServiceProviderAdapter(ServiceProviderFragmentActivity.this, mUserInfoModels);
                    lvServiceProvider.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Every message, including the unhandled ones, is still passed to the base Handler.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // cancelAll(this) removes pending requests tagged with this activity before it is
        // destroyed.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 打开个人主页
        UserInfoModel infoModel = (UserInfoModel) parent.getItemAtPosition(position);
        String userName = infoModel.getUserName();
        String realName = infoModel.getRealName();
        // The real name wins unless it is empty; for example, realName "" with userName "u100"
        // yields "u100".
        String name = (realName.equals("")) ? userName : realName;
        String userId = infoModel.getUserId();
        // 传递参数
        Bundle bundle = new Bundle();
        // PersonHomePageFragmentActivity receives the id and the chosen display name under these
        // keys.
        bundle.putString("userId", userId);
        bundle.putString("userName", name);
        openNewActivity(PersonHomePageFragmentActivity.class, bundle);
    }
}

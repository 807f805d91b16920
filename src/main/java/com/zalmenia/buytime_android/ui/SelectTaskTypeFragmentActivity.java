/*
 * Loads the top-level task types into a grid and routes the user's pick either straight to
 * publishing or to the second-level list. onCreate sets the title, takes the shared queue, binds
 * the grid and close icon, then initDatas issues one GET. praseJson maps "result" to models that
 * back the grid adapter. onItemClick passes typeId, isEnsure and typeName in a Bundle and picks
 * the next screen by is_show_child. Both the close icon and the item path end with AppManager's
 * finishActivity.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.UserSelectTaskTypeAdapter;
import com.zalmenia.buytime_android.model.UserSelectTaskTypeModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.widget.RecommendTaskGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户选择任务类型时用到的页面.
 */
public class SelectTaskTypeFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SelectTaskTypeFragmentActivity";

    // 显示任务类型的GrideView
    private RecommendTaskGridView gvUserSelectTaskType;

    /**
     * The only view registered with onClick, which is why onClick does not check which view was
     * tapped.
     */
    private ImageView ivSelectTaskTypeClose;

    private ProgressBar pbLoading;

    private AppContext mAppContext;

    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_select_task_type_layout);

        appCommonedBack();

        setTitleAndRightShare("发布任务", false);

        mAppContext = (AppContext) getApplicationContext();
        // The queue must be set before initDatas, which adds its request to mRequestQueue.
        mRequestQueue = mAppContext.getRequestQueue();

        initView();

        initDatas();
    }

    /**
     * 初始布局.
     */
    private void initView() {
        gvUserSelectTaskType = (RecommendTaskGridView) findViewById(R.id.gvUserSelectTaskType);
        ivSelectTaskTypeClose = (ImageView) findViewById(R.id.ivSelectTaskTypeClose);
        // The activity serves as both listeners: grid taps go to onItemClick and the close icon to
        // onClick.
        gvUserSelectTaskType.setOnItemClickListener(this);
        ivSelectTaskTypeClose.setOnClickListener(this);
    }

    /**
     * 获取数据.
     */
    private void initDatas() {
        // 显示加载圈
        showProgressDialog(getString(R.string.system_loading));
        // This request has no path parameter; the response has the same "result" shape as the
        // second-level endpoint and is parsed the same way.
        JsonObjectRequest taskTypeJsonObjectRequest = new JsonObjectRequest("http://time.api-host.example/api/Task/getBigTaskType/token/YOUR_API_TOKEN", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden before validation, so it closes on every
                            // successful HTTP response, whatever its content.
                            hidProgressDialog();
                            if (CommonHttp.isDataValid(response)) {
                                // Visibility is set before parsing, so a parse failure leaves the
                                // grid visible but without an adapter.
                                gvUserSelectTaskType.setVisibility(View.VISIBLE);
                                List<UserSelectTaskTypeModel> _List = praseJson(response);
                                gvUserSelectTaskType.setAdapter(new UserSelectTaskTypeAdapter(SelectTaskTypeFragmentActivity.this, _List));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast(getString(R.string.net_work_error));
            }
        }
        );
        // The GET starts once it is queued; the result arrives through the listeners above.
        mRequestQueue.add(taskTypeJsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // cancelAll(this) matches only requests whose tag is this activity.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * 解析json返回数据.
     *
     * @param jsonObject json对象.
     * @return UserSelectTaskTypeModel 集合.
     */
    private List<UserSelectTaskTypeModel> praseJson(JSONObject jsonObject) throws Exception {
        List<UserSelectTaskTypeModel> _Models = new ArrayList<UserSelectTaskTypeModel>();

        // Same contract as in SelectTaskChildrenFragmentActivity: a missing "result" or a missing
        // or non-numeric node field throws, and the listener's catch handles it.
        JSONArray _JsonArray = jsonObject.getJSONArray("result");
        int size = _JsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
            _Models.add(new UserSelectTaskTypeModel(_NodeJsonObject.getString("id"), _NodeJsonObject.getString("type_name"), _NodeJsonObject.getString("icon"), _NodeJsonObject.getInt("status"), _NodeJsonObject.getInt("is_ensure"), _NodeJsonObject.getInt("is_show_child")));
        }

        return _Models;
    }

    @Override
    public void onClick(View v) {
        // 关闭发布页面
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserSelectTaskTypeModel _Model = (UserSelectTaskTypeModel) parent.getItemAtPosition(position);
        Bundle _Bundle = new Bundle();
        // SelectTaskChildrenFragmentActivity.onCreate reads "typeId" and "typeName" under these
        // same keys.
        _Bundle.putInt("typeId", Integer.parseInt(_Model.getTypeId()));
        _Bundle.putInt("isEnsure", _Model.getIsEnsure());
        _Bundle.putString("typeName", _Model.getTypeName());
        // A value of 0 goes straight to PublishingTasksFragmentActivity; any other value, for
        // example 1, opens the second-level list with the same Bundle.
        if (_Model.getIsShowChild() == 0) {
            openNewActivity(PublishingTasksFragmentActivity.class, _Bundle);
        } else {
            openNewActivity(SelectTaskChildrenFragmentActivity.class, _Bundle);
        }
        // Both branches reach this call once the next screen has been opened.
        AppManager.getAppManager().finishActivity();
    }
}

/*
 * Shows the second-level task types under one chosen top-level type and hands the user's pick to
 * the publishing screen. onCreate reads typeId and typeName from the launching Intent, sets the
 * title and wires the list. initDatas then sends one Volley GET whose URL ends in that typeId. On
 * a valid response, praseJson turns the "result" array into models that back the list's adapter.
 * Tapping a row packs that model into a Bundle, opens PublishingTasksFragmentActivity and calls
 * AppManager's finishActivity.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.SelectTaskChildrenListAdapter;
import com.zalmenia.buytime_android.model.UserSelectTaskTypeModel;
import com.zalmenia.buytime_android.net.CommonHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户在点击完大任务类型后显示的二级任务列表页面.
 */
public class SelectTaskChildrenFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "SelectTaskChildrenFragmentActivity";

    /**
     * Application context cast to AppContext, which supplies the shared RequestQueue.
     */
    private AppContext mAppContext;

    // 任务类型id
    private int typeId;

    // 任务是否需要确认
    private int isEnsure;

    /**
     * Shared queue from AppContext; the request added in initDatas is tagged with this activity so
     * onDestroy can cancel it.
     */
    private RequestQueue mRequestQueue;

    private ListView mUserSelectTaskChildrenType;

    private String typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_select_task_children_type_layout);

        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();

        // 返回键
        appCommonedBack();

        // If there is no Intent, typeId keeps its field default 0 and typeName stays null, so the
        // request below asks for type 0.
        Intent _Intent = getIntent();
        if (_Intent != null) {
            Bundle _Bundle = _Intent.getExtras();
            // These keys match the Bundle that SelectTaskTypeFragmentActivity.onItemClick builds.
            typeId = _Bundle.getInt("typeId");
            typeName = _Bundle.getString("typeName");
            setTitleAndRightShare(typeName, false);
        }
        setTitleAndRightShare(typeName, false);

        // initView runs before initDatas because the response callback writes to
        // mUserSelectTaskChildrenType, so the list must already be bound.
        initView();

        initDatas();
    }

    /**
     * 初始化布局.
     */
    private void initView() {
        mUserSelectTaskChildrenType = (ListView) findViewById(R.id.ltUserSelectTaskChildrenType);
        mUserSelectTaskChildrenType.setOnItemClickListener(this);
    }

    /**
     * 初始化数据.
     */
    private void initDatas() {
        // 显示加载圈
        showProgressDialog(getString(R.string.system_loading));

        // The type id is the last path segment; for example, typeId 7 gives a URL ending in
        // "/typeId/7".
        String url = "http://time.api-host.example/api/Task/getSmallTaskType/token/YOUR_API_TOKEN/typeId/" + typeId;
        JsonObjectRequest taskTypeJsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden first, so it goes away even when the data is
                            // invalid or parsing throws.
                            hidProgressDialog();
                            // If CommonHttp.isDataValid rejects the response, the list keeps the
                            // visibility set by its layout and no adapter is set.
                            if (CommonHttp.isDataValid(response)) {
                                List<UserSelectTaskTypeModel> _List = praseJson(response);
                                // 显示数据
                                mUserSelectTaskChildrenType.setVisibility(View.VISIBLE);
                                // Each response builds a new adapter, which replaces any earlier
                                // one.
                                mUserSelectTaskChildrenType.setAdapter(new SelectTaskChildrenListAdapter(SelectTaskChildrenFragmentActivity.this, _List));
                            }
                        } catch (Exception e) {
                            // A parse failure only prints the stack trace and leaves the list
                            // unchanged.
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
        // The tag lets cancelAll(this) in onDestroy drop this request while it is still pending,
        // so its callbacks do not reach the views of a destroyed screen.
        taskTypeJsonObjectRequest.setTag(this);
        mRequestQueue.add(taskTypeJsonObjectRequest);
    }

    /**
     * 解析数据.
     *
     * @param jsonObject json对象.
     * @return UserSelectTaskTypeModel 集合.
     */
    private List<UserSelectTaskTypeModel> praseJson(JSONObject jsonObject) throws Exception {
        List<UserSelectTaskTypeModel> _Models = new ArrayList<UserSelectTaskTypeModel>();

        // The response must have the form {"result":[...]}; getJSONArray throws when the key is
        // missing, and that exception reaches onResponse's catch. An empty array yields an empty
        // list.
        JSONArray _JsonArray = jsonObject.getJSONArray("result");
        int size = _JsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
            // Every node needs id, type_name, icon, status, is_ensure and is_show_child, and
            // getInt throws on a non-numeric value. The id is kept as a string and only parsed to
            // int in onItemClick.
            _Models.add(new UserSelectTaskTypeModel(_NodeJsonObject.getString("id"), _NodeJsonObject.getString("type_name"), _NodeJsonObject.getString("icon"), _NodeJsonObject.getInt("status"), _NodeJsonObject.getInt("is_ensure"), _NodeJsonObject.getInt("is_show_child")));
        }

        return _Models;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before super.onDestroy tears down the activity.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserSelectTaskTypeModel _Model = (UserSelectTaskTypeModel) parent.getItemAtPosition(position);
        Bundle _Bundle = new Bundle();
        // The id string must be numeric, or parseInt throws NumberFormatException inside this
        // click handler.
        _Bundle.putInt("typeId", Integer.parseInt(_Model.getTypeId()));
        _Bundle.putInt("isEnsure", _Model.getIsEnsure());
        _Bundle.putString("typeName", _Model.getTypeName());
        openNewActivity(PublishingTasksFragmentActivity.class, _Bundle);
        AppManager.getAppManager().finishActivity();
    }
}

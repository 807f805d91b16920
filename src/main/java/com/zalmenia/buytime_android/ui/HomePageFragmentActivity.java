/*
 * Builds a task-type selection screen. onCreate sets the layout, binds views, shows or hides the
 * offline notice, then sends two Volley GET requests on the application's shared queue. The
 * task-type response fills twenty labels with names looked up by a fixed server "tag" and attaches
 * a HomeTypeListener carrying id, name and ensure flag to a row or label. The recommend response
 * parses users into a HomeRecommendAdapter for a grid. Both callbacks touch views, so initView has
 * to run before either request is sent.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.HomeRecommendAdapter;
import com.zalmenia.buytime_android.model.HomeTaskTypeModel;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.model.UserInfoModel;
import com.zalmenia.buytime_android.utils.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务选择
 */
public class HomePageFragmentActivity extends BaseFragmentActivity implements View.OnClickListener
{
    public static final String EVENT_BUS_TAG = "HomePage";
    public static final String EVENT_BUS_RECOMMEND_UPDATE = "HomePageRecommendUpdate";
    private static final String TAG = "HomePageFragment";
    /**
     * Application object cast to AppContext; it supplies the request queue, the connectivity check
     * and the "user" SharedPreferences read when building the recommend URL.
     */
    AppContext mAppContext;
    /**
     * Taken from AppContext, so it is the queue shared with the rest of the app; onDestroy cancels
     * requests on it that are tagged with this activity.
     */
    private RequestQueue mRequestQueue = null;
    /**
     * Twenty labels in the positions filled by initHomeType; label N shows the type stored under
     * the Nth fixed tag, for example label 1 holds the "Purchasing" type.
     */
    private TextView mFirstTextView;
    private TextView mSecendTextView;
    private TextView mTirdTextView;
    private TextView mFourthTextView;
    private TextView mFiveTextView;
    private TextView mSixTextView;
    private TextView mSevenTextView;
    private TextView mEightTextView;
    private TextView mNineTextView;
    private TextView mTenTextView;
    private TextView mEleventTextView;
    private TextView mTwelveTextView;
    private TextView mThirteenTextView;
    private TextView mFourteenTextView;
    private TextView mFifteenTextView;
    private TextView mSixteenTextView;
    private TextView mSeventeenTextView;
    private TextView mEighteenTextView;
    private TextView mNineteenTextView;
    private TextView mTwentyTextView;
    /**
     * Containers for the first type of each group of five (types 1, 6, 11 and 16); initHomeType
     * attaches those types' click listeners here rather than on their labels.
     */
    private LinearLayout mllModule1_1;
    private LinearLayout mllModule1_2;
    private LinearLayout mllModule1_3;
    private LinearLayout mllModule1_4;
    /**
     * Rebuilt on every successful recommend response and set on mRecommendGridView at the same
     * time.
     */
    private HomeRecommendAdapter mAdapter;
    private String mTaskId;
    private TextView mIsNetWorkPoint;
    private TextView mMoreTask;
    /**
     * Made visible in the recommend callback, together with hiding mLoadingShow, once the grid has
     * its adapter.
     */
    private ScrollView mMainPageBlock;
    private ACache mACache;
    private TextView mLoadingShow;
    private GridView mRecommendGridView;
    private ListView mHomeOngoingTaskList;

    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order below matters: the layout must exist before initView's findViewById calls, and
        // views must be bound before the requests whose callbacks use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hom_page_layout);
        // The cast throws ClassCastException unless the application class is AppContext.
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        // setAppTopTitle looks up a view in the current layout, so it only works after
        // setContentView.
        setAppTopTitle("请选择任务类型");

        // 返回按钮
        appCommonedBack();

        // 初始化层次UI
        initView();

        // 判断网络是否处于连接
        isNetWorkConntced();

        // 请求任务类型
        initHomeType();

        // 请求推荐用户
        initRecommend();
    }

    /**
     * 是否连接网络
     */
    private void isNetWorkConntced()
    {
        // Called from onCreate, so the notice shows the connection state at creation and is not
        // updated later by this class.
        if (mAppContext.isNetWorkConnected())
        {
            mIsNetWorkPoint.setVisibility(View.GONE);
        }
        else
        {
            mIsNetWorkPoint.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始请求推荐用户
     */
    private void initRecommend()
    {
        // Fallback used when the "user" preferences have no "city" entry; the city value is
        // appended as the last path segment of the request URL.
        final String _DefaultCity = getString(R.string.home_default_city);
        // 配置url
        String _Url = "http://buytime.example/api/Home/recommendPeople/token/YOUR_API_TOKEN/city/" + mAppContext.getSharedPreferences("user").getString("city", _DefaultCity);
        Log.i(TAG, "推荐用户url请求=====" + _Url);
        // 发送json请求
        JsonObjectRequest _JsonObjectRequest = new JsonObjectRequest(Request.Method.GET, _Url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject pJsonObject)
                    {
                        try
                        {
                            List<UserInfoModel> pUserInfoList = new ArrayList<UserInfoModel>();
                            // getJSONArray throws JSONException if "result" is missing or is not
                            // an array; the catch below then leaves the loading text showing and
                            // the main block unchanged.
                            JSONArray _JsonArray = pJsonObject.getJSONArray("result");
                            int _JsonArraySize = _JsonArray.length();
                            // Each element is parsed in order; a missing key in any one element
                            // throws, so none of the users are shown, not just that one.
                            for (int i = 0; i < _JsonArraySize; i++)
                            {
                                // 解析推荐用户
                                parseHomeRecommendJsonData(pUserInfoList, _JsonArray, i);
                            }
                            if (pUserInfoList != null)
                            {
                                // Hides the loading text, binds the grid and reveals the main
                                // block; an empty "result" array still reaches this step and shows
                                // an empty grid.
                                mLoadingShow.setVisibility(View.GONE);
                                mAdapter = new HomeRecommendAdapter(HomePageFragmentActivity.this, pUserInfoList);
                                mRecommendGridView.setAdapter(mAdapter);
                                mRecommendGridView.setOnItemClickListener(new RecommendUserGridListener());
                                mMainPageBlock.setVisibility(View.VISIBLE);
                            }


                        } catch (Exception e)
                        {
                            // Parse and view errors are only printed; nothing on screen reports
                            // them.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // Network or HTTP failures are only logged; the loading text stays visible
                        // because nothing else changes.
                        Log.i(TAG, volleyError.toString());
                    }
                });
        // Enqueued without a tag; the callback runs asynchronously.
        mRequestQueue.add(_JsonObjectRequest);
    }

    /**
     * 首页上层任务类型
     */
    private void initHomeType()
    {

        // Fetches the full task type list in one request; each element is stored by its "tag"
        // value.
        JsonObjectRequest _JsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://buytime.example/api/Home/taskTypeList/token/YOUR_API_TOKEN", null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                try
                {
                    Log.i(TAG, "返回的任务类型Json数据 == " + jsonObject.toString());
                    // 封装返回的Json数据逐条
                    Map<String, HomeTaskTypeModel> _HomeTaskTypeModelsMap = new HashMap<String, HomeTaskTypeModel>();
                    JSONArray _JsonArray = jsonObject.getJSONArray("result");
                    int _JsonArraySize = _JsonArray.length();
                    for (int i = 0; i < _JsonArraySize; i++)
                    {
                        JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
                        // HashMap.put replaces earlier entries, so if two elements share a tag the
                        // later one wins. get("tag") returns Object and the cast throws if the
                        // value is not a string. getInt also accepts numeric strings, for example
                        // "3" for "id".
                        _HomeTaskTypeModelsMap.put((String) _NodeJsonObject.get("tag"), new HomeTaskTypeModel(_NodeJsonObject.getInt("id"), _NodeJsonObject.getString("type_name"), _NodeJsonObject.getInt("status"), _NodeJsonObject.getInt("pid"), _NodeJsonObject.getString("tag"), _NodeJsonObject.getInt("is_ensure")));
                    }

                    if (_HomeTaskTypeModelsMap != null)
                    {
                        // 填充界面TextView
                        HomeTaskTypeModel _HomeTaskTypeModel1 = _HomeTaskTypeModelsMap.get("Purchasing");
                        // Each tag is looked up at a fixed position; a tag the server does not
                        // send gives null here without failing yet.
                        HomeTaskTypeModel _HomeTaskTypeModel2 = _HomeTaskTypeModelsMap.get("ElectronicProducts");
                        HomeTaskTypeModel _HomeTaskTypeModel3 = _HomeTaskTypeModelsMap.get("Cosmetics");
                        HomeTaskTypeModel _HomeTaskTypeModel4 = _HomeTaskTypeModelsMap.get("ClothesShoes");
                        HomeTaskTypeModel _HomeTaskTypeModel5 = _HomeTaskTypeModelsMap.get("LiveHome");

                        HomeTaskTypeModel _HomeTaskTypeModel6 = _HomeTaskTypeModelsMap.get("Agency");
                        HomeTaskTypeModel _HomeTaskTypeModel7 = _HomeTaskTypeModelsMap.get("QualificationFile");
                        HomeTaskTypeModel _HomeTaskTypeModel8 = _HomeTaskTypeModelsMap.get("AnnualLicense");
                        HomeTaskTypeModel _HomeTaskTypeModel9 = _HomeTaskTypeModelsMap.get("MovingDelivery");
                        HomeTaskTypeModel _HomeTaskTypeModel10 = _HomeTaskTypeModelsMap.get("FindHouse");

                        HomeTaskTypeModel _HomeTaskTypeModel11 = _HomeTaskTypeModelsMap.get("Housekeeping");
                        HomeTaskTypeModel _HomeTaskTypeModel12 = _HomeTaskTypeModelsMap.get("AirCleaning");
                        HomeTaskTypeModel _HomeTaskTypeModel13 = _HomeTaskTypeModelsMap.get("Nanny");
                        HomeTaskTypeModel _HomeTaskTypeModel14 = _HomeTaskTypeModelsMap.get("HouseCleaning");
                        HomeTaskTypeModel _HomeTaskTypeModel15 = _HomeTaskTypeModelsMap.get("PaintBrush");

                        HomeTaskTypeModel _HomeTaskTypeModel16 = _HomeTaskTypeModelsMap.get("RunErrands");
                        HomeTaskTypeModel _HomeTaskTypeModel17 = _HomeTaskTypeModelsMap.get("SendOut");

                        HomeTaskTypeModel _HomeTaskTypeModel18 = _HomeTaskTypeModelsMap.get("Flyers");

                        HomeTaskTypeModel _HomeTaskTypeModel19 = _HomeTaskTypeModelsMap.get("BuyTicket");
                        HomeTaskTypeModel _HomeTaskTypeModel20 = _HomeTaskTypeModelsMap.get("SendExpress");

                        // A null model from the lookups fails at its getTypeName call with
                        // NullPointerException. Labels before it are already set, and all labels
                        // after it plus every click listener are skipped, because the listeners
                        // are attached after all twenty labels.
                        mFirstTextView.setText(_HomeTaskTypeModel1.getTypeName());
                        mSecendTextView.setText(_HomeTaskTypeModel2.getTypeName());
                        mTirdTextView.setText(_HomeTaskTypeModel3.getTypeName());
                        mFourthTextView.setText(_HomeTaskTypeModel4.getTypeName());
                        mFiveTextView.setText(_HomeTaskTypeModel5.getTypeName());

                        mSixTextView.setText(_HomeTaskTypeModel6.getTypeName());
                        mSevenTextView.setText(_HomeTaskTypeModel7.getTypeName());
                        mEightTextView.setText(_HomeTaskTypeModel8.getTypeName());
                        mNineTextView.setText(_HomeTaskTypeModel9.getTypeName());
                        mTenTextView.setText(_HomeTaskTypeModel10.getTypeName());

                        mEleventTextView.setText(_HomeTaskTypeModel11.getTypeName());
                        mTwelveTextView.setText(_HomeTaskTypeModel12.getTypeName());
                        mThirteenTextView.setText(_HomeTaskTypeModel13.getTypeName());
                        mFourteenTextView.setText(_HomeTaskTypeModel14.getTypeName());
                        mFifteenTextView.setText(_HomeTaskTypeModel15.getTypeName());

                        mSixteenTextView.setText(_HomeTaskTypeModel16.getTypeName());
                        mSeventeenTextView.setText(_HomeTaskTypeModel17.getTypeName());

                        mEighteenTextView.setText(_HomeTaskTypeModel18.getTypeName());

                        mNineteenTextView.setText(_HomeTaskTypeModel19.getTypeName());
                        mTwentyTextView.setText(_HomeTaskTypeModel20.getTypeName());

                        // 设置每个TextView的单击事件
                        mllModule1_1.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel1.getId(), _HomeTaskTypeModel1.getTypeName(), _HomeTaskTypeModel1.getIsEnsure()));
                        // Each listener copies id, name and ensure flag at this moment, so later
                        // changes to the map or models do not affect it. Types 1, 6, 11 and 16 are
                        // bound to their LinearLayouts, and the others to their own labels.
                        mSecendTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel2.getId(), _HomeTaskTypeModel2.getTypeName(), _HomeTaskTypeModel2.getIsEnsure()));
                        mTirdTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel3.getId(), _HomeTaskTypeModel3.getTypeName(), _HomeTaskTypeModel3.getIsEnsure()));
                        mFourthTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel4.getId(), _HomeTaskTypeModel4.getTypeName(), _HomeTaskTypeModel4.getIsEnsure()));
                        mFiveTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel5.getId(), _HomeTaskTypeModel5.getTypeName(), _HomeTaskTypeModel5.getIsEnsure()));

                        mllModule1_2.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel6.getId(), _HomeTaskTypeModel6.getTypeName(), _HomeTaskTypeModel6.getIsEnsure()));
                        mSevenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel7.getId(), _HomeTaskTypeModel7.getTypeName(), _HomeTaskTypeModel7.getIsEnsure()));
                        mEightTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel8.getId(), _HomeTaskTypeModel8.getTypeName(), _HomeTaskTypeModel8.getIsEnsure()));
                        mNineTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel9.getId(), _HomeTaskTypeModel9.getTypeName(), _HomeTaskTypeModel9.getIsEnsure()));
                        mTenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel10.getId(), _HomeTaskTypeModel10.getTypeName(), _HomeTaskTypeModel10.getIsEnsure()));

                        mllModule1_3.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel11.getId(), _HomeTaskTypeModel11.getTypeName(), _HomeTaskTypeModel11.getIsEnsure()));
                        mTwelveTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel12.getId(), _HomeTaskTypeModel12.getTypeName(), _HomeTaskTypeModel12.getIsEnsure()));
                        mThirteenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel13.getId(), _HomeTaskTypeModel13.getTypeName(), _HomeTaskTypeModel13.getIsEnsure()));
                        mFourteenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel14.getId(), _HomeTaskTypeModel14.getTypeName(), _HomeTaskTypeModel14.getIsEnsure()));
                        mFifteenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel15.getId(), _HomeTaskTypeModel15.getTypeName(), _HomeTaskTypeModel15.getIsEnsure()));

                        mllModule1_4.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel16.getId(), _HomeTaskTypeModel16.getTypeName(), _HomeTaskTypeModel16.getIsEnsure()));
                        mSeventeenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel17.getId(), _HomeTaskTypeModel17.getTypeName(), _HomeTaskTypeModel17.getIsEnsure()));

                        mEighteenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel18.getId(), _HomeTaskTypeModel18.getTypeName(), _HomeTaskTypeModel18.getIsEnsure()));

                        mNineteenTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel19.getId(), _HomeTaskTypeModel19.getTypeName(), _HomeTaskTypeModel19.getIsEnsure()));
                        mTwentyTextView.setOnClickListener(new HomeTypeListener(_HomeTaskTypeModel20.getId(), _HomeTaskTypeModel20.getTypeName(), _HomeTaskTypeModel20.getIsEnsure()));
                    }

                } catch (Exception e)
                {
                    // Any failure, including the null lookups above, is only printed; the screen
                    // keeps whatever was set before the throw.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // getMessage can be null for some Volley errors, and then the log line ends in
                // "null".
                Log.i(TAG, "返回的任务类型error == " + volleyError.getMessage());
            }
        });
        // Enqueued without a tag, like the recommend request.
        mRequestQueue.add(_JsonObjectRequest);
    }

    /**
     * 初始界面视图布局
     */
    private void initView()
    {
        // 是否连接网络
        mIsNetWorkPoint = (TextView) findViewById(R.id.tvIsNetWorkPoint);

        // 初始化首页上层任务类型
        mFirstTextView = (TextView) findViewById(R.id.llModule1);
        // Each cast throws ClassCastException at startup if the view with that id in the layout is
        // not a TextView.
        mSecendTextView = (TextView) findViewById(R.id.llModule2);
        mTirdTextView = (TextView) findViewById(R.id.llModule3);
        mFourthTextView = (TextView) findViewById(R.id.llModule4);
        mFiveTextView = (TextView) findViewById(R.id.llModule5);

        mSixTextView = (TextView) findViewById(R.id.llModule6);
        mSevenTextView = (TextView) findViewById(R.id.llModule7);
        mEightTextView = (TextView) findViewById(R.id.llModule8);
        mNineTextView = (TextView) findViewById(R.id.llModule9);
        mTenTextView = (TextView) findViewById(R.id.llModule10);

        mEleventTextView = (TextView) findViewById(R.id.llModule11);
        mTwelveTextView = (TextView) findViewById(R.id.llModule12);
        mThirteenTextView = (TextView) findViewById(R.id.llModule13);
        mFourteenTextView = (TextView) findViewById(R.id.llModule14);
        mFifteenTextView = (TextView) findViewById(R.id.llModule15);

        mSixteenTextView = (TextView) findViewById(R.id.llModule16);
        mSeventeenTextView = (TextView) findViewById(R.id.llModule17);

        mEighteenTextView = (TextView) findViewById(R.id.llModule18);

        mNineteenTextView = (TextView) findViewById(R.id.llModule19);
        mTwentyTextView = (TextView) findViewById(R.id.llModule20);

        // LinearLayout 第一行
        mllModule1_1 = (LinearLayout) findViewById(R.id.llModule1_1);
        // These four ids are cast to LinearLayout and receive the listeners for types 6, 11 and
        // 16, with mllModule1_1 taking type 1.
        mllModule1_2 = (LinearLayout) findViewById(R.id.llModule1_2);
        mllModule1_3 = (LinearLayout) findViewById(R.id.llModule1_3);
        mllModule1_4 = (LinearLayout) findViewById(R.id.llModule1_4);

        mMainPageBlock = (ScrollView) findViewById(R.id.slMainPageBlock);
        mLoadingShow = (TextView) findViewById(R.id.tvLoadingShow);
        mRecommendGridView = (GridView) findViewById(R.id.gvRecommend);
        // With focus disabled the grid cannot take focus when its adapter is set, so the enclosing
        // ScrollView is not scrolled to it.
        mRecommendGridView.setFocusable(false);
        mRecommendGridView.setFocusableInTouchMode(false);
    }

    @Override
    public void onClick(View view)
    {
        // Only tvMoreTask is handled; for any other view id the Intent is created and dropped.
        Intent _Intent = new Intent();
        switch (view.getId())
        {
            case R.id.tvMoreTask:
                _Intent.setClass(this, MyEmployerFragmentActivity.class);
                startActivity(_Intent);
                break;
        }
    }

    /**
     * 获取推荐人列表
     *
     * @param pResult
     * @param _JsonArray
     * @param i
     * @throws JSONException
     */
    private void parseHomeRecommendJsonData(List<UserInfoModel> pResult, JSONArray _JsonArray, int i) throws JSONException
    {
        // 解析推荐人信息
        JSONObject _NodeJsonObject = _JsonArray.getJSONObject(i);
        // Appends exactly one model to pResult per call, so the list order follows the JSON array
        // order. getString throws if a key is absent and returns the text form of non-string
        // values, for example 42 becomes "42".
        UserInfoModel pUserInfoModel = new UserInfoModel();
        pUserInfoModel.setUserId(_NodeJsonObject.getString("user_id"));
        pUserInfoModel.setRealName(_NodeJsonObject.getString("real_name"));
        pUserInfoModel.setIcon(_NodeJsonObject.getString("icon"));
        pUserInfoModel.setTitle(_NodeJsonObject.getString("title"));
        pUserInfoModel.setBriefIntroduction(_NodeJsonObject.getString("brief_introduction"));
        pUserInfoModel.setUserName(_NodeJsonObject.getString("user_name"));
        pResult.add(pUserInfoModel);
    }

    /**
     * 解析用户正在进行的任务json数据
     *
     * @param pJsonArray
     * @return
     * @throws Exception
     */
    private List<TaskInfoModel> parseUserOngingTaskJson(JSONArray pJsonArray) throws Exception
    {
        // One TaskInfoModel per array element, in array order. Every field, prices included, is
        // read with getString, so a numeric price such as 12.5 is stored as "12.5". A missing key
        // in any element throws and no list is returned.
        List<TaskInfoModel> _Result = new ArrayList<TaskInfoModel>();
        int _JsonArraySize = pJsonArray.length();
        for (int i = 0; i < _JsonArraySize; i++)
        {
            JSONObject _NodeJsonObject = pJsonArray.getJSONObject(i);
            TaskInfoModel pInfo = new TaskInfoModel();
            pInfo.setId(_NodeJsonObject.getString("id"));
            pInfo.setTaskTitle(_NodeJsonObject.getString("task_title"));
            pInfo.setTaskContent(_NodeJsonObject.getString("task_content"));
            pInfo.setPrePrice(_NodeJsonObject.getString("pre_price"));
            pInfo.setPrice(_NodeJsonObject.getString("price"));
            pInfo.setManagedPrice(_NodeJsonObject.getString("managed_price"));
            pInfo.setCurrentProgress(_NodeJsonObject.getString("current_progress"));

            pInfo.setTaskeCode(_NodeJsonObject.getString("task_code"));
            pInfo.setTaskTypeId(_NodeJsonObject.getString("type_id"));

            pInfo.setUserIcon(_NodeJsonObject.getString("icon"));
            _Result.add(pInfo);
        }
        return _Result;
    }

    /**
     * Requires a layout that contains tvAppCommonTitleName; without it findViewById returns null
     * and setText throws NullPointerException.
     */
    protected void setAppTopTitle(String pString)
    {
        ((TextView) findViewById(R.id.tvAppCommonTitleName)).setText(pString);
    }

    /**
     * 内部(HomeTypeListener)类
     * TextView的typeId传递
     */
    private class HomeTypeListener implements View.OnClickListener
    {
        /**
         * Set once in the constructor from a server task type and read only when a click starts
         * the service list screen.
         */
        private int _TypeId = 0;
        private int _IsEnsure = 0;
        private String _TypeName;

        public HomeTypeListener(int pId, String pName, int pIsEnsure)
        {
            this._TypeId = pId;
            this._TypeName = pName;
            this._IsEnsure = pIsEnsure;
        }

        @Override
        public void onClick(View vi)
        {
            // 赋值传递过渡到下一个活动类
            Intent _Intent = new Intent(HomePageFragmentActivity.this, BuyTimeServiceListFragmentActivity.class);
            // Anything that reads these extras must use the same keys and types: "typeId" int,
            // "typeName" String and "isEnsure" int.
            Bundle _Bundle = new Bundle();
            _Bundle.putInt("typeId", _TypeId);
            _Bundle.putString("typeName", _TypeName);
            _Bundle.putInt("isEnsure", _IsEnsure);
            _Intent.putExtras(_Bundle);
            startActivity(_Intent);
        }
    }

    /**
     * 内部类:用户正在进行任务的单击监听
     */
    private class UserNowTaskListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // 当前单击的任务
            TaskInfoModel _InfoModel = (TaskInfoModel) adapterView.getItemAtPosition(position);
            // 传递值
            Bundle _Bundle = new Bundle();
            _Bundle.putString("taskId", _InfoModel.getId());
            Intent _Intent = new Intent(HomePageFragmentActivity.this, TaskDetailFragmentActivity.class);
            _Intent.putExtras(_Bundle);
            startActivity(_Intent);
        }
    }

    /**
     * 内部类:推荐人列表的单击监听
     */
    private class RecommendUserGridListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // 赋值传递过渡到下一个活动类
            Intent _Intent = new Intent(HomePageFragmentActivity.this, PersonHomePageFragmentActivity.class);
            // getItemAtPosition comes from the grid's adapter, so this cast relies on
            // HomeRecommendAdapter returning UserInfoModel items.
            UserInfoModel _InfoModel = (UserInfoModel) adapterView.getItemAtPosition(position);
            Bundle _Bundle = new Bundle();
            _Bundle.putString("userId", _InfoModel.getUserId());
            // "userName" carries the real_name value from the JSON, not the user_name field.
            _Bundle.putString("userName", _InfoModel.getRealName());
            _Intent.putExtras(_Bundle);
            startActivity(_Intent);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels only requests in the shared queue whose tag is this activity; this runs before
        // super.onDestroy.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }
}

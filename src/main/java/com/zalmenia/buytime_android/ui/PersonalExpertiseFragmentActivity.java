/*
 * Lets the signed-in user edit their list of expertise fields using two grids. On creation it
 * sends two GET requests to the same endpoint for the stored userId. The isRemain no results fill
 * the chosen grid, and the isRemain yes results fill the grid of fields to pick from. Tapping an
 * item in the pick grid moves it into the chosen list, and long-pressing a chosen item moves it
 * back; the callbacks share both lists and both adapters. Submitting posts the chosen ids as one
 * comma-joined string, broadcasts EventBus events and then closes the screen.
 */
package com.zalmenia.buytime_android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.PersonalExpertiseAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.PersonalExpertiseModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.RecommendTaskGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人擅长领域
 */
public class PersonalExpertiseFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener{
    private static final String TAG = "PersonalExpertiseFragmentActivity";
    private AppContext mAppContext;
    private TextView tvAppCommonTitleName;

    private RequestQueue mRequestQueue;

    private Button btnSubmit;

    private RecommendTaskGridView gvPersonalExpertise,gvAllExpertise;

    /**
     * Fields the user can still pick, shown in gvAllExpertise; an item leaves this list when
     * tapped and comes back on a long press in the other grid.
     */
    private List<PersonalExpertiseModel> mAllExpertiseModels = new ArrayList<PersonalExpertiseModel>();
    /**
     * Fields the user has chosen, shown in gvPersonalExpertise; its order decides the typeId
     * string sent on submit and which name goes into the update event.
     */
    private List<PersonalExpertiseModel> mPersonalExpertiseModels = new ArrayList<PersonalExpertiseModel>();
    /**
     * Each adapter is created by whichever load callback or click handler first needs it, then
     * reused, so later list changes only need notifyDataSetChanged.
     */
    private PersonalExpertiseAdapter mPersonalExpertiseAdapter,mAllExpertiseAdapter;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_expertise_layout);

        appCommonedBack();

        // The application context is cast to AppContext to reach the app-wide Volley queue and the
        // "user" preferences that hold userId.
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        mPreferences = mAppContext.getSharedPreferences("user");

        // Views must be bound before initDatas starts requests and before setListener wires the
        // button, because the response callbacks and the listener use these fields.
        initView();
        setAppTitle();
        initDatas();
        setListener();
    }

    private void initView() {
        tvAppCommonTitleName = (TextView) findViewById(R.id.tvAppCommonTitleName);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        gvPersonalExpertise = (RecommendTaskGridView) findViewById(R.id.gvPersonalExpertise);
        gvAllExpertise = (RecommendTaskGridView) findViewById(R.id.gvAllExpertise);
        // Taps act only on the pick grid and long presses only on the chosen grid, so each gesture
        // moves an item in one direction.
        gvAllExpertise.setOnItemClickListener(this);
        gvPersonalExpertise.setOnItemLongClickListener(this);
        btnSubmit.setEnabled(false);// 已选领域加载成功后才可提交，否则提交会清空已保存的领域
    }



    private void setAppTitle() {
        tvAppCommonTitleName.setText("个人擅长领域");
    }

    private void setListener(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission runs only when Utils.isFastClick returns false, so rapid repeated
                // taps do not send several edit requests.
                if(!Utils.isFastClick() ){
                    submitEditPersonExpertise();
                }
            }
        });
    }

    /**
     * Both requests are in flight at once with no order between their responses, so each callback
     * fills its own list and adapter independently.
     */
    private void initDatas(){
        getPersonalExpertiseField();
        getAllExpertiseField();
    }

    private void getPersonalExpertiseField() {
        // userId falls back to an empty string when none is stored, and it goes straight into the
        // URL path.
        String mUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
        String url = "http://api.example/api/User/getUserAreasOfExpertise"
                + "/token/YOUR_API_TOKEN" + "/userId/" + mUserId
                + "/isRemain/" + "no";

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "用户选中领域的返回数据===========" + response.toString());
                        JSONArray jsonArray;
                        try {
                            if (CommonHttp.isDataValid(response)){
                                jsonArray = response.getJSONArray("result");
                                // Parsed rows are appended, not swapped in, so the list can
                                // already hold items tapped from the pick grid before this
                                // response arrived.
                                mPersonalExpertiseModels.addAll(paserJsonPersonalExpertiseBean(jsonArray));
                                // Submit is enabled only after a valid response parses fully; a
                                // network error, an invalid response or a parse exception thrown
                                // above leaves it disabled.
                                btnSubmit.setEnabled(true);
                                if(mPersonalExpertiseModels!=null){
                                    if(mPersonalExpertiseAdapter == null){
                                        mPersonalExpertiseAdapter = new PersonalExpertiseAdapter(PersonalExpertiseFragmentActivity.this,mPersonalExpertiseModels);
                                        gvPersonalExpertise.setAdapter(mPersonalExpertiseAdapter);
                                    }else{
                                        mPersonalExpertiseAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A JSON error is only logged, and the grid and submit button stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络错误，请重试");
            }
        });

        //设置Volley请求超时时间
        RetryPolicy lDefaultRetryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        // DefaultRetryPolicy(30000, 1, 1.0f) gives a 30 s first timeout and one retry whose
        // timeout grows by 30000 × 1.0 to 60 s.
        mRequestQueue.add(mJsonObjectRequest).setRetryPolicy(lDefaultRetryPolicy);
    }

    /**
     * Maps each element of the result array to a model using its id and type_name strings. An
     * empty array yields an empty list. A missing key makes getString throw, which aborts the
     * whole batch, so the caller adds nothing.
     */
    private List<PersonalExpertiseModel> paserJsonPersonalExpertiseBean(JSONArray mJsonArray) throws Exception{
        List<PersonalExpertiseModel> mList = new ArrayList<>();
        int jsonArraySize = mJsonArray.length();
        for(int i = 0 ; i < jsonArraySize ; i ++){
            PersonalExpertiseModel mModel = new PersonalExpertiseModel();
            JSONObject mJsonObj = mJsonArray.getJSONObject(i);
            mModel.setId(mJsonObj.getString("id"));
            mModel.setName(mJsonObj.getString("type_name"));
            mList.add(mModel);
        }
        return mList;
    }

    private void getAllExpertiseField() {
        // Only this request shows the progress dialog, so the dialog stays up until the pick list
        // responds, even if the chosen list arrives first.
        showProgressDialog("正在加载中....");
        String mUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
        String url = "http://api.example/api/User/getUserAreasOfExpertise"
                + "/token/YOUR_API_TOKEN" + "/userId/" + mUserId
                + "/isRemain/" + "yes";

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray jsonArray;
                        try {
                            // The dialog is hidden before the validity check, so it closes for
                            // valid and invalid responses alike.
                            hidProgressDialog();
                            if (CommonHttp.isDataValid(response)){
                                jsonArray = response.getJSONArray("result");
                                mAllExpertiseModels.addAll(paserJsonPersonalExpertiseBean(jsonArray));
                                if(mAllExpertiseModels!= null){
                                    if(mAllExpertiseAdapter == null){
                                        mAllExpertiseAdapter = new PersonalExpertiseAdapter(PersonalExpertiseFragmentActivity.this,mAllExpertiseModels);
                                        gvAllExpertise.setAdapter(mAllExpertiseAdapter);
                                    }else{
                                        mAllExpertiseAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("网络错误，请重试");
            }
        });

        //设置Volley请求超时时间
        RetryPolicy lDefaultRetryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        mRequestQueue.add(mJsonObjectRequest).setRetryPolicy(lDefaultRetryPolicy);
    }

    @Override
    protected void onDestroy() {
        // Asks the shared queue to cancel requests tagged with this activity before the screen
        // goes away.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped model object itself moves between lists, so the remove below targets the same
        // instance that was just added to the chosen list.
        PersonalExpertiseModel mModel = (PersonalExpertiseModel) parent.getItemAtPosition(position);
        mPersonalExpertiseModels.add(mModel);
        // The chosen adapter may not exist yet if the chosen-list response has not arrived, so it
        // is built here on first use.
        if(mPersonalExpertiseAdapter == null){
            mPersonalExpertiseAdapter = new PersonalExpertiseAdapter(PersonalExpertiseFragmentActivity.this,mPersonalExpertiseModels);
            gvPersonalExpertise.setAdapter(mPersonalExpertiseAdapter);
        }else{
            mPersonalExpertiseAdapter.notifyDataSetChanged();
        }
        mAllExpertiseModels.remove(mModel);
        mAllExpertiseAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PersonalExpertiseModel mModel = (PersonalExpertiseModel) parent.getItemAtPosition(position);
        // Mirror of onItemClick: the long-pressed model is appended to the end of the pick list
        // and then removed from the chosen list.
        mAllExpertiseModels.add(mModel);
        if(mAllExpertiseAdapter == null){
            mAllExpertiseAdapter = new PersonalExpertiseAdapter(PersonalExpertiseFragmentActivity.this,mAllExpertiseModels);
            gvAllExpertise.setAdapter(mAllExpertiseAdapter);
        }else{
            mAllExpertiseAdapter.notifyDataSetChanged();
        }
        mPersonalExpertiseModels.remove(mModel);
        mPersonalExpertiseAdapter.notifyDataSetChanged();
        // Returning false reports the long press to the grid as not consumed.
        return false;
    }

    //提交个人擅长领域数据
    private void submitEditPersonExpertise() {
        showProgressDialog("正在更新....");

        String mUserId = mPreferences.getString("userId", "");
        // typeId is built from the chosen list as it stands at submit time, including every tap
        // and long-press move made on this screen.
        String mTypeId = getTypeId();

        Map<String, String> mMapParams = new HashMap<>();
        mMapParams.put("userId", mUserId);
        mMapParams.put("typeId", mTypeId);


        String mUrl = "http://api.example/api/User/editUserAreasOfExpertiseMulti" + "/token/YOUR_API_TOKEN";
        Log.i(TAG, "个人擅长领域编辑 请求参数-----" + mMapParams.toString());
        Request<JSONObject> mEditPersonExpertiseRequest = new NormalPostRequest(
                mUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is hidden first; on an invalid response nothing else happens and
                    // the screen stays open for another try.
                    hidProgressDialog();

                    if (CommonHttp.isDataValid(response)){
                        Log.i(TAG, "个人领域返回值--------" + response.toString());
                        showToast("更改擅长领域成功！");

                        // Listeners receive the first chosen field's name, or an empty string when
                        // the chosen list is empty; for example, chosen [Design, Writing] sends
                        // Design.
                        if(mPersonalExpertiseModels!= null && mPersonalExpertiseModels.size() >0 ){
                            PersonalExpertiseModel mModel = mPersonalExpertiseModels.get(0);
                            //发送擅长领域更新事件，内容为第一个擅长领域
                            EventBean mEventBean1 = new EventBean();
                            mEventBean1.setTag("EXPERTISE_UPDATE");
                            mEventBean1.setContent(mModel.getName());
                            EventBus.getDefault().post(mEventBean1);
                        }else{
                            //发送擅长领域更新事件，内容为空
                            EventBean mEventBean1 = new EventBean();
                            mEventBean1.setTag("EXPERTISE_UPDATE");
                            mEventBean1.setContent("");
                            EventBus.getDefault().post(mEventBean1);
                        }
                        // A separate PersonHomePage event with no content is posted after the
                        // expertise event, and then AppManager's finishActivity is called.
                        EventBean mEventBean3 = new EventBean();
                        mEventBean3.setTag("PersonHomePage");
                        EventBus.getDefault().post(mEventBean3);

                        AppManager.getAppManager().finishActivity();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();

                showToast("网络出错， 请重试！");
            }
        }, mMapParams);
        mRequestQueue.add(mEditPersonExpertiseRequest);
    }

    /**
     * Joins the chosen ids in list order with commas and no trailing comma; for example, ids 3, 7,
     * 12 give "3,7,12" and a single id 5 gives "5". An empty chosen list sends the literal "empty"
     * instead of a blank value.
     */
    private String getTypeId(){
        StringBuilder mStrBuilder = new StringBuilder();
        if(mPersonalExpertiseModels.size() > 0){
            PersonalExpertiseModel mModel;
            for (int i = 0; i < mPersonalExpertiseModels.size(); i++) {

                mModel = mPersonalExpertiseModels.get(i);
                mStrBuilder.append(mModel.getId());
                if (i < mPersonalExpertiseModels.size() - 1) {
                    mStrBuilder.append(",");
                }
            }
        }else{
            mStrBuilder.append("empty");
        }
        return mStrBuilder.toString();
    }



}

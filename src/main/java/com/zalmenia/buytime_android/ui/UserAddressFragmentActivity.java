/*
 * Shows the signed-in user's saved addresses, fetched from the server for the user id stored in
 * the "user" preferences. In picking mode it hands the tapped address back to the caller over
 * EventBus. onCreate registers for events, reads the optional "myCenter" extra to choose the
 * title, wires the views and starts the first load. initDatas sends the request,
 * paserJsonFromAddressBean turns the reply's "result" array into models, and the adapter renders
 * them. An EventBean tagged with EVENT_BUS_TAG triggers a reload, and onDestroy cancels requests
 * and unregisters.
 */
package com.zalmenia.buytime_android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.UserAddressListAdapter;
import com.zalmenia.buytime_android.model.AddressEventBean;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.UserAddressModel;
import com.zalmenia.buytime_android.net.CommonHttp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的地址
 */
public class UserAddressFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "UserAddressFragmentActivity";
    public static final String EVENT_BUS_TAG = "UserAddressFragmentActivity";
    public static final int RESULT_CODE = 4;

    private ListView mUserAddressList;
    private LinearLayout llNoAddressTips;
    private Button btnAdd;

    private RequestQueue mRequestQueue;
    private SharedPreferences mPreferences;
    private AppContext mAppContext;
    private String identification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_address_layout);
        mAppContext = (AppContext) this.getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        mPreferences = getSharedPreferences("user",Context.MODE_PRIVATE);
        // Registered here and unregistered in onDestroy, so onEvent can refresh the list for as
        // long as the screen exists.
        EventBus.getDefault().register(this);

        Bundle b = this.getIntent().getExtras();
        if(b!=null){
            // identification stays null when there are no extras or no "myCenter" key; it picks
            // the title below and is passed on to the adapter.
            identification = b.getString("myCenter");
        }
        appCommonedBack();
        // Any non-empty "myCenter" value means the list was opened as the user's own address list
        // and gets that title; null or "" means the caller wants an address chosen.
        if(identification!=null && !identification.equals("")){
            TextView tvTitleNmae = (TextView) findViewById(R.id.tvAppCommonTitleName);
            tvTitleNmae.setText(getString(R.string.my_address));
        }
        else
        {   TextView tvTitleNmae = (TextView) findViewById(R.id.tvAppCommonTitleName);
            tvTitleNmae.setText(getString(R.string.please_select_address));
        }
        initView();
        initDatas();
    }

    private void initView() {
        mUserAddressList = (ListView) findViewById(R.id.lvUserAddressList);
        llNoAddressTips = (LinearLayout) findViewById(R.id.llNoAddressTips);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        mUserAddressList.setOnItemClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    /**
     * On a valid, non-empty reply each call attaches a fresh adapter, so a reload triggered by
     * onEvent rebuilds the whole list rather than merging into it.
     */
    private void initDatas() {
        showProgressDialog("正在加载...");
        String url = "https://api.app-server.example/api/User/addressList/token/YOUR_API_TOKEN/userId/"
                + mPreferences.getString("userId", "");
        JsonObjectRequest userAddressRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is hidden first, so a parse failure caught below still
                            // leaves no dialog on screen.
                            hidProgressDialog();
                            JSONArray mArray;
                            // A reply that fails the validity check only hides the dialog, so the
                            // previous list and tip state stay as they were.
                            if (CommonHttp.isDataValid(response)) {
                                mArray = response.getJSONArray("result");
                                List<UserAddressModel> mUserAddressModels = paserJsonFromAddressBean(mArray);
                                // An empty "result" array shows the no-address tip and leaves the
                                // list's adapter untouched.
                                if (mUserAddressModels.size() > 0) {
                                    llNoAddressTips.setVisibility(View.GONE);
                                    mUserAddressList.setAdapter(new UserAddressListAdapter(UserAddressFragmentActivity.this,
                                            mUserAddressModels, mPreferences.getString("userId", ""), mRequestQueue,identification));
                                } else {
                                    llNoAddressTips.setVisibility(View.VISIBLE);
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
                showToast("网络出错， 请重试！");
            }
        });
        // Volley's DefaultRetryPolicy gives a 30 s timeout, one retry and multiplier 1.0, so the
        // retry waits 30000 + 30000 × 1.0 = 60000 ms.
        RetryPolicy mRetryPolicy = new DefaultRetryPolicy(30 * 1000, 1, 1.0f);
        // The tag lets onDestroy cancel this request by passing the activity to cancelAll.
        userAddressRequest.setTag(this);
        // add returns the request it queued, so the retry policy lands on this same request.
        mRequestQueue.add(userAddressRequest).setRetryPolicy(mRetryPolicy);
    }

    /**
     * Keeps the array's order. Every element must carry all nine keys; a missing one makes
     * getString or getInt throw, the exception reaches onResponse's catch, and nothing is shown.
     * "isdefault" is read as an int. An empty array gives an empty list.
     */
    private List<UserAddressModel> paserJsonFromAddressBean(JSONArray array) throws Exception {
        int length = array.length();
        List<UserAddressModel> mUserAddressModels = new ArrayList<UserAddressModel>();
        UserAddressModel mModel;
        JSONObject mObject;
        for (int i = 0; i < length; i++) {
            mObject = array.getJSONObject(i);
            mModel = new UserAddressModel(mObject.getString("id"), mObject.getString("user_id"),
                    mObject.getString("receiver"), mObject.getString("province"), mObject.getString("city"),
                    mObject.getString("area"), mObject.getString("address"), mObject.getString("mobile"),
                    mObject.getInt("isdefault"));
            mUserAddressModels.add(mModel);
        }
        return mUserAddressModels;
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.btnAdd:
                openNewActivity(UserAddAdressFragmentActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Item taps act only when the screen was started without any extras, which is picking
        // mode; with extras such as "myCenter" a tap does nothing.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                UserAddressModel mModel = (UserAddressModel) adapter.getItemAtPosition(position);
                AddressEventBean tag = new AddressEventBean();
                tag.setTag("PublishingTasksAddressUpdate");
                tag.setAddressId(mModel.getId());
                // The parts are joined with no separator: province "A", city "B", area "C" and
                // address "12 D Rd" give "ABC12 D Rd".
                tag.setAddress(mModel.getProvince() + mModel.getCity() + mModel.getArea() + mModel.getAddress());
                EventBus.getDefault().post(tag);
                AppManager.getAppManager().finishActivity();
            }
        }
    }

    /**
     * EventBus calls this for every EventBean posted while the screen is registered; only a tag
     * equal to EVENT_BUS_TAG reloads the list, and all other tags are ignored.
     */
    public void onEvent(EventBean bean) {
        if (bean.getTag().equals(EVENT_BUS_TAG)) {
            initDatas();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels queued requests tagged with this activity, so the load callbacks are not
        // delivered to a destroyed screen.
        mRequestQueue.cancelAll(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

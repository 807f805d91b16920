/*
 * Loads the signed-in user's trade records and shows them as a list, or shows a tip view when
 * there are none. onCreate sets up the title and views and then calls initDatas, which sends a GET
 * request carrying the stored user id through the shared Volley queue. A valid response's "result"
 * array is turned into FinancialManagementModel objects by parserJsonData and handed to
 * FinancialManagementListAdapter. Tapping a row opens TransactionDetailFragmentActivity with that
 * row's trade id. Pending requests are tagged with the activity and cancelled in onDestroy.
 */
package com.zalmenia.buytime_android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.FinancialManagementListAdapter;
import com.zalmenia.buytime_android.model.FinancialManagementModel;
import com.zalmenia.buytime_android.net.CommonHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 账单管理界面
 **/
public class FinancialManagementFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "FinancialManagementFragmentActivity";
    private AppContext mAppContext;
    // 账单管理列表
    private ListView mFinancialManagementList;
    // 没有登录交易的话
    private LinearLayout llNoFinancialTips;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial_management_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        appCommonedBack();
        setTitleAndRightShare("账单管理", false);
        initView();
        initDatas();
    }

    private void initView() {
        mFinancialManagementList = (ListView) findViewById(R.id.lvFinancialManagementList);
        llNoFinancialTips = (LinearLayout) findViewById(R.id.llNoFinancialTips);
        mFinancialManagementList.setOnItemClickListener(this);
    }

    private void initDatas() {
        // The dialog stays up until one of the two listeners below hides it.
        showProgressDialog(getString(R.string.system_loading));
        String pUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
        // The user id is appended as the last path segment; with no stored id the path simply ends
        // in "/userId/".
        String pUrl = "https://service.example/api/Pay/getUserTradeDetail/token/YOUR_API_TOKEN/userId/" + pUserId;
        JsonObjectRequest pFinancialManagementRequest = new JsonObjectRequest(Request.Method.GET, pUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hidProgressDialog();
                    // 数据验证是否合法
                    boolean pIsDataValid = CommonHttp.isDataValid(response);
                    if (pIsDataValid) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        // 解析数据
                        List<FinancialManagementModel> pDatas = parserJsonData(jsonArray);
                        // An empty "result" array shows the tip and leaves the list without an
                        // adapter.
                        if (pDatas.size() > 0) {// 列表有数据
                            llNoFinancialTips.setVisibility(View.GONE);// 隐藏没有交易时的提示
                            mFinancialManagementList.setAdapter(new FinancialManagementListAdapter(FinancialManagementFragmentActivity.this, pDatas));
                        } else {// 列表没有数据
                            llNoFinancialTips.setVisibility(View.VISIBLE);// 显示没有交易时的提示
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
                // A network failure shows a toast but leaves the tip view in whatever state the
                // layout gave it.
                showToast(getString(R.string.net_work_error));
            }
        });
        pFinancialManagementRequest.setTag(this);
        mRequestQueue.add(pFinancialManagementRequest);
    }

    /**
     * @param pDatas
     * @throws Exception
     * @Description: TODO(解析得到的结果数据)
     */
    private List<FinancialManagementModel> parserJsonData(JSONArray pDatas) throws Exception {
        // Every listed key is required: getString and getInt throw when one is missing, so one
        // incomplete entry aborts the whole parse and the exception is caught in onResponse,
        // leaving the list empty. Entries keep the server's order, and pay_status must be an
        // integer while all other fields are read as strings.
        List<FinancialManagementModel> pFinancialManagementList = new ArrayList<FinancialManagementModel>();
        for (int i = 0; i < pDatas.length(); i++) {
            JSONObject pNodeJsonObject = pDatas.getJSONObject(i);
            FinancialManagementModel pFinancialManagementModel = new FinancialManagementModel();
            pFinancialManagementModel.setTaskId(pNodeJsonObject.getString("task_id"));
            pFinancialManagementModel.setTaskCode(pNodeJsonObject.getString("task_code"));
            pFinancialManagementModel.setTaskTitle(pNodeJsonObject.getString("task_title"));
            pFinancialManagementModel.setTradeTime(pNodeJsonObject.getString("trade_time"));
            pFinancialManagementModel.setManagementPrice(pNodeJsonObject.getString("pay_money"));
            pFinancialManagementModel.setTradeType(pNodeJsonObject.getString("trade_type"));
            pFinancialManagementModel.setTradeUse(pNodeJsonObject.getString("trade_use"));
            pFinancialManagementModel.setOrderId(pNodeJsonObject.getString("order_id"));
            pFinancialManagementModel.setTradIcon(pNodeJsonObject.getString("icon"));
            pFinancialManagementModel.setPayStatus(pNodeJsonObject.getInt("pay_status"));
            pFinancialManagementModel.setTradeId(pNodeJsonObject.getString("trade_id"));
            pFinancialManagementList.add(pFinancialManagementModel);
        }
        return pFinancialManagementList;
    }

    @Override
    protected void onDestroy() {
        // Cancels the request tagged in initDatas so its listeners do not run against a destroyed
        // activity.
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the list adapter returning the FinancialManagementModel for a position; only
        // its trade id is passed to the detail screen.
        FinancialManagementModel pFinancialManagementModel = (FinancialManagementModel) parent.getItemAtPosition(position);
        Bundle pBundle = new Bundle();
        pBundle.putString("tradeId", pFinancialManagementModel.getTradeId());
        openNewActivity(TransactionDetailFragmentActivity.class, pBundle);// 跳转到交易详情界面
    }
}

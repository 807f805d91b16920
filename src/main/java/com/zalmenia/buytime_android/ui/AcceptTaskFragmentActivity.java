/*
 * Lets a user accept a task by entering a reply text and a reply price, then posts them to the
 * server's accept-task endpoint through the shared Volley queue. The task's code, id, progress,
 * deposit and title arrive in the launching Intent's extras. The deposit sets the submit button's
 * label, and after a successful reply it decides whether the user goes to the payment screen or
 * the screen simply closes. A template button fetches the user's saved reply templates into a
 * dialog, and picking one fills the reply text. Both requests are tagged with the activity so that
 * onDestroy can cancel any still pending.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.ReplyTextTemplateAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TextTemplateModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;
import com.zalmenia.buytime_android.wxpay.MD5;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接受任务
 * 
 */
public class AcceptTaskFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Log tag for the accept-task and template responses.
     */
    private static final String TAG = "AcceptTaskFragmentActivity";

    private static final String EVENT_BUS_TAG = "AcceptTaskFragmentActivity";
    
    public static final int RESULT_CODE = 0x10;

    /**
     * Shows the deposit notice, or is hidden when the deposit is not above zero.
     */
    private TextView tvTaskSecurityDeposit;

    private EditText etAcceptTaskEmployerSay;

    private EditText etAcceptTaskBackprcie;

    private Button btnTextTemplate;

    /**
     * Opened in initDatas; onClick and getTextTemplateList read "userId" from it, defaulting to an
     * empty string.
     */
    private SharedPreferences mPreferences;

    private AppContext mAppContext;

    private RequestQueue mRequestQueue;

    private Button mBtnSubmit;

    /**
     * Created once on the first template click and reused; mDialog is built from it lazily in the
     * template callback.
     */
    private AlertDialog.Builder mBuilder;

    private AlertDialog mDialog;

    private String mTaskId;

    /**
     * 任务保证金
     */
    private double mTaskSecurityDeposit;

    /**
     * 当前的进度
     */
    private int mCurrentProgress;

    /**
     * 任务Code
     */
    private String mTaskCode;

    /**
     * 任务名称
     */
    private String mTaskName;

    /**
     * Order matters: setTitleAndRightComplete returns the submit button that initView attaches
     * this listener to, and initView must find the views before initDatas writes the deposit text
     * and button label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_task_layout);
        mAppContext = (AppContext) getApplicationContext();
        mRequestQueue = mAppContext.getRequestQueue();
        appCommonedBack();
        String title = getString(R.string.accept_task);
        mBtnSubmit = setTitleAndRightComplete(title);
        initView();
        initDatas();
        setListener();
    }

    /**
     * Bundle.getInt and getDouble return 0 for missing keys, so a task without a deposit shows the
     * plain "完成" button. Example: a deposit of 50 is concatenated as a double and shows as a red
     * "￥50.0". With no extras at all, neither label nor visibility is changed.
     */
    private void initDatas() {
        mPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        Intent _Intent = getIntent();
        if(_Intent != null) {
            Bundle _Bundle = _Intent.getExtras();
            if (_Bundle != null) {
                mTaskCode = _Bundle.getString("taskCode");
                mTaskId = _Bundle.getString("taskId");
                mCurrentProgress = _Bundle.getInt("currentProgress");
                mTaskSecurityDeposit = _Bundle.getDouble("taskSecurityDeposit");
                mTaskName=_Bundle.getString("taskTitle");
                if (mTaskSecurityDeposit > 0) {
                    tvTaskSecurityDeposit.setText(Html.fromHtml("此任务需要托管保证金：<font color='red'>￥" + mTaskSecurityDeposit + "</font>"));
                    mBtnSubmit.setText("提交并托管赏金");
                }
                else {
                	tvTaskSecurityDeposit.setVisibility(View.GONE);
                	mBtnSubmit.setText("完成");
                }
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Each click starts a fresh template fetch rather than reusing earlier results.
        btnTextTemplate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextTemplateList();
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initView() {
        etAcceptTaskEmployerSay = (EditText) findViewById(R.id.etAcceptTaskEmployerSay);
        etAcceptTaskBackprcie = (EditText) findViewById(R.id.etAcceptTaskBackprcie);
        btnTextTemplate = (Button) findViewById(R.id.btnTextTemplate);
        tvTaskSecurityDeposit = (TextView) findViewById(R.id.tvTaskSecurityDeposit);
        // The activity itself handles only the submit button; the template button has its own
        // anonymous listener.
        mBtnSubmit.setOnClickListener(this);
    }

    /**
     * The price is sent exactly as typed after trimming, and the progress is sent as its decimal
     * string.
     */
    @Override
    public void onClick(View v) {
        String _UserId = mPreferences.getString("userId", "");
        String _AcceptTaskEmployerSay = etAcceptTaskEmployerSay.getText().toString().trim();
        String _AcceptTaskBackPrice = etAcceptTaskBackprcie.getText().toString().trim();
        if (!Utils.isFastClick()) { // 防止重复提交
            if (isCheckInput(_AcceptTaskBackPrice, _AcceptTaskEmployerSay)) {
                acceptTaskhandle(mTaskId, _UserId, _AcceptTaskEmployerSay, _AcceptTaskBackPrice, String.valueOf(mCurrentProgress));
            }
        }
    }

	/**
     * 提交接受任务的数据
     * @param taskId
     * @param userId
     * @param replyContent
     * @param replyPrice
     * @param currentProgress
     */
    private void acceptTaskhandle(String taskId, String userId, String replyContent, String replyPrice, String currentProgress) {
        // The progress dialog is hidden in both the success and the error callback.
        showProgressDialog(getString(R.string.system_processing));
        final String acceptTaskSuccess = getString(R.string.accept_task_success);
        final String acceptTaskFail = getString(R.string.accept_task_fail);

        // sign_reply is the digest that MD5.getMessageDigest computes over the task id's bytes in
        // the platform default charset, with the user id appended after it.
        String signReply = MD5.getMessageDigest(taskId.getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put("task_id", taskId);
        params.put("user_id", userId);
        params.put("content", replyContent);
        params.put("reply_price", replyPrice);
        params.put("sign_reply", signReply + userId);
        String url = "https://time.service.example/api/Task/receiverReceiveTask/token/YOUR_API_TOKEN";
        Request<JSONObject> acceptTaskRequest = new NormalPostRequest(
            url,
            new Response.Listener<JSONObject>() {

                // Subscribers tagged "TaskDetail" refresh before replyId is read. If replyId is
                // absent, getString throws and the catch shows the failure toast after the success
                // toast and event have already gone out.
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hidProgressDialog();
                        Log.i(TAG, "接受任务返回值---------" + response.toString());
                        if (CommonHttp.isDataValid(response)) {
                            EventBean taskDetailEventBean = new EventBean();
                            taskDetailEventBean.setTag("TaskDetail");
                            EventBus.getDefault().post(taskDetailEventBean); // 通知任务详情
                            showToast(acceptTaskSuccess);
                            String replayId = response.getString("replyId");
                            // The payment screen is given the deposit as orderAmount, together
                            // with replyId, the task code and title, the progress as a string and
                            // payFlag 3; this screen is closed in both branches.
                            if (mTaskSecurityDeposit > 0) { // 接受任务成功, 那么就跳转到支付页面
                                Bundle bundle = new Bundle();
                                bundle.putDouble("orderAmount", mTaskSecurityDeposit);
                                bundle.putString("taskCode", mTaskCode);
                                bundle.putString("taskTitle", mTaskName);
                                bundle.putString("currentProgress", String.valueOf(mCurrentProgress));
                                bundle.putInt("payFlag", 3);
                                bundle.putString("replyId", replayId);
                                openNewActivity(PayListPageFragmentActivity.class, bundle);
                                AppManager.getAppManager().finishActivity();
                            }
                            else {
                            	AppManager.getAppManager().finishActivity();
                            }
                        }
                        else {
                        	// A response that fails CommonHttp.isDataValid shows the server's own
                        	// "info" text.
                        	showToast(response.getString("info"));
                        }
                    }
                    catch (Exception e) {
                        showToast(acceptTaskFail);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hidProgressDialog();
                    showToast(getString(R.string.net_work_error));
                }
            }, params);
        // The tag is what cancelAll(this) in onDestroy matches.
        acceptTaskRequest.setTag(this);
        mRequestQueue.add(acceptTaskRequest);
    }

    /**
     * 检查输入的回复价格和回复内容
     * @param backPrice
     * @param acceptTaskEmployerSay
     * @return
     */
    private boolean isCheckInput(String backPrice, String acceptTaskEmployerSay) {
        // Checks run in a fixed order: non-empty price, price format, price above zero, then
        // non-empty reply. The first failure shows its toast and returns false, so at most one
        // message appears. The whole string must match the pattern, so "12", "12.", "12.5" and
        // ".5" pass, while "-1", "1.2.3" and "abc" fail. For that reason Double.valueOf cannot hit
        // a format error here; "0" and "0.00" pass the pattern but are rejected by the value
        // check.
        boolean isValid = false;
        if (backPrice.equals("")) {
            showToast("请填写回复的价格");
        }
        else {
            if (!backPrice.matches("\\d+\\.?\\d*|\\.\\d+")) {
                showToast("请填写正确的价格");
            }
            else
            if (Double.valueOf(backPrice) <= 0) {
                showToast("回复价格不能小于 0");
            }
            else {
                if (acceptTaskEmployerSay.length() < 0) {
                    showToast("回复内容不能为空");
                }
                else {
                    if (acceptTaskEmployerSay.equals("")) {
                        showToast("回复内容不能为空");
                    }
                    else {
                        isValid = true;
                    }

                }

            }

        }
        return isValid;
    }

    /**
     * 显示文本模板
     */
    private void showTextTemplateList() {
    	// Only the builder is prepared here; the dialog is shown only if the fetch returns at
    	// least one template.
    	if (mBuilder == null) {
    		mBuilder = new AlertDialog.Builder(this);
    	}
        getTextTemplateList();
    }

    /**
     * 获取我的文本模板列表
     */
    private void getTextTemplateList() {
        String userId = mPreferences.getString("userId", "");
        String url = "https://time.service.example/api/User/getUserTextTemplateList/token/YOUR_API_TOKEN/userId/" + userId;
        // A new content view is inflated for each request, so every showing gets fresh list
        // contents.
        final View rootView = LayoutInflater.from(this).inflate(R.layout.reply_template_dialog, null);
        final ListView lvReplyTemplateList = (ListView) rootView.findViewById(R.id.lvReplyTemplateList);
        showProgressDialog(getString(R.string.system_loading));
        JsonObjectRequest getTextTemplateRequest = new JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hidProgressDialog();
                        // If the response fails validation, nothing is shown beyond hiding the
                        // progress dialog.
                        if (CommonHttp.isDataValid(response)) {
                            JSONArray resultArray = response.getJSONArray("result");
                            List<TextTemplateModel> textTemplateModels = paserJsonBean(resultArray);
                            if (textTemplateModels.size() > 0) {
                                lvReplyTemplateList.setAdapter(new ReplyTextTemplateAdapter(AcceptTaskFragmentActivity.this, textTemplateModels));
                                if (mDialog == null) {
                                	mDialog = mBuilder.create();
                                }
                                mDialog.show();
                                // The content is set after show(), because the AlertDialog
                                // installs its own layout when it is first shown and would
                                // otherwise replace the template view.
                                mDialog.setContentView(rootView);
                                lvReplyTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The template's getTemplateName text replaces whatever
                                        // the reply field held.
                                        TextTemplateModel templateModel = (TextTemplateModel) parent.getItemAtPosition(position);
                                        etAcceptTaskEmployerSay.setText(templateModel.getTemplateName());
                                        mDialog.dismiss();
                                    }
                                });
                            }
                            else {
                            	// With an empty template list, the dialog offers to open the
                            	// template editor instead.
                            	ShowDialogTipsWidget.showTipsOk(AcceptTaskFragmentActivity.this, "您没有回复模板，是否现在去创建 ？", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
									@Override
									public void onOkClick(SweetAlertDialog sweetAlertDialog) {
										openNewActivity(ReplyTextTemplateFragmentActivity.class);
									}
								});
                            }
                        }
                    }
                    catch (Exception e) {
                    	// JSON errors, including ones thrown by paserJsonBean, are only printed,
                    	// so no dialog appears.
                    	e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hidProgressDialog();
                    showToast(getString(R.string.net_work_error));
                }
            });

        getTextTemplateRequest.setTag(this);
        mRequestQueue.add(getTextTemplateRequest);

    }

    /**
     * 解析JsonBean
     * @param jsonArray
     * @return
     * @throws Exception
     */
    private List<TextTemplateModel> paserJsonBean(JSONArray jsonArray) throws Exception {
        // Every element must carry "id" and "text_template"; otherwise getString throws and the
        // whole parse fails. Order is kept, and an empty array yields an empty list.
        List<TextTemplateModel> lists = new ArrayList<TextTemplateModel>();
        int arraySize = jsonArray.length();
        JSONObject nodeObject = null;
        for (int i = 0; i < arraySize; i++) {
            nodeObject = jsonArray.getJSONObject(i);
            lists.add(new TextTemplateModel(nodeObject.getString("id"), nodeObject.getString("text_template")));
        }

        return lists;
    }

    /**
     * Pending requests are cancelled before the activity is torn down, so their callbacks do not
     * touch dismissed views.
     */
    @Override
    protected void onDestroy() {
        /* Cancel All Http Request */
        mRequestQueue.cancelAll(this);
        super.onDestroy();
    }
}

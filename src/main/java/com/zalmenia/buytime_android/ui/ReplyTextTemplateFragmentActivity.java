/*
 * Shows the signed-in user's reply text templates in a list and lets them add, edit and delete
 * templates through the backend with Volley. onCreate binds the views and registers with EventBus,
 * then loads the list with a GET request that is parsed into TextTemplateModel rows for
 * ReplyTextTemplateAdapter. The add button opens an input dialog. A long press opens an
 * edit/delete menu whose choices reuse that dialog or send a delete request. Each successful add,
 * edit or delete posts an EventBean carrying EVENT_BUS_TAG, and onEvent answers it by reloading
 * the whole list, so the list is refreshed only in that way.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.ReplyTextTemplateAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TextTemplateModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyTextTemplateFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Serves as both the EventBus tag and the log tag. onEvent reloads the list only for beans
     * whose tag equals this exact string.
     */
    public static final String EVENT_BUS_TAG = "ReplyTextTemplateFragmentActivity";
    private static final String TAG = EVENT_BUS_TAG;
    private ListView lvTextTemplateList;
    private Button btnAddTextTemplate;
    private AppContext mAppContext;
    private SharedPreferences mpPreferences;
    private RequestQueue mRequestQueue;
    /**
     * Holds the most recently created add/edit dialog. Each call to addorEditTextTemplateDialog
     * replaces it, and a successful submit response dismisses whatever it points to at that
     * moment.
     */
    private AlertDialog mDialog;
    /**
     * Rebound to the new dialog's input box on every dialog call, so the submit listener always
     * reads the box of the latest dialog.
     */
    private EditText etTextTemplateContent;
    /**
     * Both builders are created lazily and reused across dialogs; a new dialog or menu is created
     * from the same builder each time.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog.Builder mBuilderMenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_text_tmplate_layout);
        appCommonedBack();
        setTitleAndRightShare("回复文本列表", false);
        mAppContext = (AppContext) getApplicationContext();
        // The "userId" entry in these preferences goes into the list and add requests; if it is
        // missing, an empty string is sent.
        mpPreferences = mAppContext.getSharedPreferences("user");
        mRequestQueue = mAppContext.getRequestQueue();
        // Registers with EventBus before the first load, so an event posted at any point after
        // creation triggers a reload.
        EventBus.getDefault().register(this);
        
        // initView must run before setListener, which attaches a listener to the button that
        // initView looks up.
        initView();
        setListener();
        getTextTemplateListHandle();
    }
    
    /**
     * 
     * <b>Description:</b><br> 绑定控件
     */
    private void initView(){
        btnAddTextTemplate = (Button) findViewById(R.id.btnAddTextTemplate);
        lvTextTemplateList = (ListView) findViewById(R.id.lvTextTemplateList);
        lvTextTemplateList.setOnItemLongClickListener(this);
    }
    
    /**
     * 
     * <b>Description:</b><br> 设置监听事件
     */
    private void setListener() {
        btnAddTextTemplate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the dialog in add mode: empty content, isEditor false, and an empty id
                // that the add request never sends.
                addorEditTextTemplateDialog("", false, "");
            }
        });
    }
        
    @Override
    protected void onDestroy() {
        // Volley's cancelAll(tag) only cancels queued requests whose tag equals this activity.
        mRequestQueue.cancelAll(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**
     * 
     * <b>Description:</b><br> 获取回复文本列表
     */
    private void getTextTemplateListHandle(){
        showProgressDialog("正在加载数据....");
        String userId = mpPreferences.getString("userId", "");
        String url = "https://app-backend.example/api/User/getUserTextTemplateList/token/YOUR_API_TOKEN/userId/"
                + userId;
        JsonObjectRequest textTemplateRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hides the progress dialog before parsing, so it closes even if the response
                    // is invalid or parsing throws.
                    hidProgressDialog();
                    // An invalid response only closes the progress dialog; the list keeps whatever
                    // adapter it had.
                    if (CommonHttp.isDataValid(response)) {
                        JSONArray resultArray = response.getJSONArray("result");
                        List<TextTemplateModel> textTemplateModels = paserJsonBean(resultArray);
                        if (textTemplateModels != null) {
                            lvTextTemplateList.setAdapter(new ReplyTextTemplateAdapter(ReplyTextTemplateFragmentActivity.this,
                                    textTemplateModels));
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
                showToast("网络错误 , 请重试!");
            }
        });
        // The same queue is used for the reload after every add, edit or delete.
        mRequestQueue.add(textTemplateRequest);
    }
    
    /**
     * 
     * <b>Description:</b><br> 解析json数据
     */
    private List<TextTemplateModel> paserJsonBean(JSONArray jsonArray) throws Exception {
        List<TextTemplateModel> lists = new ArrayList<TextTemplateModel>();
        int arraySize = jsonArray.length();
        // A result array of two objects produces two models in array order. An empty array
        // produces an empty list, which the caller still sets as the adapter and so clears the
        // list.
        for (int i = 0; i < arraySize; i++) {
            JSONObject nodeObject = jsonArray.getJSONObject(i);
            // getString throws if either key is absent, so one bad row makes the whole parse fail.
            // The exception reaches the caller's catch, and the previous list stays on screen.
            lists.add(new TextTemplateModel(nodeObject.getString("id"), nodeObject.getString("text_template")));
        }
        return lists;
    }
    
    /**
     * 
     * <b>Description:</b><br> 添加或者修改回复文本模板
     */
    private void addorEditTextTemplateDialog(String textTemplateContent, boolean isEditor,String templateId) {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }
        // A fresh view is inflated on each call, so no earlier text or listener carries over
        // between dialogs.
        View rootView = LayoutInflater.from(this).inflate(R.layout.add_text_template_dialog, null);
        etTextTemplateContent = (EditText)rootView.findViewById(R.id.etTextTemplateContent);
        etTextTemplateContent.setText(textTemplateContent);
        Button btnCancle = (Button) rootView.findViewById(R.id.btnCancle);
        Button btnSubmitTextTemplate = (Button) rootView.findViewById(R.id.btnSubmitTextTemplate);
        TextView tvTextTemplateDialogName = (TextView) rootView.findViewById(R.id.tvTextTemplateDialogName);
        if (isEditor) {
            tvTextTemplateDialogName.setText("编辑回复文本模板");
        } else {
            tvTextTemplateDialogName.setText("新建回复文本模板");
        }
        mDialog = mBuilder.create();
        // The window attributes are read and set after show(), and the content view is installed
        // after that. The dialog is therefore full width, with a height that wraps rootView.
        mDialog.show();
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.setContentView(rootView);
        // 允许对话框中的输入框获取焦点并弹出软键盘
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();;
            }
        });
        btnSubmitTextTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textTemplateContent = etTextTemplateContent.getText().toString().trim();
                // isFastClick is tested first, so checkInput and its empty-input toast only run
                // when that test returns false.
                if (!Utils.isFastClick() && checkInput(textTemplateContent)) {
                    submitTextTemplateHandle(textTemplateContent,isEditor,templateId);
                }
            }
        });
    }
    
    /**
     * 
     * <b>Description:</b><br> 提交添加或者修改文本模板
     */
    private void submitTextTemplateHandle(final String textTemplateContent ,final boolean isEditor,String templateId){
        showProgressDialog("正在提交....");
        String userId = mpPreferences.getString("userId", "");
        String url ;
        Map<String, String> map = new HashMap<String, String>();
        // In edit mode the request sends the template id and new text. In add mode it sends userId
        // and text, so templateId is ignored.
        if (isEditor) {
            url = "http://app-backend.example/api/User/editUserTextTemplate/token/YOUR_API_TOKEN";
            map.put("id", templateId);
            map.put("textTemplate", textTemplateContent);
        }else {
            url = "http://app-backend.example/api/User/addUserTextTemplate/token/YOUR_API_TOKEN";
            map.put("userId", userId);
            map.put("textTemplate", textTemplateContent);
        }
        Request<JSONObject> textTemplateRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The progress dialog is hidden on every path: success, an invalid response,
                    // an exception and a network error.
                    if (CommonHttp.isDataValid(response)) {
                        hidProgressDialog();
                        if (isEditor) {
                            showToast("修改文本模板成功!");
                        } else {
                            showToast("添加文本模板成功!");
                        }
                        EventBean eventBean = new EventBean();
                        eventBean.setTag(EVENT_BUS_TAG);
                        EventBus.getDefault().post(eventBean);
                        // The input dialog closes only on success; on failure it stays open with
                        // the typed text so the user can resubmit.
                        mDialog.dismiss();
                    }else {
                        hidProgressDialog();
                        showToast(isEditor ? "修改失败！" : "添加失败！");
                    }
                } catch (Exception e) {
                    hidProgressDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("网络错误 , 请重试!");
            }
        }, map);
        // addMarker attaches a debug marker to the queued request; it does not affect how the
        // request is sent.
        mRequestQueue.add(textTemplateRequest).addMarker("replyText");
    }
    
    /**
     * 
     * <b>Description:</b><br> 检查是否有输入
     */
    private boolean checkInput(String textTemplateContent) {
        boolean isTure = true;
        // The caller trims the input first, so text made only of whitespace is rejected here as
        // empty.
        if (textTemplateContent.equals("")) {
            showToast("请输入文本模板内容");
            isTure = false;
        }
        return isTure;
    }
    
    /**
     * 
     * <b>Description:</b><br> 接收EventBus传过来的事件
     */
    public void onEvent(EventBean eventBean) {
        if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
            getTextTemplateListHandle();
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextTemplateModel templateModel = (TextTemplateModel) parent.getItemAtPosition(position);
        AlertMenuDialog(templateModel);
        // Returning false leaves the long press unconsumed, as Android's contract for this
        // listener defines.
        return false;
    }
    
    /**
     * 
     * <b>Description:</b><br> 弹窗提示删除还是编辑文本
     */
    private void AlertMenuDialog(TextTemplateModel templateModel){
        final String[] menuStr = { "编辑", "删除" };
        final String templateId = templateModel.getId();
        final String templateContent = templateModel.getTemplateName();
        if (mBuilderMenu == null) {
            mBuilderMenu = new AlertDialog.Builder(this);
        }
        // setItems on the reused builder replaces the previous listener, so the handler captures
        // the id and content of the row just pressed.
        mBuilderMenu.setItems(menuStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of menuStr: 0 is edit and 1 is delete.
                if (which == 0) {
                    dialog.dismiss();
                    addorEditTextTemplateDialog(templateContent,true,templateId);
                }else if (which == 1) {
                    dialog.dismiss();
                    // Deletion starts as soon as the item is chosen, with no progress dialog.
                    deleteTextTemplateHandle(templateId);
                }
            }
        });
        mBuilderMenu.create();
        mBuilderMenu.show();
    }
    
    /**
     * 
     * <b>Description:</b><br> 删除文本模板
     */
    private void deleteTextTemplateHandle(String textTemplateId){
        String url = "http://app-backend.example/api/User/deleteUserTextTemplate/token/YOUR_API_TOKEN/id/"
                + textTemplateId;
        JsonObjectRequest delTextTemplateRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(TAG, "删除文本模板返回值------"+response.toString());
                    // An invalid response only leaves the log line above; a valid one posts the
                    // refresh event before the success toast.
                    if (CommonHttp.isDataValid(response)) {
                        EventBean eventBean = new EventBean();
                        eventBean.setTag(EVENT_BUS_TAG);
                        EventBus.getDefault().post(eventBean);
                        showToast("删除成功!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络错误 , 请重试!");
            }
        });
        mRequestQueue.add(delTextTemplateRequest);
    }

}

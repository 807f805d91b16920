/*
 * Shows another user's profile page. onCreate looks up the views, reads the viewed user's id, name
 * and edit flag from the launching intent, then sends separate Volley GET requests for the profile
 * details, the comments received and the areas of expertise; each response listener fills and
 * shows its own block. From the page the viewer can hire the user by choosing one of their own
 * managed tasks in a bottom dialog, contact them by online chat or the phone dialer, open the
 * profile editor, or tap a comment to open its task. Login state is judged by which keys exist in
 * the "user" shared preferences. The single dialog field is shared by the publish prompt, the task
 * list and the chat-mode chooser, and an EventBus event carrying EVENT_BUS_TAG runs the loading
 * again so the page refreshes.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.zalmenia.buytime_android.adapter.PersonalExpertiseAdapter;
import com.zalmenia.buytime_android.adapter.SelectChatModeAdapter;
import com.zalmenia.buytime_android.adapter.SelectOngoingTaskAdapter;
import com.zalmenia.buytime_android.adapter.UserAssessAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.PersonalExpertiseModel;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.model.UserAssessModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.ImageHttp;
import com.zalmenia.buytime_android.utils.Utils;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the item click listener for the comment list, so the onItemClick at the end
 * of the class handles comment taps.
 */
public class PersonHomePageFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener{
    /**
     * onEvent compares incoming events against this tag, and an EventBean posted with it makes
     * this page reload its data.
     */
    public static final String EVENT_BUS_TAG = "PersonHomePage";
    private static final String TAG = "PersonHomePageFragmentActivity";
    private AppContext mAppContext;
    private ImageView mPersonHomeUserIcon;
    private TextView mHireHime;
    private TextView mContactHim;
    private TextView mRealName;
    private TextView mHonourName;
    private TextView mVolume;
    private TextView mGoodRate;
    private TextView mAvgPoints;
    private TextView tvPersonalIntegral;
    /**
     * Id of the logged-in viewer, read from preferences; it is an empty string when absent.
     * setPersonHomeData compares it with mRecommendUserId to hide the hire and contact block on
     * the viewer's own page.
     */
    private String mUserId;
    /**
     * Set by setPersonHomeData from the profile response and later put into the dialer's tel: URI.
     */
    private String mPhoneNumber;
    /**
     * Id of the user whose page is shown, taken from the intent extra "userId". The profile,
     * comment, expertise, hire and share URLs are built from it.
     */
    private String mRecommendUserId;
    private TextView mPersonHomeUserInfo;
    private ListView mUserAssessListView;
    private LinearLayout mUserAssessBlock;
    private LinearLayout mHireConstantBlock;
    private LinearLayout llExpertiseBlock;
    private GridView gvPersonalExpertise;
    private RequestQueue mRequestQueue;
    private String mCurrentProgress;
    private Button btnPersonHomeEditor;
    private TextView tvIsNetWorking;
    /**
     * Task id chosen in the ongoing-task dialog. It is not cleared when the dialog reopens, so an
     * earlier selection still allows hiring.
     */
    private String mTaskId;
    /**
     * Shared by goPublishTaskDialog, showOngoingTaskListDialog and SelectChatMode. SelectChatMode
     * replaces it on every call, while the other two assign it only when it is null.
     */
    private AlertDialog dialog;
    /**
     * Constructed together with the activity on the main thread, so runnables posted to it run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Builder cached by SelectChatMode; each create() call on it yields a new dialog.
     */
    private AlertDialog.Builder dialogBuider;
    private ScrollView slDataBlock;
    private SharedPreferences mPreferences;
    /**
     * Expertise list from the last expertise response that parsed fully. The editor button passes
     * on only the first entry's name.
     */
    private List<PersonalExpertiseModel> mExpertiseModels;
    /**
     * Viewed user's name from the intent extras; commuicateHim uses it in the chat title.
     */
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_home_page_layout);
        // 初始化全局变量
         mAppContext = (AppContext) getApplicationContext();
         // The application-wide request queue; every request in this activity goes into it.
         mRequestQueue = mAppContext.getRequestQueue();
        // 事件总线注册
        EventBus.getDefault().register(this);
        // 初始化公共方法
        appCommonedBack();

        // initView must run before initDatas, which sets visibility and listeners on the views
        // looked up here.
        initView();
        // initDatas sets mRecommendUserId, which initPersonalExpertise then puts into its URL, so
        // the order of these two calls matters.
        initDatas();
        // 初始化个人专长
        initPersonalExpertise();

    }

    private void initDatas() {
        // Reads the stored login. mUserId is an empty string when nobody is logged in.
        mPreferences = mAppContext.getSharedPreferences("user");
        mUserId = mPreferences.getString("userId", "");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mRecommendUserId = bundle.getString("userId");
            mUserName = bundle.getString("userName");
            // getInt returns 0 when the key is absent, so the edit button shows only when the
            // caller passes exactly 1.
            int isEdit = bundle.getInt("isEdit");
            // 根据isEdit决定是否显示编辑按钮
            if (isEdit == 1) {
                btnPersonHomeEditor.setVisibility(View.VISIBLE);
            } else {
                btnPersonHomeEditor.setVisibility(View.GONE);
            }

            // When there is no connection the profile request is deferred: the message view
            // becomes a retry control that sends the same request on each tap.
            if (mAppContext.isNetWorkConnected())
            {
                showPersonHomeData(mRecommendUserId);
            } else {
                tvIsNetWorking.setText("网络不给力，请检查网络后点击重新加载");
                tvIsNetWorking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 监听点击加载数据
                        showPersonHomeData(mRecommendUserId);
                    }
                });
            }
            // Comments are requested whatever the connectivity. Their error listener only logs, so
            // a failed request leaves the comment block's visibility as the layout set it.
            showUserAssess(mRecommendUserId);
        }
    }

    /**
     * Each of the three action views gets its own PersonHomeClickListener instance, which
     * dispatches on the view id.
     */
    private void initView() {
        mHireHime = (TextView) findViewById(R.id.tvPersonHomeHireHim);
        mContactHim = (TextView) findViewById(R.id.tvPersonHomeContactHim);
        mPersonHomeUserIcon = (ImageView) findViewById(R.id.ivPersonHomeUserIcon);
        gvPersonalExpertise = (GridView) findViewById(R.id.gvPersonalExpertise);
        mRealName = (TextView) findViewById(R.id.tvRealName);
        mHonourName = (TextView) findViewById(R.id.tvLevelName);
        mVolume = (TextView) findViewById(R.id.tvVolume);
        mGoodRate = (TextView) findViewById(R.id.tvFavourable);
        mAvgPoints = (TextView) findViewById(R.id.tvComposite);
        tvPersonalIntegral = (TextView) findViewById(R.id.tvPersonalIntegral);
        mPersonHomeUserInfo = (TextView) findViewById(R.id.tvPersonHomeUserInfo);
        mUserAssessListView = (ListView) findViewById(R.id.lvPersonHomeUserAssess);
        mUserAssessBlock = (LinearLayout) findViewById(R.id.llUserAssessBlock);
        btnPersonHomeEditor = (Button) findViewById(R.id.btnPersonHomeEditor);
        slDataBlock = (ScrollView) findViewById(R.id.slDataBlock);
        mHireConstantBlock = (LinearLayout) findViewById(R.id.llHireConstantBlock);
        llExpertiseBlock = (LinearLayout) findViewById(R.id.llExpertiseBlock);
        tvIsNetWorking = (TextView) findViewById(R.id.tvIsNetWorking);
        // Tapping a comment row opens the task it refers to, through this activity's onItemClick.
        mUserAssessListView.setOnItemClickListener(this);

        // 设置按钮点击监听
        mHireHime.setOnClickListener(new PersonHomeClickListener());
        mContactHim.setOnClickListener(new PersonHomeClickListener());
        btnPersonHomeEditor.setOnClickListener(new PersonHomeClickListener());
    }

    /**
     * 点击按钮显示正在进行中的任务
     */
    private void showSelectOngoingTask() {
        showProgressDialog("正在加载...");
        // The query uses the logged-in viewer's id, not the viewed user's. The tasks listed are
        // the viewer's own, and one of them is offered to the viewed user in hireHimHandle.
        String userId = mPreferences.getString("userId", "");
        String url = "http://service.example/api/User/queryManagedTask/token/YOUR_API_TOKEN/userId/" + userId;
         // 请求数据
        JsonObjectRequest onGoingTaskRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            hidProgressDialog();
                            // When CommonHttp.isDataValid rejects the response, nothing happens
                            // beyond hiding the progress dialog.
                            if (CommonHttp.isDataValid(response)) {
                                // 取出result的值，并且进行解析
                                JSONArray jsonArray = response.getJSONArray("result");
                                // If any element fails to parse, control jumps to the catch below,
                                // so neither dialog appears.
                                List<TaskInfoModel> taskInfoModels = paserOngoingTaskJsonBean(jsonArray);
                                // 判断任务列表是否为空
                                if (!taskInfoModels.isEmpty()) {
                                    // 弹出对话框显示正在进行中的任务
                                    showOngoingTaskListDialog(taskInfoModels);
                                } else {
                                    // 提示去发布任务
                                    goPublishTaskDialog();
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
                showToast("网络错误 ， 请重试！");
            }
        });
        // 向请求队列中添加请求
        mRequestQueue.add(onGoingTaskRequest);
    }

    /**
     * 解析正在进行中的任务JSON
     */
    private List<TaskInfoModel> paserOngoingTaskJsonBean(JSONArray jsonArray) throws Exception {
        // Copies each element's id, task_title and current_progress into a TaskInfoModel, keeping
        // array order. An empty array gives an empty list, which the caller treats as having no
        // tasks.
        int size = jsonArray.length();
        List<TaskInfoModel> infoModels = new ArrayList<TaskInfoModel>();
        for (int i = 0; i < size; i++) {
            JSONObject job = jsonArray.getJSONObject(i);
            TaskInfoModel infoModel = new TaskInfoModel();
            infoModel.setId(job.getString("id"));
            infoModel.setTaskTitle(job.getString("task_title"));
            infoModel.setCurrentProgress(job.getString("current_progress"));
            infoModels.add(infoModel);
        }
        return  infoModels;
    }

    /**
     * 提示用户去发布任务的对话框
     */
    private void goPublishTaskDialog() {
        // The positive button, labelled cancel, only dismisses. The negative button opens task
        // type selection.
        Builder builder = new Builder(this);
        builder.setTitle( "提示!");
        builder.setMessage("您还未发布任务 , 是否马上去发布 ?");
        builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("去发布",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNewActivity(SelectTaskTypeFragmentActivity.class);
            }
        });
        // The shared field receives a dialog only while it is null. The dialog on screen is the
        // separate one that builder.show() creates.
        if (dialog == null) {
            dialog = builder.create();
        }
        builder.show();
    }

    /**
     * 显示任务列表的对话框
     */
    private void showOngoingTaskListDialog(List<TaskInfoModel> taskInfoModels) {
        Builder builder = new Builder(this);
        View ongoingTaskListDialogView = LayoutInflater.from(this).inflate(R.layout.ongoing_task_list_dialog, null);
        Button btnPublishNewTask = (Button) ongoingTaskListDialogView.findViewById(R.id.btnPublishNewTask);
        Button btnCancle = (Button) ongoingTaskListDialogView.findViewById(R.id.btnCancle);
        Button btnHireHim = (Button) ongoingTaskListDialogView.findViewById(R.id.btnHireHim);
        ListView lvOngoingTask = (ListView) ongoingTaskListDialogView.findViewById(R.id.lvOngoingTask);
        // 设置对话框正在的任务的列表适配器
        lvOngoingTask.setAdapter(new SelectOngoingTaskAdapter(this, taskInfoModels));
        // If another method has already stored a dialog in the shared field, that dialog is reused
        // here and receives this content.
        if (dialog == null) {
            dialog = builder.create();
        }
        // 设置对话框宽度铺满并在底部显示
        dialog.show();
        // The window attributes are changed after show(), so they apply to the window already
        // displayed: full width, anchored at the bottom, with a fixed height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = 1000;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        // The custom view is set after show() because the alert installs its own layout when first
        // shown, which would replace content set earlier.
        dialog.setContentView(ongoingTaskListDialogView);

        //设置对话框上按钮的监听
        btnPublishNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到选择任务
                openNewActivity(SelectTaskTypeFragmentActivity.class);
            }
        });

        // 列表的item监听
        lvOngoingTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only records the task id. The request is sent when the hire button
                // is pressed.
                TaskInfoModel infoModel = (TaskInfoModel) parent.getItemAtPosition(position);
                mTaskId = infoModel.getId();
            }
        });
        // 取消对话框
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除对话框
                dialog.dismiss();
            }
        });

        // 点击雇佣监听
        btnHireHim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap for which Utils.isFastClick() returns true is ignored.
                if (Utils.isFastClick()) {
                    return;
                }
                // Needs a task chosen by a row tap. The dialog closes as soon as the request is
                // queued, without waiting for the response.
                if (mTaskId != null && !mTaskId.equals("")) {
                    // 雇佣他
                    hireHimHandle(mTaskId);
                    dialog.dismiss();
                } else {
                    showToast("请选择一个任务再进行雇佣");
                }
            }
        });
    }

    /**
     * 雇佣他的处理事件
     */
    public void hireHimHandle(String taskId) {
        // 请求雇佣接口
        String url = "http://service.example/api/" +
                "Task/personalPublisherHireReceiver/token/YOUR_API_TOKEN/receiverId/" +
                mRecommendUserId + "/taskId/" + taskId;
        // 日志中不输出token
        Log.i(TAG, "个人主页发送雇佣url=======" + url.substring(url.indexOf("/receiverId/")));
        showProgressDialog("正在处理中...");
        // Offers the chosen task of the viewer to the viewed user (receiverId). The outcome is
        // reported only by a toast, and the page is not reloaded.
        JsonObjectRequest hireHimRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject hireHimJson) {
                        Log.i(TAG, "个人主页发送雇佣返回的数据=======" + hireHimJson.toString());
                        hidProgressDialog();
                        try {
                            // An invalid response, an exception during the check and a network
                            // error all end in the same failure toast.
                            if (CommonHttp.isDataValid(hireHimJson)) {
                                showToast("雇佣成功!");
                            } else {
                                showToast("雇佣失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("雇佣失败!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                hidProgressDialog();
                showToast("雇佣失败!");
            }
        });
        // 添加标签
        mRequestQueue.add(hireHimRequest).addMarker("hireHim");
    }

    /**
     * 显示个人主页用户数据
     */
    private void showPersonHomeData(String userId) {
        showProgressDialog(getString(R.string.system_loading));
        // 发送请求
        String requestUrl = "http://service.example/api/User/personalHomePageAndroid/token/"
                + "YOUR_API_TOKEN" + "/userId/" + userId;

        // 读取个人主页的JsonObject
        JsonObjectRequest personHomeRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject personHomeJson) {
                        try {
                            hidProgressDialog();
                            // The data scroll view becomes visible only on a valid response, so a
                            // failed load leaves it in the state the layout gives it.
                            if (CommonHttp.isDataValid(personHomeJson)) {
                                // 设置scroll_view可见
                                slDataBlock.setVisibility(View.VISIBLE);
                                // Expects result.personalInfo. A missing key throws JSONException,
                                // which the catch below logs, leaving the views untouched.
                                JSONObject resultDataJson = personHomeJson.getJSONObject("result");
                                JSONObject personInfoJson = resultDataJson.getJSONObject("personalInfo");
                                // 设置显示个人主页的控件内容
                                setPersonHomeData(personInfoJson);
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidProgressDialog();
                showToast(getString(R.string.net_work_error));
            }
        });
        mRequestQueue.add(personHomeRequest);
    }

    /**
     * 用户评论信息
     */
    private void showUserAssess(String userId) {
        // Unlike the profile request, this one shows no progress dialog, so it runs without
        // blocking the page.
        String userAssessUrl = "http://service.example/api/User/getCommentList/token/YOUR_API_TOKEN/userId/" + userId;
        JsonObjectRequest userAssessRequest = new JsonObjectRequest(Request.Method.GET, userAssessUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userAssessJson) {
                        try {
                            // 判断Json数据是否有效
                            if (CommonHttp.isDataValid(userAssessJson)) {
                                JSONArray jsonArrayResult = userAssessJson.getJSONArray("result");
                                List<UserAssessModel> assessModels = paserJsonFromBean(jsonArrayResult);
                                // An empty comment list hides the whole block rather than showing
                                // an empty list.
                                if (assessModels.size() > 0) {
                                    mUserAssessBlock.setVisibility(View.VISIBLE);
                                    // 设置适配器
                                    mUserAssessListView.setAdapter(new UserAssessAdapter(PersonHomePageFragmentActivity.this, assessModels));
                                } else {
                                    mUserAssessBlock.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 打印log
                Log.i(TAG, "用户评论Log" + volleyError.getMessage());
            }
        });
        mRequestQueue.add(userAssessRequest);
    }

    /**
     * 设置显示个人主页的控件内容
     */
    private void setPersonHomeData(JSONObject personInfoJson) throws JSONException {
        // 设置用户姓名为标题栏
        String userName;
        // Falls back to user_name when real_name is empty. For example, real_name "" and user_name
        // "u1" give the title "u1的主页".
        if (personInfoJson.getString("real_name").equals("")) {
            userName = personInfoJson.getString("user_name");
        } else {
            userName = personInfoJson.getString("real_name");
        }
        mRealName.setText(userName);
        setTitleAndRightShare(userName + "的主页", true);

        String personProfile = personInfoJson.getString("profile");
        // The icon URL and the profile text are also passed to showShareDialog as the shared
        // picture and description.
        String picUrl = personInfoJson.getString("icon");

        // 分享平台显示的配置内容
        showShareDialog("http://service.example/api/User/personalHomePage/userId/" + mRecommendUserId,
                picUrl, userName + "的主页", personProfile);
        // Stored for the "拨打电话" option in SelectChatMode.
        mPhoneNumber = personInfoJson.getString("phone");
        mHonourName.setText(personInfoJson.getString("honour_name"));
        mVolume.setText(personInfoJson.getString("volume"));
        mGoodRate.setText(personInfoJson.getString("goodRate"));
        mAvgPoints.setText(personInfoJson.getString("avgPoints"));
        // points is read with getInt, so a non-numeric value throws here and skips the remaining
        // steps, including the avatar and the hire block visibility.
        tvPersonalIntegral.setText(Html.fromHtml("积分 : <font color='#E06B26'>" + personInfoJson.getInt("points") + "</font>"));
        // 显示用户头像
        ImageHttp.displayTaskListImageView( personInfoJson.getString("icon"), mPersonHomeUserIcon);
        // An empty profile is shown as a red hint rather than as text, so getText() stays empty
        // and the editor button passes an empty profile.
        if (personProfile.equals("")) {
            personProfile = "<font color='red'>没有更多的详细信息!</font>";
            mPersonHomeUserInfo.setHint(Html.fromHtml(personProfile));
        } else {
            mPersonHomeUserInfo.setText(personProfile);
        }
        // The hire and contact block shows only when both userName and userPassWord are stored,
        // which this page takes to mean the viewer is logged in.
        if (mPreferences.contains("userName") && mPreferences.contains("userPassWord")) {
            mHireConstantBlock.setVisibility(View.VISIBLE);
        } else {
            mHireConstantBlock.setVisibility(View.GONE);
        }

        // This check runs last so that on the viewer's own page the block stays hidden even when
        // logged in.
        if (mRecommendUserId.equals(mUserId)) {
            mHireConstantBlock.setVisibility(View.GONE);
        }
    }

    /**
     * 解析用户评论的内容
     */
    private List<UserAssessModel> paserJsonFromBean(JSONArray jsonArray) throws Exception {
        // Each element must carry icon, content, comment_people, comment_time, points and task_id.
        // A missing key throws, and the caller's catch leaves the comment block as it was.
        List<UserAssessModel> assessModels = new ArrayList<UserAssessModel>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
             UserAssessModel assessModel = new UserAssessModel();
            JSONObject job = jsonArray.getJSONObject(i);
            assessModel.setUserIcon(job.getString("icon"));
            assessModel.setContent(job.getString("content"));
            assessModel.setUserName(job.getString("comment_people"));
            assessModel.setAssessTime(job.getString("comment_time"));
            assessModel.setPoints(job.getString("points"));
            assessModel.setTaskId(job.getString("task_id"));
            assessModels.add(assessModel);
        }
        return assessModels;
    }

    /**
     * 按钮监听器
     */
    private class PersonHomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnPersonHomeEditor:
                    try {
                        Bundle bundle = new Bundle();
                        // Passes the displayed profile text and only the first expertise name, or
                        // an empty string while no expertise has loaded.
                        bundle.putString("profile", mPersonHomeUserInfo.getText().toString());
                        if (mExpertiseModels != null && !mExpertiseModels.isEmpty()) {
                            bundle.putString("expertise", mExpertiseModels.get(0).getName());
                        } else {
                            bundle.putString("expertise", "");
                        }
                        openNewActivity(PersonHomeEditFragmentActivity.class, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tvPersonHomeHireHim:
                    // 先判断用户是否登录
                    if (mPreferences.contains("userId") && mPreferences.contains("userName")) {
                        showSelectOngoingTask();
                    } else {
                        showToast("请登录,登录之后才能雇佣他哦!");
                    }
                    break;
                case R.id.tvPersonHomeContactHim:
                    // 与他联系
                    // 1.在线聊天 2.拨打电话
                    SelectChatMode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EventBus calls this for every EventBean posted while the activity is registered. Only the
     * EVENT_BUS_TAG tag reloads the profile, comments and expertise, and the reload reads the same
     * intent extras again.
     */
    public void onEvent(EventBean eventBean) {
        if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
            // 刷新数据
            initDatas();
            // 刷新专长
            initPersonalExpertise();
        }
    }
    //注销事件订阅者
    @Override
    protected void onDestroy() {
        //取消请求队列
        mRequestQueue.cancelAll(this);
        // Unregistering stops EventBus from holding on to the destroyed activity and calling
        // onEvent on it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 选择与他聊天的方式:
     * 1.在线聊天
     * 2.拨打电话
     */
    private void SelectChatMode() {
        // The click handler's switch relies on these positions: 0 is chat, 1 is phone.
        List<String> chatModes = new ArrayList<String>();
        chatModes.add("在线聊天");
        chatModes.add("拨打电话");

        View chatModelView = LayoutInflater.from(this).inflate(R.layout.select_chat_mode_layout, null);
        if (dialogBuider == null) {
            dialogBuider = new Builder(this);
        }
        ListView chatModeListView = (ListView) chatModelView.findViewById(R.id.lvChatModeList);
        chatModeListView.setAdapter(new SelectChatModeAdapter(this, chatModes));
        chatModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // 在线聊天
                        commuicateHim();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case 1:
                        // 拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + mPhoneNumber);
                        intent.setData(data);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // A new dialog is built on each call and stored in the shared field, replacing whatever
        // dialog was there before.
        dialog = dialogBuider.create();
        dialog.show();
        // Set after show() for the same reason as in showOngoingTaskListDialog: the alert's own
        // layout is installed when it is first shown.
        dialog.setContentView(chatModelView);
    }
    /**
     * 与他在线聊天,未登录时提示登录
     */
    private void commuicateHim() {
        // Uses the same key-presence login check as the hire action.
        if (mPreferences.contains("userId") &&  mPreferences.contains("userName")) {
            // The chat start is posted rather than run directly, so it executes after this click,
            // including the chooser's dismissal, has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String mTitle = "与" + mUserName + "对话中";
                    RongIM.getInstance().startPrivateChat(
                            PersonHomePageFragmentActivity.this, mRecommendUserId, mTitle);
                }
            });
        } else {
            Builder builder = new Builder(this);
            builder.setTitle("提示!");
            builder.setMessage("哎呀! 您还没有登录,还不能与此用户聊天!");
            // The negative button opens the login screen; the positive button only dismisses.
            builder.setNegativeButton("登录",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openNewActivity(LoginAndRegisterFragmentActivity.class);
                }
            });
            builder.setPositiveButton("不登录",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
    }

    /***
     * 个人主页展示个人专长
     */
    private void initPersonalExpertise()
    {
        // Requests the viewed user's expertise. On a network error the block is hidden, while a
        // parse failure falls into the empty catch and leaves the block unchanged.
        String url = "http://service.example/api/User/getUserAreasOfExpertise/token/" +
                "YOUR_API_TOKEN" + "/userId/" + mRecommendUserId;
        JsonObjectRequest mPersonalExpertise = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (CommonHttp.isDataValid(jsonObject))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // mExpertiseModels is replaced only once the whole array has parsed, so a
                        // failed parse keeps the previous list.
                        mExpertiseModels = paserJsonPersonalExpertiseBean(jsonArray);
                        if (!mExpertiseModels.isEmpty()){
                            // 显示布局
                            llExpertiseBlock.setVisibility(View.VISIBLE);
                            // 设置Gridview的适配器
                            gvPersonalExpertise.setAdapter(new PersonalExpertiseAdapter(PersonHomePageFragmentActivity.this, mExpertiseModels));
                        } else {
                            // 设置隐藏布局
                            llExpertiseBlock.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                llExpertiseBlock.setVisibility(View.GONE);
            }
        });
        mRequestQueue.add(mPersonalExpertise);
    }

    /**
     * 解析个人专长的JSON
     */
    private List<PersonalExpertiseModel> paserJsonPersonalExpertiseBean(JSONArray jsonArray) throws Exception {
        // Maps each element's id and type_name into a PersonalExpertiseModel, keeping array order.
        List<PersonalExpertiseModel> models = new ArrayList<PersonalExpertiseModel>();
        int jsonArraySize = jsonArray.length();
        for (int i = 0; i < jsonArraySize; i++) {
            PersonalExpertiseModel model = new PersonalExpertiseModel();
            JSONObject job = jsonArray.getJSONObject(i);
            model.setId(job.getString("id"));
            model.setName(job.getString("type_name"));
            models.add(model);
        }
        return models;
    }

    /**
     * 用户评论列表的Item的监听事件,用于跳转到任务部分
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the task the comment was written on, passing the comment's task_id under the key
        // "taskId".
        UserAssessModel userAssessModel = (UserAssessModel) parent.getItemAtPosition(position);
        // 跳转到任务详情
        Bundle bundle = new Bundle();
        bundle.putString("taskId", userAssessModel.getTaskId());
        openNewActivity(TaskDetailFragmentActivity.class, bundle);
    }
}

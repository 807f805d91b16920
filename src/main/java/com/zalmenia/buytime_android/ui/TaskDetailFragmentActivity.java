/*
 * Loads one task's details from the server using the task id in the launching intent, then shows
 * or hides each action based on the viewer's role. The viewer is either the task's creator or
 * someone else, and the stored "user" preference userId decides which. Control runs from onCreate
 * through initView, initDatas and getTaskDetailData. That response fills mTaskDetailModel and
 * drives setTaskProgressData, setTaskDetailPageData, showBIDPeopleList and the isShow helpers.
 * Each action button sends a GET request built from SERVER_URL, TOKEN and ids; on success it posts
 * an EventBean tagged EVENT_BUS_TAG, and onEvent answers by reloading the page. Most click paths
 * read mTaskDetailModel without a null check, so they rely on the detail response having arrived
 * first.
 */
package com.zalmenia.buytime_android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.adapter.BIDPeopleListAdapter;
import com.zalmenia.buytime_android.adapter.SelectChatModeAdapter;
import com.zalmenia.buytime_android.model.BIDPeopleModel;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TaskDetailModel;
import com.zalmenia.buytime_android.model.TaskInfoDetail;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.StringUtils;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;
import com.zalmenia.buytime_android.widget.TaskProgressWidget;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdapterView.OnItemClickListener so rows of the bid list can route to this activity;
 * that listener is attached only when the viewer created the task.
 */
public class TaskDetailFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = TaskDetailFragmentActivity.class.getSimpleName();
    /**
     * Implicit intent action used by mangedTaskDespoist to open the payment list, so it only
     * resolves if some activity declares this action in its intent filter.
     */
    private static final String PAY_LIST_ACTION = "com.zalmenia.buytime_android.intent.PAY_LIST_PAGE";
	public static final String TASK_DETAIL_UPDATE_ACTION = "com.zalmenia.buytime_android.intent.TASK_DETAIL_UPDATE";
    /**
     * Prefix for every request; each endpoint appends REST-style path segments such as
     * "Task/taskDetail/taskId/<id>/token/<token>".
     */
    private static final String SERVER_URL = "http://tasks.example/api/";
    /**
     * Sent as a path segment in every request URL; getTaskDetailData masks it with "****" before
     * logging its URL.
     */
    private static final String TOKEN = "YOUR_API_TOKEN";
	private RelativeLayout mTaskDitailBlock;//
	private TextView mTaskTitle,tvTaskDtailTypeName,tvCreateTime,tvCreateUser;
	private TextView mTaskContent;//
	private TextView mTaskDetailEdit, mTaskDetailAcceptTask, mCommunicateWithHim,tvManagedPrice;
	private TextView mTaskBountyPrice,tvTaskDetailManagedPrice,mProductSecurityDeposit,mProductOfPrice;
	private Button btnAcceptanceTask,btnAcceptEmployer,btnSubmitAcceptance,btnCommentTask,btnSubmitRefund,btnBackManagedDeposit,btnAgreeBackManagedDeposit,
            btnManagedDespoistPrice;
    private TextView tvTaskArea,tvVoiceDuration;
	private LinearLayout mTaskProgressLinearLayout;
	private LinearLayout llEmployerBottomMenuBlock,llTaskDetailCommuicateHimBlock,llWitkeyBottomMenuBlock;
    private  LinearLayout llOtherQuotedPricePerson,llTaskVoice;
	private RelativeLayout rlBottomMenuBlock,rlPlayAndStopVoice;
	private RequestQueue mRequestQueue;
	private TaskDetailModel mTaskDetailModel;
    /**
     * mCurrentTaskProgress is copied from the detail response. mTaskStatus is set in
     * setTaskDetailPageData and is also forced to 3 when the refund endpoint answers code 260.
     */
    private int mCurrentTaskProgress, mTaskStatus;
	private ListView mQuotedPriceList;
	private SharedPreferences mPreferences;
	private AppContext mAppContext;
	/**
	 * mTaskId comes from the "taskId" intent extra and stays null if the intent carries no extras;
	 * it is appended to most request URLs.
	 */
	private String mTaskId,mAcceptUserId,mTaskName, mCreateUserId;
	/**
	 * Holds the task's pre_price so goToAcceptTaskPage can pass it on as "taskSecurityDeposit".
	 */
	private double mTaskSecurityDeposit;
    /**
     * Compared against the server's is_selected value: 1 shows the accept-employment button, 2 or
     * more lets the accepted user submit for acceptance, and 3 shows the creator's acceptance
     * button.
     */
    private final static int IS_SELECTED_1 = 1;
    private final static int IS_SELECTED_2 = 2;
    private final static int IS_SELECTED_3 = 3;
    /**
     * Task status thresholds: at 2 or above the creator can no longer edit, and at 4 the comment
     * button appears while the bounty-withdrawal button is hidden.
     */
    private final static int TASK_STATUS_2 = 2;
    private final static int TASK_STATUS_4 = 4;
    private final static int IS_REFUND = 1;
    /**
     * Created lazily by SelectChatMode and then reused, so every chat-mode dialog comes from the
     * same builder.
     */
    android.app.AlertDialog.Builder dialogBuider ;
    /**
     * onEvent treats an EventBean with this tag as a request to reload details and bids; every
     * action handler posts it after success.
     */
    public final static String EVENT_BUS_TAG = "TaskDetail";
    /**
     * Created lazily on the playback worker thread and set back to null after release, both on
     * completion and in stopPlayRcorderAudio.
     */
    private MediaPlayer mPlayer;
    /**
     * Keeps the most recently shown chat-mode dialog so the item click handler can dismiss it.
     */
    AlertDialog dialog;
    /**
     * True means the next tap on the voice block starts playback; false means it stops.
     */
    private boolean isPlay = true;
    /**
     * Built during field initialisation on the thread that creates the activity, so runnables
     * posted to it run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because every findViewById there reads from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_page_layout);
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
        // Registering here pairs with the unregister in onDestroy; greenrobot EventBus finds the
        // public onEvent(EventBean) method by its name.
        EventBus.getDefault().register(this);
        appCommonedBack();
		setTitleAndRightShare("任务详情", true);
		initView();
		// Without a connection no detail request is sent, so mTaskDetailModel stays null and
		// mPreferences is never assigned.
		if (mAppContext.isNetWorkConnected()) {
			initDatas();
		}
        // Listeners are bound after initView because bindListener dereferences the view fields it
        // sets.
        bindListener();
	}

	/**
	 * The lint suppression covers the long run of cast findViewById calls.
	 */
	@SuppressLint("CutPasteId")
	private void initView() {
		mTaskTitle = (TextView)findViewById(R.id.tvTaskTitle);
		mTaskContent = (TextView)findViewById(R.id.tvTaskContent);
		mTaskDetailAcceptTask = (TextView)findViewById(R.id.tvTaskDetailAcceptTask);
		tvTaskDtailTypeName = (TextView)findViewById(R.id.tvTaskDtailTypeName);
		tvTaskArea = (TextView)findViewById(R.id.tvTaskArea);
		tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
		tvCreateUser = (TextView) findViewById(R.id.tvCreateUser);
		mProductSecurityDeposit = (TextView)findViewById(R.id.tvProductSecurityDeposit);
		mTaskBountyPrice = (TextView)findViewById(R.id.tvTaskBountyPrice);
		mProductOfPrice = (TextView)findViewById(R.id.tvProductOfPrice);
		tvTaskDetailManagedPrice = (TextView)findViewById(R.id.tvTaskDetailManagedPrice);
		tvVoiceDuration = (TextView) findViewById(R.id.tvVoiceDuration);
		rlBottomMenuBlock = (RelativeLayout)findViewById(R.id.rlBottomMenuBlock);
		rlPlayAndStopVoice = (RelativeLayout) findViewById(R.id.rlPlayAndStopVoice);
		llEmployerBottomMenuBlock = (LinearLayout)findViewById(R.id.llEmployerBottomMenuBlock);
        llWitkeyBottomMenuBlock = (LinearLayout)findViewById(R.id.llWitkeyBottomMenuBlock);
		llTaskDetailCommuicateHimBlock = (LinearLayout)findViewById(R.id.llTaskDetailCommuicateHimBlock);
        llTaskVoice = (LinearLayout)findViewById(R.id.llTaskVoice);
		btnAcceptanceTask = (Button)findViewById(R.id.btnAcceptanceTask);
		btnCommentTask = (Button)findViewById(R.id.btnCommentTask);
		btnBackManagedDeposit = (Button) findViewById(R.id.btnBackManagedDeposit);
		btnAcceptEmployer = (Button)findViewById(R.id.btnAcceptEmployer);
		btnSubmitAcceptance = (Button)findViewById(R.id.btnSubmitAcceptance);
		btnManagedDespoistPrice = (Button) findViewById(R.id.btnManagedDespoistPrice);
		btnSubmitRefund = (Button)findViewById(R.id.btnSubmitRefund);
		btnAgreeBackManagedDeposit = (Button)findViewById(R.id.btnAgreeBackManagedDeposit);
		tvManagedPrice = (TextView)findViewById(R.id.tvManagedPrice);
		mTaskDitailBlock = (RelativeLayout)findViewById(R.id.rlDataBlock);
		mQuotedPriceList = (ListView)findViewById(R.id.lvQuotedPriceList);
		mTaskDetailEdit = (TextView)findViewById(R.id.tvTaskEdit);
		mTaskProgressLinearLayout = (LinearLayout)findViewById(R.id.llTaskProgress);
		mCommunicateWithHim = (TextView)findViewById(R.id.tvTaskDetailCommuicateHim);
        llOtherQuotedPricePerson = (LinearLayout)findViewById(R.id.llOtherQuotedPricePerson);
	}

	/**
	 * Called from onCreate and again from onEvent, so each call re-reads the extras and sends a
	 * fresh detail request.
	 */
	private void initDatas() {
		// mPreferences is assigned only here, and the response callbacks and click handlers that
		// read it all run after this point.
		mPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		Intent _Intent = getIntent();
		if (_Intent != null) {
			Bundle _Bundle = _Intent.getExtras();
			if (_Bundle != null) {
				mTaskId = _Bundle.getString("taskId");
				getTaskDetailData(mTaskId);
			}
		}
	}

    /**
     * Several views share TaskInfoPageClick, which dispatches on the view id. The rest get their
     * own anonymous listener, each showing a confirmation before sending a request.
     */
    private void bindListener() {

        mTaskDetailEdit.setOnClickListener(new TaskInfoPageClick());
        llTaskDetailCommuicateHimBlock.setOnClickListener(new TaskInfoPageClick());
        mTaskDetailAcceptTask.setOnClickListener(new TaskInfoPageClick());
        btnAcceptanceTask.setOnClickListener(new TaskInfoPageClick());
        btnCommentTask.setOnClickListener(new TaskInfoPageClick());
        tvTaskDetailManagedPrice.setOnClickListener(new TaskInfoPageClick());
        btnAcceptEmployer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastClick gates the tap so a rapid double tap does not open two
                // confirmation dialogs.
                if (!Utils.isFastClick()) {
                    ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "是否接受此任务的雇佣邀请 ？", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                        @Override
                        public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                            // The userId is read when OK is pressed rather than when the page
                            // loads, so it reflects the current login; it is an empty string if
                            // none is stored.
                            String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
                            AcceptEmployerHandle(userId, mTaskId);
                        }
                    });
                }
            }
        });
        btnSubmitAcceptance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "是否提交任务验收 ?", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                        @Override
                        public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                            String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
                            submitAcceptanceTask(mTaskId, userId);
                        }
                    });
                }
            }
        });
        // The model fields are read before the fast-click check, so this handler needs the detail
        // response to have filled mTaskDetailModel.
        btnManagedDespoistPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
                String taskCode = mTaskDetailModel.getTaskCode();
                String preprice = String.valueOf(mTaskDetailModel.getPrePrice());
                String taskTitle = mTaskDetailModel.getTaskTitle();
                String currentProgress = String.valueOf(mCurrentTaskProgress);
                if (!Utils.isFastClick()) {
                    mangedTaskDespoist(userId, currentProgress, taskCode, taskTitle, preprice);
                }
            }
        });
        // No fast-click guard here; the confirmation dialog is the only step before
        // cancelDepositHandle sends the refund request.
        btnSubmitRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "您是否确定要退款 ?", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                    @Override
                    public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                        cancelDepositHandle(mTaskId);
                    }
                });
            }
        });
        // This goes straight to backManagedDepositHandle; backManagedDeposit's stricter status
        // branches are reached only when the server answers code 260.
        btnBackManagedDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "您确认撤销任务赏金吗 ? 确定后任务赏金会返还到您的钱包中 。", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                    @Override
                    public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                        backManagedDepositHandle();
                    }
                });

            }
        });
        btnAgreeBackManagedDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    AgreeBackManagedDepositDialog();
                }
            }
        });
		// Toggles between playing and stopping the task's voice note, and the icon and isPlay flip
		// at once rather than waiting for playback to begin.
		rlPlayAndStopVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // This wait text is cleared only by playRecorderAudio once prepare() returns.
                tvVoiceDuration.setText("请稍等...");
                if (isPlay) {
					String audioPath = mTaskDetailModel.getVoicePath();
					playRecorderAudio(audioPath);
					rlPlayAndStopVoice.setBackgroundResource(R.drawable.release_voice_stop);
					isPlay = false;
				} else {
                    stopPlayRcorderAudio();
                    rlPlayAndStopVoice.setBackgroundResource(R.drawable.play_voice);
                    isPlay  = true;
                }
			}
		});
    }

	// 获得任务详情数据
	private void getTaskDetailData(String _TaskId) {
        // The progress dialog is hidden first in both the success and the error listener, so a
        // parse failure does not leave it on screen.
        showProgressDialog(getString(R.string.system_loading));
		// With no stored login the userId segment ends up empty, giving a URL that ends in
		// "/userId/".
		String taskDetailUrl = SERVER_URL + "Task/taskDetail/taskId/" + _TaskId + "/token/" + TOKEN + "/userId/" + mAppContext.getSharedPreferences("user").getString("userId", "");
		Log.i(TAG, "任务详情请求URL======" + taskDetailUrl.replace(TOKEN, "****"));
		JsonObjectRequest _JsonObjectRequest 	= new JsonObjectRequest(Request.Method.GET,taskDetailUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
                            // Hiding happens before any parsing, because a JSONException later
                            // jumps to the catch block, which only prints the stack trace.
                            hidProgressDialog();
							Log.i(TAG, "任务详情数据volley======" + response.toString());
							TaskDetailModel _DetailModel = new TaskDetailModel();
							List<String> _TaskProgressList = new ArrayList<String>();
							// The envelope is {"result": {"isReceived", "task_info",
							// "task_progress"}}; any missing key throws and leaves the page as it
							// was.
							JSONObject _TaskDetailJsonObject = response.getJSONObject("result");
							_DetailModel.setIsReceived(_TaskDetailJsonObject.getInt("isReceived"));
							JSONObject _TaskInfoJsonObject = _TaskDetailJsonObject.getJSONObject("task_info");
							setTaskDetailModel(_DetailModel, _TaskInfoJsonObject);
							JSONArray _TaskProgressInfo = _TaskDetailJsonObject.getJSONArray("task_progress");
							Log.i(TAG, "返回的进度========" + _TaskProgressInfo.length());
							// Progress names keep the array order, and setTaskProgressData relies
							// on that order to mark the first N steps as done.
							for (int i = 0; i < _TaskProgressInfo.length(); i++) {
                                _TaskProgressList.add(_TaskProgressInfo.getJSONObject(i).getString("progress_name"));
							}
							TaskInfoDetail result = new TaskInfoDetail(_DetailModel,
									_TaskProgressList);
							if (result != null) {
								mTaskDitailBlock.setVisibility(View.VISIBLE);
								mTaskDetailModel = result.getTaskDetailModel();
								List<String> _TaskProgress = result.getTaskProgress();
								// These fields are cached before the UI helpers run, because
								// isShowAcceptEmploerAndAcceptance reads mTaskStatus and the role
								// check reads mCreateUserId.
								mCurrentTaskProgress = mTaskDetailModel.getCurrentProgress();
								mCreateUserId = mTaskDetailModel.getCreateUserId();
								if (_TaskProgress != null) {
                                    setTaskProgressData(_TaskProgress, mCurrentTaskProgress);
								}
								if (mTaskDetailModel != null) {
                                    Log.i(TAG, mTaskDetailModel.getCreateTime());
                                    // setTaskDetailPageData sets mTaskStatus, and it must run
                                    // before the non-creator branch below calls
                                    // isShowAcceptEmploerAndAcceptance.
                                    setTaskDetailPageData(mTaskDetailModel);
								}
                                showBIDPeopleList(mTaskId);
								// Role check: the task's create_user_id is compared with the
								// stored userId. A viewer who is not logged in compares against ""
								// and so falls into the non-creator branch.
								if(mCreateUserId.equals(mPreferences.getString("userId", ""))) {
									// Only the creator gets row clicks on the bid list, which open
									// BIDDetailFragmentActivity for the chosen bidder.
									mQuotedPriceList.setOnItemClickListener(TaskDetailFragmentActivity.this);
									double managedPrice = mTaskDetailModel.getManagedPrice();
									double price = mTaskDetailModel.getPrice();
									int taskStatus = mTaskDetailModel.getTaskStatus();
                                    isShowManagedPriceBtn(managedPrice,price);
                                    mCommunicateWithHim.setVisibility(View.GONE);
									mTaskDetailAcceptTask.setVisibility(View.GONE);
									llWitkeyBottomMenuBlock.setVisibility(View.GONE);
                                    btnAcceptEmployer.setVisibility(View.GONE);
                                    btnSubmitAcceptance.setVisibility(View.GONE);
                                    // For example, task_status 4 shows the comment button and
                                    // hides the bounty-withdrawal button that
                                    // setTaskDetailPageData may have shown.
                                    if(mTaskDetailModel.getTaskStatus() == TASK_STATUS_4) {
                                        btnCommentTask.setVisibility(View.VISIBLE);
                                        btnBackManagedDeposit.setVisibility(View.GONE);
                                    }else {
                                        btnCommentTask.setVisibility(View.GONE);
                                    }
                                    if(mTaskDetailModel.getIsSelected() == IS_SELECTED_3) {
                                        btnAcceptanceTask.setVisibility(View.VISIBLE);
                                    }else {
                                        btnAcceptanceTask.setVisibility(View.GONE);
                                    }
                                    // Editing is offered only while task_status is 0 or 1; any
                                    // status from 2 upward hides it.
                                    if(taskStatus >= TASK_STATUS_2) {
                                        mTaskDetailEdit.setVisibility(View.GONE);
                                    }else {
                                        mTaskDetailEdit.setVisibility(View.VISIBLE);
                                    }
								}else {
									// Non-creator branch: the employer menu is hidden and the
									// bidder menu is driven by is_selected, refund_status,
									// pre_price, paid_price and managed_price.
									llEmployerBottomMenuBlock.setVisibility(View.GONE);
									llWitkeyBottomMenuBlock.setVisibility(View.VISIBLE);
									int isSelected = mTaskDetailModel.getIsSelected();
                                    int refundStatus = mTaskDetailModel.getRefundStatus();
                                    String accptUserId = mTaskDetailModel.getAcceptUserId();
                                    isShowAcceptEmploerAndAcceptance(isSelected,accptUserId);
                                    double prePrice = mTaskDetailModel.getPrePrice();
                                    double paidPrice = mTaskDetailModel.getPaidPrice();
                                    double mangedPrice = mTaskDetailModel.getManagedPrice();
                                    int isRefund = mTaskDetailModel.getIsRefund();
                                    // The deposit helper runs before
                                    // isShowAgreebackManagedDeposit, and the latter can still hide
                                    // btnBackManagedDeposit when refund_status is 5 or more.
                                    isShowTaskDespoistAndCancelDeposit(isRefund,paidPrice,prePrice,isSelected);
                                    isShowAgreebackManagedDeposit(refundStatus,isSelected,mangedPrice);
                                    btnAcceptanceTask.setVisibility(View.GONE);
                                    btnCommentTask.setVisibility(View.GONE);
                                    mTaskDetailEdit.setVisibility(View.GONE);
                                    tvTaskDetailManagedPrice.setVisibility(View.GONE);
                                    mCommunicateWithHim.setVisibility(View.VISIBLE);
                                    // When isReceived is positive the viewer has already quoted,
                                    // so the quote button is greyed out, relabelled and disabled.
                                    // Otherwise it is re-enabled with the original label, which
                                    // matters when onEvent reloads the page.
                                    if(mTaskDetailModel.getIsReceived() > 0) {
                                        Log.i(TAG,"接受任务状态======" + mTaskDetailModel.getIsReceived());
                                        mTaskDetailAcceptTask.setText( Html.fromHtml("<font color='#000000'>已报价</font>") );
                                        mTaskDetailAcceptTask.setBackgroundColor(Color.parseColor("#ededed"));
                                        mTaskDetailAcceptTask.setEnabled(false);
                                        mTaskDetailAcceptTask.setVisibility(View.VISIBLE);
                                    }else {
                                        mTaskDetailAcceptTask.setVisibility(View.VISIBLE);
                                        mTaskDetailAcceptTask.setText("给TA报价");
                                        mTaskDetailAcceptTask.setEnabled(true);
                                    }
								}
                                Log.i(TAG,"创建用户 " + mCreateUserId);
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
						Log.i(TAG, error.toString());
					}
				});
		mRequestQueue.add(_JsonObjectRequest);
	}

	//  获得已报价的人数据
    private void showBIDPeopleList(String taskId) {
        // The URL is built from the mTaskId field. The response lists everyone who has quoted on
        // this task.
        String url = SERVER_URL + "Task/getOfferedReceiver/token/"+ TOKEN + "/taskId/" + mTaskId;
        JsonObjectRequest bidPeopleRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i(TAG,"任务详情已报价的人的数据------" + response.toString());
                    // Only a response that CommonHttp.isDataValid accepts changes the list; any
                    // other response, and any exception in the empty catch, leaves it as it was.
                    if(CommonHttp.isDataValid(response)) {
                        String userId = mPreferences.getString("userId","");
                        String taskUserId = mTaskDetailModel.getCreateUserId();
                        JSONArray jsonArray = response.getJSONArray("result");
                        List<BIDPeopleModel> bidPeopleModels = paserJsonBIDBean(jsonArray);
                        if(!bidPeopleModels.isEmpty()) {
                            // The adapter receives both the viewer's id and the creator's id along
                            // with the parsed bids.
                            mQuotedPriceList.setAdapter(new BIDPeopleListAdapter(TaskDetailFragmentActivity.this, bidPeopleModels, userId, taskUserId));
                            llOtherQuotedPricePerson.setVisibility(View.VISIBLE);
                        }else {
                            llOtherQuotedPricePerson.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("获取已报价的人数据失败 ,网络出错!");
            }
        });
        mRequestQueue.add(bidPeopleRequest);
    }

    // bid people json 转化
    private List<BIDPeopleModel> paserJsonBIDBean(JSONArray jsonArray) throws Exception {
        List<BIDPeopleModel> bidPeopleModels = new ArrayList<>();
        int arraySize = jsonArray.length();
        for(int i = 0 ; i < arraySize ; i++) {
            JSONObject nodeJsonObject = jsonArray.getJSONObject(i);
            bidPeopleModels.add(new BIDPeopleModel(nodeJsonObject.getString("id"), nodeJsonObject.getString("real_name"),
                    nodeJsonObject.getString("current_progress"), nodeJsonObject.getString("task_id"),
                    nodeJsonObject.getString("icon"), nodeJsonObject.getString("reply_price"),
                    nodeJsonObject.getString("content"), nodeJsonObject.getString("user_name"),
                    nodeJsonObject.getString("reply_id"), nodeJsonObject.getInt("is_selected"),
                    nodeJsonObject.getString("address"), nodeJsonObject.getDouble("paid_price"),
                    nodeJsonObject.getInt("task_status"),nodeJsonObject.getString("reply_time"),
                    nodeJsonObject.getInt("is_initiative"), nodeJsonObject.getInt("is_refund")
            ));
        }
        return  bidPeopleModels;
    }

    /**
     * Copies task_info into the model field by field, and a missing key throws JSONException back
     * to getTaskDetailData. The per-viewer fields are read only when a userId is stored.
     */
    private void setTaskDetailModel(TaskDetailModel _DetailModel,
			JSONObject _TaskInfoJsonObject) throws JSONException {
		_DetailModel.setId(_TaskInfoJsonObject.getString("id"));
		_DetailModel.setTaskCode(_TaskInfoJsonObject.getString("task_code"));
		_DetailModel.setTaskTitle(_TaskInfoJsonObject.getString("task_title"));
		_DetailModel.setTaskContent(_TaskInfoJsonObject.getString("task_content"));
		_DetailModel.setTaskType(_TaskInfoJsonObject.getString("type_name"));
		_DetailModel.setCreateTime(_TaskInfoJsonObject.getString("create_time"));
		_DetailModel.setStartTime(_TaskInfoJsonObject.getString("start_time"));
		_DetailModel.setEndtime(_TaskInfoJsonObject.getString("end_time"));
		_DetailModel.setPrePrice(_TaskInfoJsonObject.getDouble("pre_price"));
		_DetailModel.setPrice(_TaskInfoJsonObject.getDouble("price"));
		_DetailModel.setManagedPrice(_TaskInfoJsonObject.getDouble("managed_price"));
		_DetailModel.setCreateUserId(_TaskInfoJsonObject.getString("create_user_id"));
		_DetailModel.setTaskLevel(_TaskInfoJsonObject.getInt("task_level"));
		_DetailModel.setTaskStatus(_TaskInfoJsonObject.getInt("task_status"));
		_DetailModel.setCurrentProgress(_TaskInfoJsonObject.getInt("current_progress"));
		_DetailModel.setUserIcon(_TaskInfoJsonObject.getString("icon"));
		_DetailModel.setUserName(_TaskInfoJsonObject.getString("real_name"));
		_DetailModel.setGoodsPrice(_TaskInfoJsonObject.getDouble("goods_price"));
        _DetailModel.setArea(_TaskInfoJsonObject.getString("area"));
        _DetailModel.setAcceptUserId(_TaskInfoJsonObject.getString("accept_user_id"));
        _DetailModel.setPhoneNumber(_TaskInfoJsonObject.getString("mobile"));
        _DetailModel.setIsEnsure(_TaskInfoJsonObject.getInt("is_ensure"));
        _DetailModel.setRefundStatus(_TaskInfoJsonObject.getInt("refund_status"));
		_DetailModel.setVoicePath(_TaskInfoJsonObject.getString("voice_file"));
		_DetailModel.setTypeImg(_TaskInfoJsonObject.getString("type_img"));
        // Without a stored userId, is_selected, paid_price and is_refund are forced to zero and
        // reply_id is never read. The non-creator branch then shows no employment, acceptance or
        // refund actions.
        if("".equals(mPreferences.getString("userId",""))) {
            _DetailModel.setIsSelected(0);
            _DetailModel.setPaidPrice(0.00);
            _DetailModel.setIsRefund(0);
        }else {
            _DetailModel.setIsSelected(_TaskInfoJsonObject.getInt("is_selected"));
            _DetailModel.setPaidPrice(_TaskInfoJsonObject.getDouble("paid_price"));
            _DetailModel.setIsRefund(_TaskInfoJsonObject.getInt("is_refund"));
            _DetailModel.setReplyId(_TaskInfoJsonObject.getString("reply_id"));
        }
	}

	// 设置任务详情页面数据
	private void setTaskDetailPageData(TaskDetailModel taskDetailModel) {
		mTaskTitle.setText(taskDetailModel.getTaskTitle());
		String taskArea = taskDetailModel.getArea();
		// An empty area is shown as "- -".
		tvTaskArea.setText(taskArea.equals("")? "- -":taskArea);
		tvTaskDtailTypeName.setText(taskDetailModel.getTaskType());
        // Keeps the first ten characters, which for a "YYYY-MM-DD hh:mm:ss" value is the date
        // part. A create_time shorter than ten characters throws, and the exception ends in
        // getTaskDetailData's catch.
        tvCreateTime.setText(taskDetailModel.getCreateTime().substring(0,10));
		tvCreateUser.setText(taskDetailModel.getUserName());
		mTaskSecurityDeposit = taskDetailModel.getPrePrice();
		mTaskName = taskDetailModel.getTaskTitle();
		mTaskStatus = taskDetailModel.getTaskStatus();
		mTaskBountyPrice.setText("任务赏金   ：￥ " + taskDetailModel.getPrice());
		mProductOfPrice.setText("商品大约价格    ：￥" + taskDetailModel.getGoodsPrice());
		// The content is passed through StringUtils.stringFilter and then StringUtils.ToDBC before
		// display. The raw content is still what gets sent to the edit page and the share dialog.
		String filterTaskContent = StringUtils.stringFilter(taskDetailModel.getTaskContent());
		String taskContentToDBC = StringUtils.ToDBC(filterTaskContent);
        mTaskContent.setText(taskContentToDBC);
		mAcceptUserId = taskDetailModel.getAcceptUserId();
        double mangedPrice = taskDetailModel.getManagedPrice();
        double price = taskDetailModel.getPrice();
        int isEnsure = taskDetailModel.getIsEnsure();

        // For example, with price 100: managed 100 takes this branch, managed 40 takes the next
        // one, and managed 0 falls to the "not managed" case. Both managed cases show the amount,
        // disable the label and offer bounty withdrawal.
        if(mangedPrice > 0 && mangedPrice == price) {
            tvManagedPrice.setText( Html.fromHtml("<font color='#42A3D6'>" + "已托管    ：￥" + mangedPrice + "</font>"));
            tvManagedPrice.setEnabled(false);
            btnBackManagedDeposit.setVisibility(View.VISIBLE);
        }else if ((mangedPrice > 0) && (mangedPrice < price)) {
            tvManagedPrice.setText( Html.fromHtml("<font color='#42A3D6'>" + "已托管    ：￥" + mangedPrice + "</font>"));
            btnBackManagedDeposit.setVisibility(View.VISIBLE);
            tvManagedPrice.setEnabled(false);
        }else {
            tvManagedPrice.setText( Html.fromHtml("<font color='red'>未托管</font>") );
            // Only the unmanaged case makes tvManagedPrice clickable; TaskInfoPageClick then sends
            // it to the payment page for the missing amount.
            tvManagedPrice.setOnClickListener(new TaskInfoPageClick());
            btnBackManagedDeposit.setVisibility(View.GONE);
        }
		// An empty voice_file hides the playback block, so the play handler never sees an empty
		// path from this page.
		if(mTaskDetailModel.getVoicePath().equals("")) {
            llTaskVoice.setVisibility(View.GONE);
		} else {
            llTaskVoice.setVisibility(View.VISIBLE);
		}
        // An is_ensure of 0 hides the service-deposit line. Any other value shows it with
        // pre_price.
        if(isEnsure == 0 ) {
            mProductSecurityDeposit.setVisibility(View.GONE);
            mProductSecurityDeposit.setText("");
        }else {
            mProductSecurityDeposit.setVisibility(View.VISIBLE);
            mProductSecurityDeposit.setText("服务保证金 ：￥" + taskDetailModel.getPrePrice());
        }
        // This runs after the managed-price branch, so a task at status 4 or higher never offers
        // bounty withdrawal, whatever the managed amount.
        if(taskDetailModel.getTaskStatus() >= TASK_STATUS_4) {
            btnBackManagedDeposit.setVisibility(View.GONE);
        }
        // Sets up the share dialog with a share URL for this task id, the type image, the title
        // and the raw content.
        showShareDialog(SERVER_URL + "Task/shareTaskDetail/taskId/" + mTaskId, mTaskDetailModel.getTypeImg(),
                                                                            mTaskName, taskDetailModel.getTaskContent());
	}

	// 设置任务进度数据
	private void setTaskProgressData(List<String> _TaskProgress,
			int _CurrentProgress) {
		List<TaskProgressWidget> progressWidgets = new ArrayList<TaskProgressWidget>();		// 动态增加线性布局中的进度条
		// If current_progress is larger than the number of names, nothing is rebuilt and the
		// previous widgets stay on screen.
		if (_CurrentProgress <= _TaskProgress.size()) {
			for (int i = 0; i < _TaskProgress.size(); i++) {
				progressWidgets.add(new TaskProgressWidget(this));
			}
			// 遍历所有的进度容器控件，并将进度列表中已完成的状态赋值
			for (int j = 0; j < _CurrentProgress; j++) {
				progressWidgets.get(j).setTaskSelectedStatus();
			}
			// Clearing before adding stops a reload from stacking a second copy of the steps.
			mTaskProgressLinearLayout.removeAllViews();
			// 遍历所有的进度容器控件，并将进度列表中的进度名字赋值
			for (int i = 0; i < progressWidgets.size(); i++) {
				progressWidgets.get(i).setTaskProgressName(_TaskProgress.get(i));
				mTaskProgressLinearLayout.addView(progressWidgets.get(i));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Volley cancels only queued requests whose tag equals this activity.
		mRequestQueue.cancelAll(this);
        // Releases the player so playback does not continue after the page is gone.
        stopPlayRcorderAudio();//离开页面时停止播放语音
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 任务详情页面逻辑
	private class TaskInfoPageClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                // tvManagedPrice gets this listener only in setTaskDetailPageData's unmanaged
                // branch, so this case fires only when nothing has been managed yet.
                case R.id.tvManagedPrice:
                    if(!Utils.isFastClick()) {
                        startPayListPage();
                    }
                    break;
				case R.id.tvTaskEdit:
                    if(!Utils.isFastClick()) {
                        if (mTaskDetailModel != null) {
                            startTaskInfoEditorPage();
                        }
                    }
					break;
                case R.id.btnAcceptanceTask:
                    if(!Utils.isFastClick()) {
                        acceptanceTaskHandle();
                    }
                    break;
                case R.id.btnCommentTask:
                    if(!Utils.isFastClick()) {
                        startCommentTaskActivity();
                    }
                    break;
                case R.id.tvTaskDetailManagedPrice:
                    if(!Utils.isFastClick()) {
                        startPayListPage();
                    }
                    break;
                case R.id.llTaskDetailCommuicateHimBlock:
                    if (!Utils.isFastClick()) {
                        SelectChatMode();
                    }
                    break;
				case R.id.tvTaskDetailAcceptTask:
                    if(!Utils.isFastClick()) {
                        goToAcceptTaskPage();
                    }
					break;
			}
		}

        // 开始修改编辑任务详情页面
		private void startTaskInfoEditorPage() {
			Bundle _Bundle = new Bundle();
			_Bundle.putString("taskId", mTaskDetailModel.getId());
			_Bundle.putDouble("price",mTaskDetailModel.getPrice());
			_Bundle.putString("taskTitle",mTaskDetailModel.getTaskTitle());
			_Bundle.putDouble("goodsPrice",mTaskDetailModel.getGoodsPrice());
            _Bundle.putString("taskContent", mTaskDetailModel.getTaskContent());
            _Bundle.putInt("isEnsure", mTaskDetailModel.getIsEnsure());
            _Bundle.putDouble("prePrice",mTaskDetailModel.getPrePrice());
			openNewActivity(TaskInfoEditFragmentActivity.class, _Bundle);
		}

        // 开始支付列表页
		private void startPayListPage() {
            double mangedPrice = mTaskDetailModel.getManagedPrice();
            double price = mTaskDetailModel.getPrice();
            double orderAmount = price - mangedPrice;
			Bundle bundle = new Bundle();
			bundle.putDouble("orderAmount", orderAmount);
            bundle.putString("productDes",mTaskDetailModel.getTaskTitle());
			bundle.putString("taskCode", mTaskDetailModel.getTaskCode());
			bundle.putString("taskTitle", mTaskDetailModel.getTaskTitle());
			bundle.putString("currentProgress",String.valueOf(mTaskDetailModel.getCurrentProgress()));
			bundle.putInt("payFlag",1);
			openNewActivity(PayListPageFragmentActivity.class,bundle);
		}

        // 开始接受任务页面
		private void goToAcceptTaskPage() {
			if(mPreferences.contains("userId") && mPreferences.contains("userName")) {
				Bundle _Bundle = new Bundle();
				_Bundle.putString("taskId", mTaskId);
				_Bundle.putString("taskCode", mTaskDetailModel.getTaskCode());
				_Bundle.putString("taskTitle", mTaskName);
				_Bundle.putDouble("taskSecurityDeposit", mTaskSecurityDeposit);
				openNewActivity(AcceptTaskFragmentActivity.class, _Bundle);
			}else{
				ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "哎呀! 您没有登录,请登录之后,接受此任务!",  new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
					@Override
					public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                        openNewActivity(LoginAndRegisterFragmentActivity.class);
					}
				});
			}
		}

    }

	/**
	 * "TaskInfoEdit" clears the progress bar and reloads. EVENT_BUS_TAG reloads and also requests
	 * the bid list, which the reloaded detail response requests again.
	 */
	public void onEvent(EventBean event) {
        if(event.getTag().equals("TaskInfoEdit")) {
            mTaskProgressLinearLayout.removeAllViews();
            initDatas();
        }
        if(event.getTag().equals(EVENT_BUS_TAG)) {
            initDatas();
            showBIDPeopleList(mTaskId);
        }
	}

    // 验收后的响应
    private void acceptanceTaskHandle() {
        showProgressDialog("验收中...");
        String url = SERVER_URL + "Task/publisherAcceptance/token/" + TOKEN + "/taskId/" + mTaskId + "/payIp/" + mAppContext.getLocalIP();
        JsonObjectRequest acceptanceTaskRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(CommonHttp.isDataValid(response)) {
                        hidProgressDialog();
                        EventBean taskDetailBean = new EventBean();
                        taskDetailBean.setTag(TaskDetailFragmentActivity.EVENT_BUS_TAG);
                        EventBus.getDefault().post(taskDetailBean);
                        showToast("验收成功！");
                    }else {
                        hidProgressDialog();
                        showToast("验收失败 !");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hidProgressDialog();
                    showToast("验收失败 !");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("网络错误 !");
            }

        });
        mRequestQueue.add(acceptanceTaskRequest);
    }

    // 开始任务评价页面
    private void startCommentTaskActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("receiverId",mAcceptUserId);
        bundle.putString("taskId",mTaskId);
        openNewActivity(UserTaskAssessFragmentActivity.class,bundle);
    }

    // 选择聊天类型
    private void SelectChatMode() {
        final List<String> chatModes = new ArrayList<>();
        chatModes.add("在线聊天");
        chatModes.add("拨打电话");
        final View chatModelView = LayoutInflater.from(TaskDetailFragmentActivity.this).inflate(R.layout.select_chat_mode_layout, null);
        if(dialogBuider == null) {
            dialogBuider = new android.app.AlertDialog.Builder(TaskDetailFragmentActivity.this);
        }
        ListView chatModeListView = (ListView)chatModelView.findViewById(R.id.lvChatModeList);
        chatModeListView.setAdapter(new SelectChatModeAdapter(TaskDetailFragmentActivity.this, chatModes));
        chatModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        commuicateHim();
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                    case 1:
                        // ACTION_DIAL only opens the dialer with the creator's mobile number
                        // filled in; the call is not placed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+ mTaskDetailModel.getPhoneNumber()));
                        startActivity(intent);
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });
        // The dialog is stored in the field before the list's click handler can run, so that
        // handler can dismiss it.
        dialog = dialogBuider.create();
        dialog.show();
        dialog.setContentView(chatModelView);

    }

    // 与 Ta 沟通
    private void commuicateHim() {
        if(mPreferences.contains("userId") && mPreferences.contains("userName")) {
            if(mTaskDetailModel != null) {
                final String _UserId = mTaskDetailModel.getCreateUserId();
                // The chat is started through mHandler rather than called inline.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = "与"+mTaskDetailModel.getUserName()+"对话中";
                        RongIM.getInstance().startPrivateChat(TaskDetailFragmentActivity.this, _UserId, title);
                    }
                });
            }
        }else {
            ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "哎呀! 您没有登录,请登录之后,接受此任务!", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                @Override
                public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                    openNewActivity(LoginAndRegisterFragmentActivity.class);
                }
            });
        }
    }

    // 判断是否显示 任务托管的按钮
    private void isShowManagedPriceBtn(double mangedPrice, double price) {
        if(mTaskDetailModel.getTaskStatus() > TASK_STATUS_4 && (mangedPrice > 0 && mangedPrice == price)) {
            llEmployerBottomMenuBlock.setVisibility(View.GONE);
        }else {
            llEmployerBottomMenuBlock.setVisibility(View.VISIBLE);
            if((mangedPrice > 0 && mangedPrice == price)) {
                tvTaskDetailManagedPrice.setVisibility(View.GONE);
            }else{
                tvTaskDetailManagedPrice.setVisibility(View.VISIBLE);
            }
        }

    }

    // 判断接受雇佣和提交验收的显示
    private void isShowAcceptEmploerAndAcceptance(int isSelected, String accptUserId) {
        String currentUserId =  mPreferences.getString("userId", "");
        if(isSelected == IS_SELECTED_1) {
            btnAcceptEmployer.setVisibility(View.VISIBLE);
        }else {
            btnAcceptEmployer.setVisibility(View.GONE);
        }
        if(isSelected >= IS_SELECTED_2) {
            if(mTaskStatus < TASK_STATUS_4) {
                if(accptUserId.equals(currentUserId)) {
                    btnSubmitAcceptance.setVisibility(View.VISIBLE);
                }else {
                    btnSubmitAcceptance.setVisibility(View.GONE);
                }
            }else {
                btnSubmitAcceptance.setVisibility(View.GONE);
            }
        }
    }

    // 判断是否显示 服务保证金 和 撤销保证金
    private void isShowTaskDespoistAndCancelDeposit(int isRefund, double paidPrice, double prePrice, int isSelected) {
        if(prePrice > 0 && paidPrice ==0) {
            if(isSelected == IS_SELECTED_1) {
                btnManagedDespoistPrice.setVisibility(View.VISIBLE);
            }else {
                btnManagedDespoistPrice.setVisibility(View.GONE);
            }
        }else {
            btnManagedDespoistPrice.setVisibility(View.GONE);
        }
        if(isRefund > 0) {
            btnSubmitRefund.setVisibility(View.GONE);
        }else if(paidPrice > 0){
            btnManagedDespoistPrice.setVisibility(View.GONE);
            btnSubmitRefund.setVisibility(View.VISIBLE);
        }
    }

    // 接受雇佣的请求处理
    private void AcceptEmployerHandle(String userId, String taskId) {
        showProgressDialog("正在处理...");
        String url = SERVER_URL + "Task/receiverAgreeHired/token/" + TOKEN + "/userId/" + userId + "/taskId/" + taskId + "/payIp/" + mAppContext.getLocalIP();
        JsonObjectRequest accetEmployerRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // code is read before the validity check, so a response without it throws and
                    // ends in the failure toast.
                    int responseCode = response.getInt("code");
                    if(CommonHttp.isDataValid(response)) {
                        hidProgressDialog();
                        EventBean taskDetailEventBean = new EventBean();
                        taskDetailEventBean.setTag(TaskDetailFragmentActivity.EVENT_BUS_TAG);
                        EventBus.getDefault().post(taskDetailEventBean);
                        showToast("接受雇佣成功！");
                    }else  if(responseCode == 250) {
                        hidProgressDialog();
                        EventBean taskDetailEventBean = new EventBean();
                        taskDetailEventBean.setTag(TaskDetailFragmentActivity.EVENT_BUS_TAG);
                        EventBus.getDefault().post(taskDetailEventBean);
                        showToast("任务已经被接受了!");
                    }else {
                        hidProgressDialog();
                        showToast("雇佣失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hidProgressDialog();
                    showToast("雇佣失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("雇佣失败，网络出错！");
            }

        });
        mRequestQueue.add(accetEmployerRequest);
    }

    // 提交验收
    private void submitAcceptanceTask(String taskId, String userId) {
        showProgressDialog("正在提交验收...");
        String url = SERVER_URL + "Task/receiverSubmitAcceptance/token/" + TOKEN + "/taskId/" + taskId + "/userId/" + userId;
        JsonObjectRequest submitAcceptTaskRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(CommonHttp.isDataValid(response)) {
                        hidProgressDialog();
                        EventBean taskDetailEventBean = new EventBean();
                        taskDetailEventBean.setTag(TaskDetailFragmentActivity.EVENT_BUS_TAG);
                        EventBus.getDefault().post(taskDetailEventBean);
                        showToast("提交验收任务成功！");
                    }else {
                        hidProgressDialog();
                        showToast("提交验收任务失败！");
                    }
                } catch (Exception e) {
                    hidProgressDialog();
                    showToast("提交验收任务失败！");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("提交验收任务失败，网络错误！");
            }
        });
        mRequestQueue.add(submitAcceptTaskRequest);
    }

    // 托管服务保证金
    private void mangedTaskDespoist(final String userId, final String currentProgress, final String taskCode,
                                    final String taskTitle, final String preprice){
        ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "任务标题:" + taskTitle + "\n任务保证金 ：￥" + preprice
                + "\n是否托管此任务的保证金 ？", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
            @Override
            public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                Intent intent = new Intent(PAY_LIST_ACTION);
                Bundle bundle = new Bundle();
                bundle.putDouble("orderAmount", Double.parseDouble(preprice));
                bundle.putString("taskCode", taskCode);
                bundle.putString("taskTitle", taskTitle);
                bundle.putString("currentProgress",currentProgress);
                bundle.putInt("payFlag",3);
                bundle.putString("replyId",mTaskDetailModel.getReplyId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    // 退款的处理
    private void cancelDepositHandle(String taskId) {
        showProgressDialog("正在处理....");
        String userId = mAppContext.getSharedPreferences("user").getString("userId", "");
        String url  = SERVER_URL + "Task/receiverCancelDeposit/token/" + TOKEN + "/receiverId/"
                                        + userId + "/taskId/" + taskId + "/payIp/" + mAppContext.getLocalIP();
        JsonObjectRequest cancelDesposit = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(CommonHttp.isDataValid(response)) {
                        hidProgressDialog();
                        EventBean personCenterEventBean = new EventBean();
                        personCenterEventBean.setTag("PersonCenterPage");
                        EventBus.getDefault().post(personCenterEventBean);
                        EventBean taskDetailEventBean = new EventBean();
                        taskDetailEventBean.setTag(TaskDetailFragmentActivity.EVENT_BUS_TAG);
                        EventBus.getDefault().post(taskDetailEventBean);
                        showToast("退款成功");
                    }else {
                        hidProgressDialog();
                        showToast("退款失败");
                    }
                } catch (Exception e) {
                    hidProgressDialog();
                    showToast("退款失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidProgressDialog();
                showToast("退款失败 ，网络错误！");
            }
        });
        mRequestQueue.add(cancelDesposit);
    }

    // 撤销赏金的处理
    private void backManagedDeposit() {
        if(mTaskStatus == 3) {
            ShowDialogTipsWidget.showTipsOk(TaskDetailFragmentActivity.this, "任务已开始，需受雇人同意方可退款!", new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
                @Override
                public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                    backManagedDepositRequest();
                }
            });
        }else if (mTaskStatus > 3){
            btnBackManagedDeposit.setVisibility(View.GONE);
        }else {
            backManagedDepositHandle();
        }
    }

    // 退款请求
    private void backManagedDepositHandle() {
        String url = SERVER_URL + "Task/TaskManagedPriceRefund/token/" + TOKEN + "/taskId/" + mTaskId + "/payIp/" + mAppContext.getLocalIP();
        JsonObjectRequest backManagedDepositRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int responseCode = response.getInt("code");
                    if(CommonHttp.isDataValid(response)) {
                        showToast("退款成功!");
                        EventBean eventBean = new EventBean();
                        eventBean.setTag(EVENT_BUS_TAG);
                        EventBus.getDefault().post(eventBean);
                        EventBean personCenter = new EventBean();
                        personCenter.setTag("PersonCenterPage");
                        EventBus.getDefault().post(personCenter);
                    }
                    // 260: 任务已开始，需走撤销申请流程
                    if(responseCode == 260) {
                        mTaskStatus = 3;
                        backManagedDeposit();
                    }
                    if(responseCode == 250) {
                        showToast("任务已完成，不能退款");
                    }
                } catch (Exception  e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("退款失败 , 网络错误!");
            }
        });
        mRequestQueue.add(backManagedDepositRequest);
    }

    // 开始退款流程申请
    private void backManagedDepositRequest() {
        String url = SERVER_URL + "Task/toRefundTips/token/" + TOKEN + "/taskId/" + mTaskId;
        JsonObjectRequest refundDepositRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(CommonHttp.isDataValid(response)) {
                        showToast("发送撤销任务赏金请求成功!");
                    }
                } catch (Exception e ) {
                    showToast("发送撤销任务赏金请求失败!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("发送撤销任务赏金请求失败!");
            }
        });
        mRequestQueue.add(refundDepositRequest);
    }

    // 同意或者拒绝退款对话框
    private void AgreeBackManagedDepositDialog() {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("提示");
        sweetAlertDialog.setContentText("是否同意雇主撤销任务赏金 ?");
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setCancelText("不同意");
        sweetAlertDialog.setConfirmText("同意");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                isAgreeBackManagedDeposit(1);
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                isAgreeBackManagedDeposit(2);
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.show();

    }

    // 同意或者拒绝退款的请求
    private void isAgreeBackManagedDeposit(int isAgree) {
        String url = SERVER_URL + "Task/receiverAgreeRefundTaskManagedPrice/token/" + TOKEN + "/taskId/" + mTaskId + "/isAgree/" + isAgree + "/payIp/" + mAppContext.getLocalIP();
        JsonObjectRequest isAgreeBackManagedDepsitRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(CommonHttp.isDataValid(response)) {
                        showToast("提交成功!");
                        EventBean eventBean = new EventBean();
                        eventBean.setTag(EVENT_BUS_TAG);
                        EventBus.getDefault().post(eventBean);
                        btnAgreeBackManagedDeposit.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("提交失败 , 网络故障!");
            }
        });
        mRequestQueue.add(isAgreeBackManagedDepsitRequest);
    }

    // 判断是否显示 同意或者拒绝退款
    private void isShowAgreebackManagedDeposit(int refundStatus, int isSelected, double mangedPrice) {
        if(mangedPrice > 0 ) {
            if(refundStatus >=3) {
                btnAgreeBackManagedDeposit.setVisibility(View.GONE);
            }else if(refundStatus == 2 ){
                btnAgreeBackManagedDeposit.setVisibility(View.VISIBLE);
            }
            if(refundStatus >= 5) {
                btnBackManagedDeposit.setVisibility(View.GONE);
                btnAgreeBackManagedDeposit.setVisibility(View.GONE);
            }
        }
    }

    // 播放语音
	private void playRecorderAudio(final  String audioPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(mPlayer == null) {
						mPlayer = new MediaPlayer();
					}
					Uri uri = Uri.parse(audioPath);
					// reset() lets a player left from an earlier run take a new data source.
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(TaskDetailFragmentActivity.this, uri);
					mPlayer.prepare();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvVoiceDuration.setText("");
						}
					});
					mPlayer.start();
					// After natural completion the player is released and cleared, and the play
					// state is restored so the next tap starts again.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mPlayer.release();
							mPlayer = null;
							rlPlayAndStopVoice.setBackgroundResource(R.drawable.play_voice);
					        isPlay = true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    // 结束播放语音
    private void stopPlayRcorderAudio() {
        if(mPlayer != null ) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Opens the bid detail for the tapped bidder, passing the task id and that bidder's user id as
     * receiverId.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BIDPeopleModel bidPeopleModel = (BIDPeopleModel)parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("taskId",bidPeopleModel.getTaskId());
        bundle.putString("receiverId",bidPeopleModel.getUserId());
        openNewActivity(BIDDetailFragmentActivity.class,bundle);
    }
}

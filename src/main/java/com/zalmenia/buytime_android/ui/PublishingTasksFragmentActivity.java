/*
 * Collects a new task's budget, reward, title, original goods price, description, address and an
 * optional voice message, then posts them as one form request and opens a result screen on
 * success. onCreate binds the views and reads the logged-in user id from shared preferences and
 * the launching extras. It then fetches the default address and clears any leftover recording.
 * EventBus events from the description and address screens fill fields in later. Voice recording
 * runs inside a dialog: a background thread counts down three seconds, a Handler message starts
 * the chronometer on the UI thread while RecorderAudioHelper records, and a tick listener ends
 * recording after 120 ticks. mIsSubmit blocks repeated submissions until a response fails or
 * errors.
 */
package com.zalmenia.buytime_android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalmenia.buytime_android.AppContext;
import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.AddressEventBean;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.TaskDescriptionEventBean;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.utils.RecorderAudioHelper;
import com.zalmenia.buytime_android.utils.RecorderAudioHelper.MediaPlayCompletionListener;
import com.zalmenia.buytime_android.utils.Utils;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget.ShowTipsOKDialogListener;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;
import com.zalmenia.buytime_android.wxpay.MD5;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * $发布任务
 * 
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("ResourceType")
public class PublishingTasksFragmentActivity extends BaseFragmentActivity implements OnClickListener {
	
	private static final String TAG = "PublishingTasksFragmentActivity";
	private EditText mBudgetAmount;//预算金额
	private EditText mTaskReward;//任务赏金
	private EditText mTaskTitle;//任务标题
	private EditText mCommodityPrices;//商品原价
	private Button mSubmitPublisTask;//提交
	private TextView mCutoverAddress;//地址切换
	private TextView mShowUserAddress;//显示用户地址
	private LinearLayout tvPleaseEnterTaskDesc;//请填写任务描述标题
	private TextView tvPleaseInputDesc;
	private TextView tvTaskDescriptionContent;//显示任务描述内容
	/**
	 * True when the default address came back empty; decides whether the address button opens the
	 * add-address screen or the choose-address screen.
	 */
	private boolean mIsNewAddress;
	private RequestQueue mRequestQueue;
	private AppContext mAppContext;
	/**
	 * An empty string means no user is logged in; onClick and initUserDefaultAddress compare
	 * against "" before doing any work.
	 */
	private String mUserId;
	/**
	 * Serves two roles: the "isEnsure" extra value that shows the budget block, and the Handler
	 * message code that starts the recording timer.
	 */
	private static final int IS_ENSURE = 1;
	//如果选择服务类型为 极速排队,预算金额框显示
	private LinearLayout mBudgetAmountBlock;
	
	/**
	 * Set to true just before the publish request is sent and back to false on any failure, so
	 * taps while a request is in flight are ignored.
	 */
	private boolean mIsSubmit = false;
	
	/**
	 * Tag checked by both the EventBean and the TaskDescriptionEventBean handlers below.
	 */
	public static final String EVENT_BUS_TAG = "PublishingTasksUpDate";
	public static final String EVENT_BUS_ADDRESS_TAG = "PublishingTasksAddressUpdate";
	
	/**
	 * Sent as address_id; filled by the default-address response or by an AddressEventBean, and
	 * null until one of them arrives.
	 */
	private String mAddressId;
	
	/**
	 * Request code used for both address screens.
	 */
	public static final int REQUEST_CODE = 3;
	
	private PowerManager mPowerManager;//电源管理
	/**
	 * Held from the moment the recording dialog opens until OK, cancel or the time limit releases
	 * it.
	 */
	private WakeLock mWakeLock;
	/**
	 * Created once and reused for every recording dialog.
	 */
	private AlertDialog.Builder builder;
	/**
	 * The current recording dialog; the countdown thread checks whether it is still showing, and
	 * the button and tick handlers dismiss it.
	 */
	private AlertDialog dialog;
	
	private TextView tvStartRecorderAudioTime;//倒数开始录音时间
	private Chronometer ctRecorderChronometer;//录音计时器
	/**
	 * Counts chronometer ticks since recording began; once it reaches 120 the recording is ended.
	 */
	private long timeLeftInS = 0;//秒数
	
	//录音相关
	private LinearLayout llAudioRcorder;//留言
	private TextView tvVoiceDuration;//留言时间
	private TextView tvVoiceDesc;//留言时间描述
	/**
	 * True means the next tap starts playback; false means the next tap stops it.
	 */
	private boolean isPlay = true;//是否开始播放
	private RelativeLayout rlPlayAndStopVoice;//暂停语音重播语音
	
	/**
	 * Read from the "typeId" extra and sent as type_id; stays 0 when the extra is missing.
	 */
	private int mTaskTypeId = 0;//服务类型id
	private String mTaskTypeName;//服务类型名称
	
	/**
	 * Created with the activity on the main thread, so the countdown thread can hand the timer
	 * start to the UI thread, where the Chronometer and TextView must be touched.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			if(msg.what==IS_ENSURE){
				tvStartRecorderAudioTime.setText("留言最多2分钟");
				initTimer();//开始计时
				// Resetting the base to now makes the display start at 00:00 when recording
				// begins, not at the time the dialog opened.
				ctRecorderChronometer.setBase(SystemClock.elapsedRealtime());//把时间重置为0
				ctRecorderChronometer.start();
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_layout);
		mAppContext = (AppContext) getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		// Registration lets the onEvent methods below receive posts; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while recording; it is only acquired when the
		// recording dialog opens.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "my lock");
		
		appCommonedBack();
		setTitleAndRightShare(getString(R.string.publish_task), false);
		initView();
		setListener();
		// Runs after initView because it touches mBudgetAmountBlock, and before
		// initUserDefaultAddress because that method needs mUserId.
		initDatas();
		initUserDefaultAddress();
		isShowPlayRecorderAudio();//是否显示播放录音
		//避免上次用户留言还存在
		RecorderAudioHelper.delAudioFile();
	}
	
	/**
	 * Also re-run when an EventBean with EVENT_BUS_TAG arrives.
	 */
	private void initDatas() {
		mUserId = mAppContext.getSharedPreferences("user").getString("userId", "");
		Intent intent = getIntent();
	    if (intent != null)  {
	    	Bundle b = intent.getExtras();
	    	if (!b.isEmpty()) {
	    		this.mTaskTypeId = b.getInt("typeId");
	    		mTaskTypeName = b.getString("typeName");
	    		// The service type name replaces the generic publish title set in onCreate.
	    		setTitleAndRightShare(mTaskTypeName, false);
	    		// An isEnsure value of 1 shows the budget field; any other value, including a
	    		// missing extra (0), hides it.
	    		if (b.getInt("isEnsure") == IS_ENSURE) {//极速排队
					this.mBudgetAmountBlock.setVisibility(View.VISIBLE);
				} else {
					this.mBudgetAmountBlock.setVisibility(View.GONE);
				}
	    	}
	    }
	}
	
	//初始化View
	private void initView() {
		this.mSubmitPublisTask = (Button) findViewById(R.id.btnSubmitPublishTask);
		this.mBudgetAmount = (EditText) findViewById(R.id.etBudgetAmount);
		this.mTaskReward = (EditText) findViewById(R.id.etTaskReward);
		this.mTaskTitle = (EditText) findViewById(R.id.etTaskTitle);
		this.mCommodityPrices = (EditText) findViewById(R.id.etCommodityPrices);
		this.mBudgetAmountBlock = (LinearLayout) findViewById(R.id.llBudgetAmountBlock);
		this.mCutoverAddress = (TextView) findViewById(R.id.tvCutoverAddress);
		this.tvPleaseEnterTaskDesc = (LinearLayout) findViewById(R.id.rlPleaseEnterTaskDesc);
		this.mShowUserAddress = (TextView) findViewById(R.id.tvShowUserAddress);
		this.tvTaskDescriptionContent = (TextView) findViewById(R.id.tvTaskDescriptionContent);
		this.tvPleaseInputDesc = (TextView) findViewById(R.id.tvPleaseInputDesc);
		
		mSubmitPublisTask.setOnClickListener(this);
		mCutoverAddress.setOnClickListener(this);
		
		//留言处理
		llAudioRcorder = (LinearLayout) findViewById(R.id.llAudioRcorder);
		tvVoiceDuration = (TextView) findViewById(R.id.tvVoiceDuration);
		tvVoiceDesc = (TextView) findViewById(R.id.tvVoiceDesc);
		rlPlayAndStopVoice = (RelativeLayout) findViewById(R.id.rlPlayAndStopVoice);
		llAudioRcorder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only one recording is allowed; the user has to delete it with a long press
				// before recording again.
				if (RecorderAudioHelper.recorderAudioIsExists()) {
					showToast("只能添加一个语音描述,请删除后再录音!");
					return;
				}
				showRecorderAudioPopuWindow(v);
			}
		});
		rlPlayAndStopVoice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isPlay) {
					RecorderAudioHelper.playAudio();//调用播放本地语音
					rlPlayAndStopVoice.setBackgroundResource(R.drawable.release_voice_stop);
					//设置播放完成的监听器
					RecorderAudioHelper.setPlayCompletion(new MediaPlayCompletionListener() {
						public void onCompletion() {
							 rlPlayAndStopVoice.setBackgroundResource(R.drawable.play_voice);
							 isPlay = true;
						}
					});
					isPlay = false;
				} else {
					RecorderAudioHelper.stopPlayAudio();
					rlPlayAndStopVoice.setBackgroundResource(R.drawable.play_voice);
					isPlay = true;
				}
			}
		});
		rlPlayAndStopVoice.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Asks for confirmation, then deletes the file and refreshes the player so its
				// controls hide.
				ShowDialogTipsWidget.showTipsOk(PublishingTasksFragmentActivity.this, 
						"是否删除当前语音 ?", new ShowTipsOKDialogListener() {
					public void onOkClick(SweetAlertDialog sweetAlertDialog) {
						RecorderAudioHelper.delAudioFile();
						showToast("删除语音成功!");
						isShowPlayRecorderAudio();//更新是否显示删除语音按钮
					 }
				});
				return false;
			}
		});
	}
	
	private void setListener(){
		// Passes the current type, title and description to the description screen; the edited
		// values come back through a TaskDescriptionEventBean.
		tvPleaseEnterTaskDesc.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				  Bundle bundle = new Bundle();
				  bundle.putString("taskType", mTaskTypeName);
				  bundle.putString("taskTitle", mTaskTitle.getText().toString().trim());
				  bundle.putString("taskDescription", tvTaskDescriptionContent.getText().toString().trim());
				  openNewActivity(TaskDescriptionFragmentActivity.class, bundle);
			 }
		});
	}
	
	public void onClick(View v) {
		//判断当前用户是否以登陆
		switch (v.getId()) {
				case R.id.tvCutoverAddress://切换地址
					// Logged-out users are sent to the login screen instead of an address screen.
					if (!mUserId.equals("")) {
						if (mIsNewAddress) {//新增地址
							Intent intent = new Intent(this, UserAddAdressFragmentActivity.class);
							startActivityForResult(intent, REQUEST_CODE);
						} else {//切换地址
							Intent intent = new Intent(this, UserAddressFragmentActivity.class);
							startActivityForResult(intent, REQUEST_CODE);
						}
					} else {//跳转到登陆页面
						openNewActivity(LoginAndRegisterFragmentActivity.class);
					}
					break;
				case R.id.btnSubmitPublishTask://发布任务
					if (!mUserId.equals("")) {//用户是否登陆
						//处理发布任务
						String budgetAmount;//预算金额
						// A blank budget becomes "0", so a hidden or empty budget field sends
						// pre_price "0.0".
						if (this.mBudgetAmount.getText().toString().trim().equals("")) {
							budgetAmount = "0";
						} else {
							budgetAmount = this.mBudgetAmount.getText().toString().trim();
						}
						try {
						// Double.valueOf normalises the text, e.g. "12" becomes "12.0";
						// non-numeric text throws NumberFormatException, which the catch below
						// turns into a toast.
						String budgetAmountDouble = String.valueOf(Double.valueOf(budgetAmount));
						String publishTaskDescStr = this.tvTaskDescriptionContent.getText().toString().trim();//任务描述
						String taskRewardInput = this.mTaskReward.getText().toString().trim();
						// A blank reward stays "" so checkInput can report it; otherwise it is
						// normalised like the budget, e.g. "5" becomes "5.0".
						String taskReward = taskRewardInput.equals("") ? "" : String.valueOf(Double.valueOf(taskRewardInput));//任务赏金
						String taskAddress = this.mShowUserAddress.getText().toString().trim();//收货地址
						String publisherTaskTitle = mTaskTitle.getText().toString().trim();//任务标题
						// The yuan character is stripped, so "30元" is sent as "30"; this value is
						// not parsed as a number.
						String commodityPrices = mCommodityPrices.getText().toString().trim().replace("元", "").trim();//商品原价
						// Three gates: every required field is filled, the tap is not a rapid
						// repeat, and no request is already pending. checkInput runs first, so its
						// toasts still appear during a pending request.
						if (this.checkInput(budgetAmount, taskReward, publishTaskDescStr, taskAddress, publisherTaskTitle, commodityPrices) &&
								!Utils.isFastClick() && !this.mIsSubmit) {
							// Set before sending so a second tap while the request is waiting is
							// ignored.
							this.mIsSubmit = true;
							this.publishTaskhandle(mUserId, budgetAmountDouble, publishTaskDescStr, String.valueOf(mTaskTypeId), 
									this.mAddressId, taskReward, publisherTaskTitle, commodityPrices);//发布任务
						}
						} catch (NumberFormatException e) {
							showToast("请填写正确的金额");
						}
					} else {//登陆
						showToast("登陆之后,发布任务!");
					}
					break;
			default:
				break;
		}
	 }
	
	/**
	 * 发布任务处理
	 * @param publisherTaskUserId 发布任务用户id
	 * @param prePrice 预算金额
	 * @param taskContent 任务描述
	 * @param type_id 任务类型
	 * @param address_id 收货地址ID
	 * @param price 赏金
	 * @param task_title 任务标题
	 * @param goodPrice 商品原价
	 */
	public void publishTaskhandle(String publisherTaskUserId,
			String prePrice,
			String taskContent,
			String type_id,
			String address_id,
			String price,
			String task_title,
			String goodPrice) {
		//处理录音
		String recoderAudio = "";//Base64编码的本地语音数据
		// The whole recording is read byte by byte into memory and Base64-encoded into the voice
		// parameter. If there is no file, or reading throws, voice is sent as "".
		if (RecorderAudioHelper.recorderAudioIsExists()) {//语音存在
			File audioFile = new File(RecorderAudioHelper.getRecorderAudioABSPath());//本地音频文件全路径
			FileInputStream mFileStream;
			try {
				mFileStream = new FileInputStream(audioFile);
				ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
				int ch;
				while( (ch = mFileStream.read()) != -1 ){
                       mByteArrayOutputStream.write(ch);
				}
				mFileStream.close();
				byte[] mByte = mByteArrayOutputStream.toByteArray();
				mByteArrayOutputStream.close();
				// Base64.DEFAULT inserts line breaks into the encoded text.
				recoderAudio = new String(Base64.encode(mByte,Base64.DEFAULT)); 
			} catch (Exception e) {
			}
		}
		// The signature is the MD5 digest of the description's bytes in the platform charset; the
		// user id is appended when it is put into params.
		String signPublish = MD5.getMessageDigest(taskContent.getBytes());//签名
		showProgressDialog("正在提交...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("create_user_id", publisherTaskUserId);//用户ID
		params.put("pre_price", prePrice);//预算金额
		params.put("task_content", taskContent);//任务描述
		params.put("type_id", type_id);//任务类型
		params.put("address_id", address_id);//收货地址id
		params.put("price", price);//赏金
		params.put("task_title", task_title);//任务标题
		params.put("goods_price", goodPrice);//商品原价
		params.put("voice", recoderAudio);//任务语音描述
		params.put("sign_publish", signPublish + publisherTaskUserId);
		Log.i(TAG, "发布任务请求参数------------------" + params.toString());
		Request<JSONObject> publisherTaskRequest = new NormalPostRequest(
				"http://service.example/api/Task/publishTask/token/YOUR_API_TOKEN",
				new Listener<JSONObject>() {
					public void onResponse(JSONObject arg0) {
						try {
							 Log.i(TAG, "提交任务返回值========" + arg0.toString());
							 hidProgressDialog();
							 // Every result field is read with getString or getDouble, so a
							 // missing field or a number that does not parse throws into the catch
							 // below. There the user sees the failure toast and mIsSubmit is
							 // reset.
							 if (CommonHttp.isDataValid(arg0)) {
								 TaskInfoModel taskInfoModel = new TaskInfoModel();
								 JSONObject nodeJsonObject = arg0.getJSONObject("result");
								 taskInfoModel.setTaskTitle(nodeJsonObject.getString("task_title"));
								 taskInfoModel.setTask_status(nodeJsonObject.getString("task_status"));
								 taskInfoModel.setTaskContent(nodeJsonObject.getString("task_content"));
								 taskInfoModel.setPrePrice(nodeJsonObject.getString("pre_price"));
								 taskInfoModel.setPrice(nodeJsonObject.getString("price"));
								 taskInfoModel.setManagedPrice(nodeJsonObject.getString("managed_price"));
								 taskInfoModel.setTaskeCode(nodeJsonObject.getString("task_code"));
								 taskInfoModel.setId(nodeJsonObject.getString("task_id"));
								 if (taskInfoModel != null) {
									 Log.i(TAG, taskInfoModel.getTaskTitle());
									 Bundle bundle = new Bundle();
									 bundle.putString("taskTitle", taskInfoModel.getTaskTitle());
									 // pre_price and price arrive as strings and are parsed here,
									 // while goods_price is read directly as a double.
									 bundle.putDouble("prePrice", Double.valueOf(taskInfoModel.getPrePrice()));
									 bundle.putString("taskId", taskInfoModel.getId());
									 bundle.putString("taskTypeId", String.valueOf(type_id));
									 bundle.putString("taskCode", taskInfoModel.getTaskeCode());
									 bundle.putDouble("price", Double.valueOf(taskInfoModel.getPrice()));
									 bundle.putDouble("goodsPrice", nodeJsonObject.getDouble("goods_price"));
									 // On success the result screen opens and a "HomePage" event
									 // is posted so the home screen refreshes. mIsSubmit stays
									 // true on this path.
									 openNewActivity(SubmitCompletedFragmentActivity.class, bundle);
									 
									 //更新首页UI
									 EventBean homePageBean = new EventBean();
									 homePageBean.setTag("HomePage");
									 EventBus.getDefault().post(homePageBean);
									 
									 AppManager.getAppManager().finishActivity();
								 }
							 } else {
								 showToast("发布任务失败!");
								 mIsSubmit = false;
							 }
						} catch (Exception e) {
							e.printStackTrace();
							showToast("发布任务失败!");
							mIsSubmit = false;
						}
					}
				},
				new ErrorListener() {
					// Any network or server error hides the progress dialog and resets mIsSubmit
					// so the user can retry.
					public void onErrorResponse(VolleyError arg0) {
						hidProgressDialog();
						Log.i(TAG, arg0.toString());
						showToast("网络错误,请重试！");
						mIsSubmit = false;
					}
				},params);
		Request<JSONObject> request = mRequestQueue.add(publisherTaskRequest);
		request.addMarker("publiserTask");
	}
	
	//获取用户默认地址
	private void initUserDefaultAddress() {
		// Skipped when no user is logged in, so the address stays empty and mAddressId stays null.
		if (!mUserId.equals("")) {//用户是否登陆
			String url = "http://service.example/api/Task/getDefaultAddress/token/YOUR_API_TOKEN/userId/" + mUserId;
			JsonObjectRequest getDefaultAddRequest = new JsonObjectRequest(Method.GET,
				url, null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject arg0) {
						try {
							if (CommonHttp.isDataValid(arg0)) {
								JSONObject result = arg0.getJSONObject("result");
								mAddressId = result.getString("addrId");
								mShowUserAddress.setText(result.getString("address"));
								// An empty address switches the button into "add" mode; otherwise
								// it offers switching.
								if (mShowUserAddress.getText().toString().trim().equals("")) {
									mCutoverAddress.setText("新增地址");
									mIsNewAddress = true;
								} else {
									mCutoverAddress.setText("切换地址");
									mIsNewAddress = false;
								}
							}
						} catch (Exception e) {}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						showToast("获取默认地址失败 ,网络错误!");
					}
				});
			mRequestQueue.add(getDefaultAddRequest);
		}
	}
	
	//判断输入
	private boolean checkInput(String budgetAmount, 
			String taskReward,
			String publishTaskDescStr,
			String taskAddress,
			String publisherTaskTitle,
			String commodityPrices) {
		// Fields are checked in order and only the first empty one gets a toast; true is returned
		// only when budget, reward, description and address are all non-empty.
		boolean  res = false;
		if (budgetAmount.equals("")) {
			showToast("请填写货品服务保证金");
		} else if (taskReward.equals("")) {
			showToast("请填写任务赏金");
		} else if (publishTaskDescStr.equals("")) {
			showToast("请填写任务描述");
		} else if (taskAddress.equals("")) {
			showToast("请选择收货地址");
		} else {
			if (!budgetAmount.equals("") && !taskReward.equals("") && !publishTaskDescStr.equals("") &&
				!taskAddress.equals("")) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * A refresh event re-reads the launching extras and reloads the default address.
	 */
	public void onEvent(EventBean eventBean) {
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			initDatas();
			initUserDefaultAddress();
		}
	}

	/**
	 * An address chosen on the address screens replaces both the id sent to the server and the
	 * displayed text.
	 */
	public void onEvent(AddressEventBean eventBean) {
		if (eventBean.getTag().equals(EVENT_BUS_ADDRESS_TAG)) {
			mAddressId = eventBean.getAddressId();
			mShowUserAddress.setText(eventBean.getAddress());
		}
	}
	
	/**
	 * Fills in the title and description returned by the description screen and clears the
	 * placeholder prompt.
	 */
	public void onEvent(TaskDescriptionEventBean eventBean) {
		if (eventBean.getTag().equals(EVENT_BUS_TAG)) {
			this.mTaskTitle.setText(eventBean.getTaskTitle());
			this.tvTaskDescriptionContent.setVisibility(View.VISIBLE);
			this.tvTaskDescriptionContent.setText(eventBean.getTaskDescription());
			tvPleaseInputDesc.setText("");
		}
	}

	protected void onDestroy() {
		mRequestQueue.cancelAll(this);
		EventBus.getDefault().unregister(this);
		// Deleting the recording here means a later instance of this screen never picks up this
		// one's voice message.
		RecorderAudioHelper.delAudioFile();//退出时删除本地留言音频
		super.onDestroy();
	}
	
	//显示录音操作PopuWindow
	private void showRecorderAudioPopuWindow(View parent) {
		// The wake lock is taken before the countdown; OK, cancel and the 120-tick limit each
		// release it.
		this.mWakeLock.acquire();//电源管理
		// The countdown thread starts before the dialog views below are assigned. Its
		// runOnUiThread updates only run after this method returns, because this method itself
		// runs on the UI thread.
		startRecorderAudio();
		View rootView = LayoutInflater.from(this).inflate(R.layout.publish_task_recorder_audio_popuwindow, null);
		Button btnRecorderAudioOk = (Button) rootView.findViewById(R.id.btnRecorderAudioOk);
		Button btnCancelRecorderAudio = (Button) rootView.findViewById(R.id.btnCancelRecorderAudio);
		ctRecorderChronometer = (Chronometer) rootView.findViewById(R.id.ctRecorderChronometer);
		tvStartRecorderAudioTime = (TextView) rootView.findViewById(R.id.tvStartRecorderAudioTime);
		
		if (builder == null) {
			builder = new Builder(this);
		}
		btnRecorderAudioOk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RecorderAudioHelper.stopRecorderAudio();//停止录音
					if (mWakeLock != null) {
						mWakeLock.release();//电源管理
					}
					isShowPlayRecorderAudio();
					dialog.dismiss();
				}
		});
		// Cancel stops recording and deletes the file, so nothing is kept.
		btnCancelRecorderAudio.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RecorderAudioHelper.stopRecorderAudio();//停止录音
					RecorderAudioHelper.delAudioFile();//删除本地留言音频
					if (mWakeLock != null) {
						mWakeLock.release();//电源管理
					}
					dialog.dismiss();
				}
		});
		dialog = builder.create();
		dialog.setView(rootView, 0, 0, 0, 0);
		// A non-cancelable dialog can only be closed by the two buttons or the time limit, so each
		// close path also stops the recorder and releases the wake lock.
		dialog.setCancelable(false);
		dialog.show();
		// 控制窗口大小
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
	}
	
	//开始录音
	private void startRecorderAudio() {
		// Counts i from 3 down to 0, showing "3", "2", "1" one second apart. If the dialog is
		// still open it then posts IS_ENSURE to start the timer and starts recording on this
		// thread; if the dialog was closed during the countdown it calls stopRecorderAudio
		// instead.
		new Thread(new Runnable() {
			int i = 3;
            public void run() {
				while (i > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							tvStartRecorderAudioTime.setText(i+"秒后开始录音");
						}
					});
					try {
						Thread.sleep(1000);
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (i == 0) {
					if (dialog.isShowing()) {//如果窗口弹出显示执行
						mHandler.sendEmptyMessage(IS_ENSURE);
						RecorderAudioHelper.startRecorderAudio();//开始录音
					} else {
						RecorderAudioHelper.stopRecorderAudio();//停止录音
					}
				}
			}
		}).start();
	}
	
	// 是否显示播放录音
	private void isShowPlayRecorderAudio() {
		// The player and its duration text appear only when a recording file exists; otherwise
		// both are hidden.
		if (RecorderAudioHelper.recorderAudioIsExists()) {
			rlPlayAndStopVoice.setVisibility(View.VISIBLE);
			tvVoiceDuration.setText(RecorderAudioHelper.getAudioDuration());
			tvVoiceDesc.setVisibility(View.VISIBLE);
		} else {
			rlPlayAndStopVoice.setVisibility(View.GONE);
			tvVoiceDesc.setVisibility(View.GONE);
		}
	}
	
	
	//模拟计时器
	private void initTimer(){  
		// Reset for each new recording because the listener below keeps its count in this shared
		// field.
		timeLeftInS = 0;
		ctRecorderChronometer.setFormat("%s");  
		ctRecorderChronometer.setOnChronometerTickListener(new OnChronometerTickListener(){  
			@Override  
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick adds one until the count reaches 120, about two minutes. The 121st
				// tick stops the chronometer and the recorder, shows the player, releases the wake
				// lock and closes the dialog.
				if(timeLeftInS >= 120){//计数达到上限后停止录音
					showToast("录音时间到");
					ctRecorderChronometer.stop();
					RecorderAudioHelper.stopRecorderAudio();//停止录音
					isShowPlayRecorderAudio();
					if (mWakeLock != null) {
						 mWakeLock.release();//电源管理
					}
					dialog.dismiss();
					ctRecorderChronometer.setVisibility(View.GONE);
				}else{
					timeLeftInS++;
				}  
			}
		});  
	}
}

/*
 * Shows one bidder's reply to a task. On creation it reads a task id and receiver id from the
 * launching intent, fetches the reply with a Volley GET, and fills the views, the hire button
 * state and the deposit line from the JSON result. The fields set by that response (user id,
 * display name, reply id, phone) are later read by the click handlers: contacting opens a dialog
 * offering in-app chat through RongIM or the phone dialer, and hiring asks for confirmation before
 * sending a second GET. A successful hire posts an EventBean tagged EVENT_BUS_TAG on EventBus, and
 * this activity is registered for it, so onEvent reloads the details and the hire button shows the
 * new state.
 */
package com.zalmenia.buytime_android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zalmenia.buytime_android.adapter.SelectChatModeAdapter;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.utils.ImageHttp;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @category 投标人详情页面
 */
public class BIDDetailFragmentActivity extends BaseFragmentActivity {
	
	private static final String TAG = "BIDDetailFragmentActivity";
	private static final int IS_REFUND = 1;
	/**
	 * Thresholds read by isHireHimShow: a selection value of 1 or more marks the bidder as hired,
	 * except 3, which hides the hire button.
	 */
	private static final int IS_SELECTED_1 = 1;
	private static final int IS_SELECTED_3 = 3;
	private RelativeLayout rlBidDetailContent;
	private LinearLayout llBidDetailLoadingData;
	private ImageView ivBidDetailUserIcon;
	private TextView tvBidDetailUserName;
	private TextView tvQuotedPrice;
	private TextView tvPublishTime;
	private TextView tvBidPeopleAddress;
	private TextView tvCashDespoist;
	private TextView tvQuoteContent;
	private Button btnContactHim;
	private Button btnHireHim;
	private AppContext mAppContext;
	private RequestQueue mRequestQueue;
	/**
	 * These values are filled from the latest valid detail response; they stay null until one
	 * arrives, and each reload overwrites them.
	 */
	private String mUserId;
	private String mUserName;
	private String mReplayId;
	private String mCurrentProgress;
	private Handler mHandler = new Handler();
	private String mPhoneNumber;
	/**
	 * Created lazily on the first SelectChatMode call and reused for every later one.
	 */
	AlertDialog dialog;
	AlertDialog.Builder dialogBuider;
	
	/**
	 * Tag set on the EventBean posted after a successful hire; onEvent ignores beans whose tag
	 * does not equal this value.
	 */
	public static final String EVENT_BUS_TAG="BIDDetailFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid_detail_layout);
		mAppContext=(AppContext)getApplicationContext();
		mRequestQueue = mAppContext.getRequestQueue();
		// Registration is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		appCommonedBack();
		setTitleAndRightShare("报价人详情", false);
		// initView must run before initDatas and setListener, because the response callback and
		// the listeners use the view fields it assigns.
		initView();
		initDatas();
		setListener();

	}

	private void initView() {
		this.ivBidDetailUserIcon = (ImageView) findViewById(R.id.ivBidDetailUserIcon);
		this.tvBidDetailUserName = (TextView) findViewById(R.id.tvBidDetailUserName);
		this.tvQuotedPrice = (TextView) findViewById(R.id.tvQuotedPrice);
		this.tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
		this.tvBidPeopleAddress = (TextView) findViewById(R.id.tvBidPeopleAddress);
		this.tvCashDespoist = (TextView) findViewById(R.id.tvCashDespoist);
		this.tvQuoteContent = (TextView) findViewById(R.id.tvQuoteContent);
		this.btnContactHim = (Button) findViewById(R.id.btnContactHim);
		this.btnHireHim = (Button) findViewById(R.id.btnHireHim);
		this.llBidDetailLoadingData = (LinearLayout) findViewById(R.id.llBidDetailLoadingData);
		this.rlBidDetailContent = (RelativeLayout) findViewById(R.id.rlBidDetailContent);
	}

	/**
	 * When the intent or its extras are missing, no request is made and the loading layout stays
	 * visible. onEvent calls this method again to reload the same task and receiver.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String taskId = bundle.getString("taskId");
				String receiverId = bundle.getString("receiverId");
				getBidDetailInfo(taskId, receiverId);
			}
		}
	}

	private void setListener() {
		// 和他联系动作监听
		btnContactHim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactHim(mUserId, mUserName);
			}
		});
		//雇佣他动作监听
		btnHireHim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDialogTipsWidget.showTipsOk(BIDDetailFragmentActivity.this, "是否要雇佣TA ？", 
						new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
					
					@Override
					public void onOkClick(SweetAlertDialog sweetAlertDialog) {
                        hireHimHandle(mReplayId);
						
					}
				});
				
			}
		});
		//跳转到报价人个人主页
		ivBidDetailUserIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", mUserId);
				bundle.putString("userName", mUserName);
				openNewActivity(PersonHomePageFragmentActivity.class, bundle);
				
			}
		});
	}

	/**
	 * The ids are concatenated straight into the path, so a missing extra becomes the text "null".
	 * The progress dialog shown here is hidden in both the success and the error callback.
	 */
	private void getBidDetailInfo(String taskId, String receiverId) {
		final String bidDetailUrl = "http://time.service.example/api/Task/queryReplyInfo/token/YOUR_API_TOKEN/taskId/"
				+ taskId + "/receiverId/" + receiverId;
		showProgressDialog(getString(R.string.system_loading));
		JsonObjectRequest bidDetailRequest = new JsonObjectRequest(
				Request.Method.GET, bidDetailUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							hidProgressDialog();
							// The loading layout is swapped for the content only when CommonHttp
							// accepts the response; otherwise the progress dialog is just hidden.
							if (CommonHttp.isDataValid(response)) {
								llBidDetailLoadingData.setVisibility(View.GONE);
								rlBidDetailContent.setVisibility(View.VISIBLE);
								JSONObject bidderObject = response
										.getJSONObject("result");
								if (!bidderObject.equals("")) {
									ImageHttp
											.displayTaskListImageView(
													bidderObject
															.getString("icon"),
													ivBidDetailUserIcon);
									mUserId = bidderObject.getString("id");
									// The stored name prefers real_name and falls back to
									// user_name; it is reused as the chat title and passed to the
									// profile page.
									mUserName=userName(bidderObject.getString("user_name"),bidderObject.getString("real_name"));
									mReplayId = bidderObject.getString("reply_id");
									mCurrentProgress = bidderObject.getString("current_progress");
									mPhoneNumber=bidderObject.getString("mobile");
									tvBidDetailUserName
											.setText(userName(bidderObject.getString("user_name"),bidderObject.getString("real_name")));
									tvQuotedPrice.setText("报价 : ￥" +bidderObject.getString("reply_price"));
									tvPublishTime.setText("回复时间："
											+ bidderObject.getString("reply_time"));
									tvBidPeopleAddress.setText("地址 ："
											+ bidderObject.getString("address"));
									tvQuoteContent.setText("报价详情：\n"
											+ bidderObject.getString("content"));
									int isSelected=bidderObject.getInt("is_selected");
									int isRefund=bidderObject.getInt("is_refund");
									double paidPrice=bidderObject.getDouble("paid_price");
									// The hire button's text, enabled state and visibility depend
									// only on is_selected.
									isHireHimShow(isSelected);
									double CashDespoist=bidderObject.getDouble("paid_price");
									// A refund hides the deposit line whatever was paid. Otherwise
									// the line shows only for a positive amount, e.g. is_refund 0
									// and paid_price 50.0 shows the amount 50.0; when both are
									// zero the line keeps its layout visibility.
									if(isRefund>0){
										tvCashDespoist.setVisibility(View.GONE);
									}else if(paidPrice>0){
										tvCashDespoist.setVisibility(View.VISIBLE);
										tvCashDespoist.setText(Html.fromHtml("<font>"+"已托管了任务保证金 ：￥"+CashDespoist+"</font>"));
									}
								}
							}
						} catch (Exception e) {
							// Any missing key or type mismatch lands here and stops the filling
							// partway, so fields assigned before the failing key keep their new
							// values.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidProgressDialog();
						Log.e(TAG, "报价人详情网络访问出错！");
						showToast(getString(R.string.net_work_error));
					}
				});
		// The tag lets onDestroy cancel this request with cancelAll(this).
		bidDetailRequest.setTag(this);
		mRequestQueue.add(bidDetailRequest);
	}

	@Override
	protected void onDestroy() {
		// Cancelled Volley requests deliver no callback, so the listeners will not touch views
		// after the activity is destroyed.
		mRequestQueue.cancelAll(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	//用户名和真实姓名获取
	private String userName(String user_name,String real_name){
		// Any non-empty real_name wins; e.g. user_name "abc" with real_name "" gives "abc".
		if(!real_name.equals("")){
			return real_name;
		}else{
			return user_name;
		}
	}
	//和他联系的动作处理
	private void contactHim(String tagetId, String title) {
       // The choice between in-app chat and a phone call is made in the dialog, using the fields
       // filled by the detail response.
       SelectChatMode();
	}
	//雇佣他的点击处理
	private void hireHimHandle(String replayId){
		// The reply id comes from the last detail response; the request is not tagged, so
		// onDestroy does not cancel it.
		showProgressDialog("处理中....");
		final String hireHimUrl="http://time.service.example/api/Task/publisherHireReceiver/token/YOUR_API_TOKEN/replyId/"+replayId;
		JsonObjectRequest hireHimRequest=new JsonObjectRequest(Request.Method.GET, hireHimUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					hidProgressDialog();
					if(CommonHttp.isDataValid(response)){
						// Posting this tagged bean reaches onEvent in this activity, which reloads
						// the details so the button shows the hired state from the server.
						EventBean bidDetailEventBean=new EventBean();
						bidDetailEventBean.setTag(EVENT_BUS_TAG);
						EventBus.getDefault().post(bidDetailEventBean);
						showToast("已成功发送雇佣邀请");
					}else{
						showToast("雇佣失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("雇佣失败,数据出错！");
				}
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hidProgressDialog();
				showToast("网络请求错误！");
				
			}
		});
		mRequestQueue.add(hireHimRequest);
	}
	//雇佣按钮的显示处理
	private void isHireHimShow(int isSelected){
		// Worked cases: is_selected 1, 2 or 4 and above disable the button, gray it out and set
		// its text to the hired label; 3 removes it from the layout; 0 or a negative value leave
		// it enabled.
		if(isSelected>=IS_SELECTED_1 && isSelected!=IS_SELECTED_3){
			btnHireHim.setText("已雇佣");
			btnHireHim.setEnabled(false);
			btnHireHim.setFocusable(false);
			btnHireHim.setFocusableInTouchMode(false);
			btnHireHim.setBackgroundColor(Color.parseColor("#eeeeee"));
		}else if(isSelected==IS_SELECTED_3){
			btnHireHim.setVisibility(View.GONE);
		}else{		
			// Text, enabled state and focusability are set explicitly so the button follows the
			// latest response each time this runs after a reload.
			btnHireHim.setText("雇佣TA");
			btnHireHim.setEnabled(true);
			btnHireHim.setFocusable(true);
			btnHireHim.setFocusableInTouchMode(true);
		}
	}
	
	//对雇佣按钮进行刷新
	public void onEvent(EventBean eventBean ){
		if(eventBean.getTag().equals(EVENT_BUS_TAG)){
			initDatas();
		}
	}
	
	//对聊天模式进行选择
	private void SelectChatMode(){
		// The order of the entries is relied on by the click handler: position 0 starts in-app
		// chat, position 1 dials the phone number.
		List<String> chatModeList = new ArrayList<>();
		chatModeList.add("使用在线聊天");
		chatModeList.add("手机:"+mPhoneNumber);
		View chatModelView=LayoutInflater.from(BIDDetailFragmentActivity.this).inflate(R.layout.select_chat_mode_layout, null);
		// The builder and dialog are kept across calls, but a new list view is inflated each time
		// and installed as the dialog's content after show.
		if (dialogBuider == null) {
			dialogBuider = new AlertDialog.Builder(BIDDetailFragmentActivity.this);
		}
		ListView chatModeListView=(ListView)chatModelView.findViewById(R.id.lvChatModeList);
		chatModeListView.setAdapter(new SelectChatModeAdapter(this, chatModeList));
		chatModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
			    case 0:
				    commuicateHim();
				    if(dialog!=null){
				    	dialog.dismiss();
				    }
				    break;
			    case 1:
				    // ACTION_DIAL opens the dialer with the number filled in and does not place
				    // the call itself.
				    Intent call=new Intent(Intent.ACTION_DIAL);
				    call.setData(Uri.parse("tel:" + mPhoneNumber));
				    startActivity(call);
				    if(dialog!=null){
				    	dialog.dismiss();
				    }
				    break;

				default:
					break;
			    }
			}});
		if(dialog==null){
			dialog=dialogBuider.create();
		}
		dialog.show();
		// Setting the content after show replaces the dialog's default body with the freshly
		// inflated list.
		dialog.setContentView(chatModelView);
	}
	
	private void commuicateHim(){
		// The chat is started from a Runnable posted to the handler created with the activity, not
		// directly inside the list click.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String title = "与" + mUserName + "对话中";
				// mUserId is the target of the private chat, and the title is built from the
				// stored display name.
				RongIM.getInstance().startPrivateChat(BIDDetailFragmentActivity.this, mUserId, title);	
			}
		});
	}
}

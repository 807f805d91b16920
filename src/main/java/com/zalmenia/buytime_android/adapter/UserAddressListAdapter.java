/*
 * Shows the user's saved addresses. When a non-empty identification is given, rows also get
 * set-default, edit and delete actions. Delete and set-default POST the user id and address id. A
 * valid response runs an operation-specific success step, then posts three EventBus refresh
 * events. Edit opens the add-address screen with the address fields in a Bundle.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.model.UserAddressModel;
import com.zalmenia.buytime_android.net.CommonHttp;
import com.zalmenia.buytime_android.net.HttpConstant;
import com.zalmenia.buytime_android.net.NormalPostRequest;
import com.zalmenia.buytime_android.ui.UserAddAdressFragmentActivity;
import com.zalmenia.buytime_android.widget.ShowDialogTipsWidget;
import com.zalmenia.buytime_android.widget.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的地址列表：收件人、电话、完整地址，默认地址有标记。
 * 从个人中心进入（identification 为 "myCenter"）时可以设为默认、编辑和删除；
 * 从发布任务进入（identification 为 null）时只用来选择地址。
 * 修改成功后发出和添加地址时相同的刷新事件。
 */
public class UserAddressListAdapter extends CommonAdapter {
	/**
	 * Value of getIsDefault() that marks the default address.
	 */
	private static final int IS_DEFAULT = 1;

	/**
	 * The same list object as mDatas, so removing an entry here also removes its row once
	 * notifyDataSetChanged runs.
	 */
	private List<UserAddressModel> mAddressModels;
	private String mUserId;
	private RequestQueue mRequestQueue;
	private boolean isManage;

	public UserAddressListAdapter(Context context, List<UserAddressModel> addressModels, String userId,
			RequestQueue requestQueue, String identification) {
		super(context, addressModels, R.layout.user_address_list_item);
		mAddressModels = addressModels;
		mUserId = userId;
		mRequestQueue = requestQueue;
		// Any non-null, non-empty identification turns on management. The code does not check for
		// one particular value.
		isManage = identification != null && !identification.equals("");
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		final UserAddressModel model = (UserAddressModel) object;
		((TextView) holder.getView(R.id.tvAddressReceiver)).setText(model.getReceiver());
		((TextView) holder.getView(R.id.tvUserPhoneBumber)).setText(model.getMobile());
		((TextView) holder.getView(R.id.tvUserAddress)).setText(model.getProvince() + model.getCity()
				+ model.getArea() + model.getAddress());

		TextView tvDefault = (TextView) holder.getView(R.id.tvSetDefultAddressName);
		TextView tvEdit = (TextView) holder.getView(R.id.tvEditAddress);
		TextView tvDelete = (TextView) holder.getView(R.id.tvDeleteAddress);
		// Rows are recycled, so a listener set for an earlier non-default address is cleared
		// before the branches below decide whether this row gets one.
		tvDefault.setOnClickListener(null);
		// The default address only shows its label. It gets no click action, even in manage mode.
		if (model.getIsDefault() == IS_DEFAULT) {
			tvDefault.setVisibility(View.VISIBLE);
			tvDefault.setText("默认地址");
			tvDefault.setTextColor(Color.parseColor("#E06B26"));
		} else if (isManage) {
			tvDefault.setVisibility(View.VISIBLE);
			tvDefault.setText("设为默认");
			tvDefault.setTextColor(Color.parseColor("#999999"));
			tvDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefaultAddress(model);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so row layouts line up.
			tvDefault.setVisibility(View.INVISIBLE);
		}

		if (!isManage) {
			tvEdit.setVisibility(View.GONE);
			tvDelete.setVisibility(View.GONE);
			// Edit and delete are hidden, so they need no listeners in selection mode.
			return;
		}
		tvEdit.setVisibility(View.VISIBLE);
		tvDelete.setVisibility(View.VISIBLE);
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAddress(model);
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion waits for confirmation in the tip dialog; only its OK button sends the
				// request.
				ShowDialogTipsWidget.showTipsOk(mContext, "确定要删除这个地址吗 ？",
						new ShowDialogTipsWidget.ShowTipsOKDialogListener() {
							@Override
							public void onOkClick(SweetAlertDialog d) {
								deleteAddress(model);
							}
						});
			}
		});
	}

	/**
	 * 打开编辑地址页，地区按 “省-市-区” 传递
	 */
	private void editAddress(UserAddressModel model) {
		Bundle bundle = new Bundle();
		bundle.putString("receiver", model.getReceiver());
		// The region is joined with dashes, for example province, city and area become
		// "Guangdong-Shenzhen-Nanshan". The edit screen receives it in that form.
		bundle.putString("area", model.getProvince() + "-" + model.getCity() + "-" + model.getArea());
		bundle.putString("address", model.getAddress());
		bundle.putString("phoneNumber", model.getMobile());
		// These Bundle keys and the isEdit value of 2 are what the add-address screen receives for
		// an edit.
		bundle.putInt("isEdit", 2);
		bundle.putString("addrId", model.getId());
		Intent intent = new Intent(mContext, UserAddAdressFragmentActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	private void deleteAddress(final UserAddressModel model) {
		postAddressRequest(HttpConstant.DELETE_ADDRESS_URL, model, new Runnable() {
			@Override
			public void run() {
				// The row is dropped locally only after the server confirms, then the list
				// redraws.
				mAddressModels.remove(model);
				notifyDataSetChanged();
				showToast("删除地址成功!");
			}
		}, "删除地址失败!");
	}

	private void setDefaultAddress(UserAddressModel model) {
		postAddressRequest(HttpConstant.SELECT_DEFULT_ADDRESS_URL, model, new Runnable() {
			@Override
			public void run() {
				// The local model's isDefault is not changed here, so the default label stays on
				// the old row until the list data is replaced.
				showToast("设置默认地址成功!");
			}
		}, "设置默认地址失败!");
	}

	/**
	 * POST userId 和 addrId。成功时执行 onSuccess，并通知地址列表、发布任务和个人资料页刷新。
	 */
	private void postAddressRequest(String url, UserAddressModel model, final Runnable onSuccess,
			final String failMessage) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", mUserId);
		map.put("addrId", model.getId());
		// Sent through the caller's RequestQueue. The listener runs when the response arrives,
		// after the row that started the request may have been recycled.
		mRequestQueue.add(new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// CommonHttp.isDataValid decides success; any other response only shows the
					// operation's failure text.
					if (CommonHttp.isDataValid(response)) {
						onSuccess.run();
						// Each event carries only a tag, and is posted in this order after the
						// success step.
						postUpdate("UserAddressFragmentActivity");
						postUpdate("PublishingTasksUpDate");
						postUpdate("PersonInfoUpDate");
					} else {
						showToast(failMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors show one generic message, whichever operation failed.
				showToast("网络错误 ， 请重试！");
			}
		}, map));
	}

	private void postUpdate(String tag) {
		EventBean eventBean = new EventBean();
		eventBean.setTag(tag);
		// Goes to the default EventBus. Subscribers to EventBean tell these apart by tag.
		EventBus.getDefault().post(eventBean);
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}

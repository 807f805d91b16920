/*
 * Receives WeChat SDK callbacks for a payment result. The activity shows the result layout, builds
 * an IWXAPI with the app ID and passes each launching or new intent to handleIntent, which calls
 * back onResp on this activity. A pay response shows a toast and then closes through AppManager;
 * on success, two EventBus events are posted first.
 */
package com.zalmenia.buytime_android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.buytime_android.AppManager;
import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.EventBean;
import com.zalmenia.buytime_android.ui.BaseFragmentActivity;
import com.zalmenia.buytime_android.wxpay.Constants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	
	private IWXAPI api;

    private TextView tvPayResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

        initView();
    	
    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // The api must exist before any intent is handled, and onNewIntent reuses this instance.
        api.handleIntent(getIntent(), this);
	    
	}

    private void initView() {

        tvPayResult = (TextView) findViewById(R.id.tvPayResult);
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest intent rather than the one that first
		// launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			// Branches on errCode: -2 gets the cancellation toast, 0 gets the success path, and
			// any other code gets the generic not-completed toast; every branch ends in
			// finishActivity.
			if (resp.errCode == -2) {
				Toast.makeText(this, "支付未完成 ， 您取消了本次支付!", Toast.LENGTH_LONG).show();
                AppManager.getAppManager().finishActivity();
			} else if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功！", Toast.LENGTH_LONG).show();

                //如果订单支付成功，刷新详情显示
                EventBean eventBean = new EventBean();
                eventBean.setTag("FINISH_CURRENT_PAGE");
                // Both events are posted before finishActivity, so they go out while this screen
                // is still open.
                EventBus.getDefault().post(eventBean);

                EventBean taskDetailBean = new EventBean();
                taskDetailBean.setTag("TaskDetail");
                EventBus.getDefault().post(taskDetailBean);
                AppManager.getAppManager().finishActivity();

            } else {
				Toast.makeText(this, "支付未完成！", Toast.LENGTH_LONG).show();
                AppManager.getAppManager().finishActivity();
			}
		}
	}
}

/*
 * Receives WeChat payment results and, on success, asks the server for the order's status until it
 * settles. init and onNewIntent hand the intent to the SDK, which calls onResp. A cancel or error
 * closes this screen and PayActivity. On success, the order number saved in shared preferences is
 * checked through API.checkWXOrder, and WXPayListener acts on the returned status. Status 1 makes
 * handler check again after one second, with count capping the repeats.
 */
package com.elretor.bookapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.WXPayStatusEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.activity.PayActivity;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调界面
 * @className WXPayEntryActivity
 * @package com.elretor.bookapp.wxapi
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private TextView tv_pay_result;
	/**
	 * Action code sent with every status request; the listener receives it as action but does not
	 * read it.
	 */
	private static final int CHECK_WX_ORDER = 3414 ;
	/**
	 * Stored when a success response arrives, so each re-check from handler queries the same
	 * order.
	 */
	private String ordersn;
	/**
	 * Re-checks made since the last onResp; handler stops at 5.
	 */
	private int count = 0;

	@Override
	protected int getContentViewId() {

		return R.layout.activity_wx_pay;
	}

	@Override
	protected void init() {

		tv_pay_result = ((TextView) findViewById(R.id.tv_pay_result));
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// The SDK parses the intent and calls back onResp or onReq on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {

		// Resetting here gives each new payment result a full set of re-checks.
		count = 0;
		// Other response types are ignored and leave the screen open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {// 支付成功
				ordersn = SharedPeferencesUtils.getString("ordersn", "");
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				bundle.getString("_wxapi_payresp_prepayid");
				API.checkWXOrder(ordersn, CHECK_WX_ORDER, WXPayStatusEntity.class, new WXPayListener());
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 支付取消
				showToastShort("微信支付取消");
				finish();
				AppManager.getInstance().finishActivity(PayActivity.class);
				pageSwitch();
			} else {// 支付失败
				showToastShort("微信支付失败");
				finish();
				AppManager.getInstance().finishActivity(PayActivity.class);
				pageSwitch();
			}
		}
	}

	// Polls the order status again; gives up after 5 retries
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// count runs 0 to 4 across re-checks, so at most five follow the first check; a sixth
			// pending result arrives with count 5 and ends the flow.
			if (count == 5) {
				showToastShort("支付异常");
				finish();
				AppManager.getInstance().finishActivity(PayActivity.class);
				pageSwitch();
			} else {
				count++;
				API.checkWXOrder(ordersn, CHECK_WX_ORDER, WXPayStatusEntity.class, new WXPayListener());
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Keeps getIntent current with the redelivered result before the SDK reads it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Status 1 is pending, 2 paid, 3 cancelled; any other value does nothing and schedules no
	 * further check.
	 */
	private class WXPayListener implements API.ApiListener {
		@Override
		public void onApiSuccess(int action, Object o, String bak) {

			WXPayStatusEntity wxStatus = ((WXPayStatusEntity) o);
			if (wxStatus.result.status == 1) {
				showToastShort("支付中");
				// The empty message only serves as a one-second timer for handler.
				handler.sendEmptyMessageDelayed(0, 1000);
			} else if (wxStatus.result.status == 2) {
				// Sends this action as a broadcast before closing, so receivers registered for it
				// are told the order is paid.
				Intent intent = new Intent("android.intent.action.login_state_change");
				sendBroadcast(intent);
				showToastShort("支付成功");
				finishActivity();
			} else if (wxStatus.result.status == 3) {
				showToastShort("取消微信支付");
				finish();
				AppManager.getInstance().finishActivity(PayActivity.class);
				pageSwitch();
			}

		}
		@Override
		public void onApiFail(int action, String bak) {

			showToastShort("支付出现异常");
			finish();
			AppManager.getInstance().finishActivity(PayActivity.class);
			pageSwitch();
		}
	}

	private void finishActivity(){
		AppManager.getInstance().finishActivity(PayActivity.class);
		finish();
		pageSwitch();
	}
}

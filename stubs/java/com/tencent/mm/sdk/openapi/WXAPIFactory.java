// Stand-in for the WeChat SDK's WXAPIFactory: WeChat's cancel answer for sign-in, and its unpaid answer for pay.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	/** errCode of WeChat's answer to the next pay requests: -2, the user left WeChat Pay unpaid. Only a test sets another. */
	public static int payAnswer = -2;

	/** The last share handed to WeChat. */
	public static SendMessageToWX.Req lastShare;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;

		WXAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public void unregisterApp() {
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				lastShare = (SendMessageToWX.Req) req;
				return true;
			}
			if (req instanceof PayReq) {
				// WeChat answers the pay request by opening the app's .wxapi.WXPayEntryActivity
				PayResp resp = new PayResp();
				resp.errCode = payAnswer;
				resp.transaction = req.transaction;
				resp.prepayId = ((PayReq) req).prepayId;
				return answer(resp, ".wxapi.WXPayEntryActivity");
			}
			if (req instanceof SendAuth.Req) {
				// sign-in: the user leaves WeChat's sign-in, and WeChat opens the app's .wxapi.WXEntryActivity with that
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				resp.transaction = req.transaction;
				return answer(resp, ".wxapi.WXEntryActivity");
			}
			return false;
		}

		private boolean answer(BaseResp resp, String activity) {
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			int type = intent == null ? 0 : intent.getIntExtra("wx_answer_type", 0);
			BaseResp resp;
			if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			} else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				resp = new SendAuth.Resp();
			} else {
				return false;
			}
			resp.fromBundle(intent.getExtras());
			handler.onResp(resp);
			return true;
		}
	}
}

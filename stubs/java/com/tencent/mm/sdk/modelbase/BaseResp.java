// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, carried in an Intent's extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	/**
	 * The WeChat SDK uses "_wxapi_"-prefixed keys and also stores openId; this stub differs.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt("wx_answer_type", getType());
		bundle.putInt("wx_answer_errcode", errCode);
		bundle.putString("wx_answer_errstr", errStr);
		bundle.putString("wx_answer_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("wx_answer_errcode");
		errStr = bundle.getString("wx_answer_errstr");
		transaction = bundle.getString("wx_answer_transaction");
	}
}

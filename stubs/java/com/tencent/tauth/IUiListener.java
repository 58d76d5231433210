// Stand-in for the QQ SDK's IUiListener: QQ's answer to a sign-in or a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

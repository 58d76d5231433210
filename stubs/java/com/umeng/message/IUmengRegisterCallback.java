// Stand-in for UMeng push's IUmengRegisterCallback: the answer to registering the device for push.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String s, String s1);
}

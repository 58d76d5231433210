/*
 * Receives login results; type is ThirdLoginHelper's platform mark, obj the user data.
 */
package com.elretor.bookapp.engine;

/**
 * 第三方登录回调
 */
public interface IThirdLoginCallBack {
    void onLoginSuccessed(int type,Object obj);
    void onLoginFailed(int type);
}

/*
 * Receives logout results, with type set to the platform mark.
 */
package com.elretor.bookapp.engine;

/**
 * 第三方退出登录回调
 */
public interface IThirdLogoutCallBack {
    void onLogoutSuccessed(int type);
    void onLogoutFailed(int type);
}

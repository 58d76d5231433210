/*
 * Login and logout entry points for QQ, Weibo and WeChat; each method reports its outcome through
 * the callback it is given.
 */
package com.elretor.bookapp.engine;

/**
 * 第三方登录
 */
public interface IThirdLogin {
    void QQLogin(IThirdLoginCallBack callBack);
    void WeiboLogin(IThirdLoginCallBack callBack);
    void WeixinLogin(IThirdLoginCallBack callBack);
    void WeiboLogout(IThirdLogoutCallBack callBack);
    void QQLogout(IThirdLogoutCallBack callBack);
    void WeixinLogout(IThirdLogoutCallBack callBack);
}

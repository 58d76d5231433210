/*
 * WeChat user profile fields: openid, nickname and headimgurl.
 */
package com.elretor.bookapp.entities;

public class WeiXinEntity {

    public String openid;
    public String nickname;
    public String headimgurl;


}

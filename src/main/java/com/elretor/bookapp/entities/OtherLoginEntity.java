/*
 * Gson target for a third-party login reply: code, message and user result.
 */
package com.elretor.bookapp.entities;

public class OtherLoginEntity {

    public int code;
    public String msg;
    public OtherLoginUserInfo result;

}

/*
 * Registration response: code, msg, and a result with userid and uniquekey.
 */
package com.elretor.bookapp.entities;

public class RegisterEntity {

    public int code;
    public String msg;
    public Result result;

    public class Result {
        public String userid;
        public String uniquekey;
    }
}

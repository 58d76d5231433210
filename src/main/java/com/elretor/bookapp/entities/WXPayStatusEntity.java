/*
 * Payment status response: code, msg, and an integer status in its result.
 */
package com.elretor.bookapp.entities;

public class WXPayStatusEntity {

    public int code;
    public String msg;
    public Result result;

    public class Result {
        public int status;
    }
}

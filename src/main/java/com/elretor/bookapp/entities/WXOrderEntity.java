/*
 * Order response: code, msg, and a result with ordersn plus appid, partnerid, prepayid, noncestr,
 * timestamp and sign for a WeChat payment request.
 */
package com.elretor.bookapp.entities;

public class WXOrderEntity {

    public int code;
    public String msg;
    public Result result;

    public class Result {
        public String ordersn;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}

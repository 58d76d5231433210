/*
 * Gson target for a login reply: a status code, a message and the user record under result, with
 * field names matching the JSON keys.
 */
package com.elretor.bookapp.entities;

public class LoginEntity {

    public int code;
    public String msg;
    public UserInfoEntity result;

    /**
     * Every field, including the start and end times, is kept as a string exactly as it arrives.
     */
    public static class UserInfoEntity {
        public String uniquekey;
        public String nickname;
        public String headurl;
        public String url;
        public String levelid;
        public String groupid;
        public String studyid;
        public String starttime;
        public String endtime;
        public String gstarttime;
        public String gendtime;
        public String sstarttime;
        public String sendtime;
        public String g_thstarttime;
        public String g_thendtime;
    }
}

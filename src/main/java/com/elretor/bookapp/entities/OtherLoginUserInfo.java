/*
 * Holds a third-party login user's profile along with several start and end time pairs, and passes
 * it between components through a Parcel. All sixteen fields are strings, written and read in an
 * order that differs from the declaration order. A new field must be added at the same position in
 * both writeToParcel and the Parcel constructor.
 */
package com.elretor.bookapp.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherLoginUserInfo implements Parcelable{
    public String username;
    public String uniquekey;
    public String openId;
    public String headurl;
    public String nickname;
    public String groupid;
    public String studyid;
    public String starttime;
    public String endtime;
    public String gstarttime;
    public String gendtime;
    public String levelid;
    public String sstarttime;
    public String sendtime;
    public String g_thstarttime;
    public String g_thendtime;

    


    /**
     * The only declared constructor; it reads all sixteen fields as strings, any of which may be
     * null.
     */
    protected OtherLoginUserInfo(Parcel in) {
        username = in.readString();
        nickname = in.readString();
        headurl = in.readString();
        levelid = in.readString();
        starttime = in.readString();
        endtime = in.readString();
        uniquekey = in.readString();
        openId = in.readString();
        groupid = in.readString();
        studyid = in.readString();
        // Here the end time is read before the start time, as writeToParcel writes them; changing
        // the order on one side only would swap the two values.
        gendtime = in.readString();
        gstarttime = in.readString();
        sendtime = in.readString();
        sstarttime = in.readString();
        g_thstarttime = in.readString();
        g_thendtime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(headurl);
        dest.writeString(levelid);
        dest.writeString(starttime);
        dest.writeString(endtime);
        dest.writeString(uniquekey);
        dest.writeString(openId);
        dest.writeString(groupid);
        dest.writeString(studyid);
        dest.writeString(gendtime);
        dest.writeString(gstarttime);
        dest.writeString(sendtime);
        dest.writeString(sstarttime);
        dest.writeString(g_thstarttime);
        dest.writeString(g_thendtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor, the only way
     * this class provides to create one.
     */
    public static final Creator<OtherLoginUserInfo> CREATOR = new Creator<OtherLoginUserInfo>() {
        @Override
        public OtherLoginUserInfo createFromParcel(Parcel in) {
            return new OtherLoginUserInfo(in);
        }

        @Override
        public OtherLoginUserInfo[] newArray(int size) {
            return new OtherLoginUserInfo[size];
        }
    };
}

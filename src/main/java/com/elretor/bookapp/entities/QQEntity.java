/*
 * Holds a QQ user's nickname, figureurl_1 and openid and passes them through a Parcel. The three
 * strings are written and read in declaration order.
 */
package com.elretor.bookapp.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class QQEntity implements Parcelable {

    public String nickname;
    public String figureurl_1;
    public String openid;

    /**
     * The only declared constructor; its read order must match writeToParcel exactly.
     */
    protected QQEntity(Parcel in) {
        nickname = in.readString();
        figureurl_1 = in.readString();
        openid = in.readString();
    }

    public static final Creator<QQEntity> CREATOR = new Creator<QQEntity>() {
        @Override
        public QQEntity createFromParcel(Parcel in) {
            return new QQEntity(in);
        }

        @Override
        public QQEntity[] newArray(int size) {
            return new QQEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(figureurl_1);
        dest.writeString(openid);
    }
}

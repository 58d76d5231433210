/*
 * Describes one audio track with its album and local download state, and moves it between
 * components as a Parcel. writeToParcel and the Parcel constructor handle the same nine fields in
 * the same order, starting with audio rather than id. That order must stay identical on both
 * sides, or values land in the wrong fields.
 */
package com.elretor.bookapp.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable {
    public int id;
    public String title;
    public String thumb;
    public String audio;
    public String publishtime;
    public boolean isDownLoaded;

    public int albumId;
    public String albumImg;
    public String albumName;

    /**
     * Not written to the Parcel, so an unparceled copy always has isCheck false.
     */
    public boolean isCheck;


    public AudioInfo() {
    }

    protected AudioInfo(Parcel in) {
        audio = in.readString();
        title = in.readString();
        thumb = in.readString();
        id = in.readInt();
        publishtime = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isDownLoaded = in.readByte() != 0;
        albumId = in.readInt();
        albumImg = in.readString();
        albumName=in.readString();
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audio);
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeInt(id);
        dest.writeString(publishtime);
        dest.writeByte((byte) (isDownLoaded ? 1 : 0));
        dest.writeInt(albumId);
        dest.writeString(albumImg);
        dest.writeString(albumName);
    }
}

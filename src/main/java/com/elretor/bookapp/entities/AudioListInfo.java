/*
 * Pairs a list of AudioInfo items with a position in it so both travel together as one Parcelable.
 */
package com.elretor.bookapp.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AudioListInfo implements Parcelable {
    /**
     * Not checked against the size of lists; any int, including negative values, is stored and
     * parceled as given.
     */
    public int position;
    public List<AudioInfo> lists;

    public AudioListInfo(List<AudioInfo> lists, int position) {
        this.position=position;
        this.lists=lists;
    }

    protected AudioListInfo(Parcel in) {
        position = in.readInt();
        // Reads the list with AudioInfo.CREATOR to match writeTypedList in writeToParcel; a null
        // list written there comes back as null.
        lists = in.createTypedArrayList(AudioInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeTypedList(lists);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioListInfo> CREATOR = new Creator<AudioListInfo>() {
        @Override
        public AudioListInfo createFromParcel(Parcel in) {
            return new AudioListInfo(in);
        }

        @Override
        public AudioListInfo[] newArray(int size) {
            return new AudioListInfo[size];
        }
    };
}

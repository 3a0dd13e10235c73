/*
 * A Parcelable pair of album name and album number, with the name returned by toString for the
 * album spinner. The parcel constructor reads the fields in the order writeToParcel writes them:
 * name, then number.
 */
package com.mivono.appyvent.event_feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of the event feed, passed to the share screen to pick where a post goes.
 */
public class EventAlbum implements Parcelable {

    private String mAlbumName;
    private String mAlbumNo;

    public EventAlbum() {
    }

    /**
     * The reads must mirror writeToParcel's order; swapping them would swap name and number on the
     * receiving side.
     */
    protected EventAlbum(Parcel in) {
        mAlbumName = in.readString();
        mAlbumNo = in.readString();
    }

    public static final Creator<EventAlbum> CREATOR = new Creator<EventAlbum>() {
        @Override
        public EventAlbum createFromParcel(Parcel in) {
            return new EventAlbum(in);
        }

        @Override
        public EventAlbum[] newArray(int size) {
            return new EventAlbum[size];
        }
    };

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public String getAlbumNo() {
        return mAlbumNo;
    }

    public void setAlbumNo(String albumNo) {
        mAlbumNo = albumNo;
    }

    /** The album spinner shows this. */
    @Override
    public String toString() {
        // An ArrayAdapter takes each spinner row's text from toString, so returning the name here
        // is what labels the rows.
        return mAlbumName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlbumName);
        dest.writeString(mAlbumNo);
    }
}

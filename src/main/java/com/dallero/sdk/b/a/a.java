package com.dallero.sdk.b.a;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad: its type (1 is video, anything else is web), its orientation (0 when unset, else
 * Configuration's values), its page's URL and its video's URL.
 */
public class a implements Parcelable {
    private final int a;
    private final int b;
    private final String c;
    private final String d;

    public a(int type, int orientation, String pageUrl, String videoUrl) {
        a = type;
        b = orientation;
        c = pageUrl;
        d = videoUrl;
    }

    /** The ad's type: 1 is video, anything else is web. */
    public int a() {
        return a;
    }

    /** The ad's orientation: 0 when unset. */
    public int k() {
        return b;
    }

    /** The page's URL. */
    public String b() {
        return c;
    }

    /** The video's URL. */
    public String c() {
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeInt(b);
        parcel.writeString(c);
        parcel.writeString(d);
    }

    public static final Creator<a> CREATOR = new Creator<a>() {
        @Override
        public a createFromParcel(Parcel parcel) {
            return new a(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString());
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
}

/*
 * Pairs a URL with a local path as an immutable value. Two instances are equal when both strings
 * match, nulls included, and hashCode is built from the same two fields, so it agrees with equals.
 * It travels through a Parcel as the URL followed by the path, in that order for both writing and
 * reading.
 */
package com.tellavio.utility.instadownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaData implements Parcelable {
    public static final class MediaDataCreator implements Parcelable.Creator {
        
        @Override 
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates arguments left to right, so the first string read becomes url and the
            // second becomes path, matching writeToParcel.
            MediaData mediaData = new MediaData(parcel.readString(), parcel.readString());
            return mediaData;
        }
        
        @Override 
        public final Object[] newArray(int i) {
            return new MediaData[i];
        }

    } 
    private final String url;
    private final String path;

    public final String getPath() {
        return this.path;
    }

    public MediaData() {
        // Mask 3 sets both bits, so both fields start null.
        this(null, null, 3, null);
    }

    public MediaData(String url, String path) {
        super();
        this.url = url;
        this.path = path;
    }

    public MediaData(String url, String path, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : url, (mask & 2) != 0 ? null : path);
    }

    public final String getUrl() {
        return this.url;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once. Otherwise the other object must be a MediaData
        // whose url and path compare equal, with null matching only null.
        if(this != other) {
            if(other instanceof MediaData) {
                MediaData mediaData = (MediaData) other;
                if(Intrinsics.areEqual(this.url, mediaData.url) && Intrinsics.areEqual(this.path, mediaData.path)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String url = this.url;
        // Computes 31 times the url hash plus the path hash, with null counting as 0. For example,
        // two null fields hash to 0, as does any instance equal to that one.
        int i = (url != null ? url.hashCode() : 0) * 0x1F;
        String path = this.path;
        return i + (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MediaData(url=" + this.url + ", path=" + this.path + ")";
    }
    
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.url);
        parcel.writeString(this.path);
    }

    public static final Creator CREATOR = new MediaDataCreator();

}

/*
 * Describes one media file: its path and name, whether it has been downloaded, whether it is
 * selected, and a nullable filter of image, video or both. Every field can be changed through a
 * setter, and the object is passed between Android components as a Parcelable. The two booleans
 * travel as ints 1 or 0 and the filter as a presence flag followed by its constant name;
 * writeToParcel and MediaFileDataCreator.createFromParcel must keep the same order. equals and
 * hashCode are not overridden, so instances compare by reference.
 */
package com.tellavio.utility.instadownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaFileData implements Parcelable {
    private String path;
    private String name;
    private boolean downloaded;
    private MediaFilter mediaFilter;
    private boolean selected;
    public static final class MediaFileDataCreator implements Parcelable.Creator {
        
        @Override 
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Arguments are evaluated left to right, matching the write order: path, name,
            // downloaded, filter flag and name, selected. Any nonzero int reads back as true, and
            // a zero filter flag leaves the filter null without reading a string.
            MediaFileData mediaFileData = new MediaFileData(parcel.readString(), parcel.readString(), parcel.readInt() != 0, (parcel.readInt() == 0 ? null : Enum.valueOf(MediaFilter.class, parcel.readString())), parcel.readInt() != 0);
            return mediaFileData;
        }
        
        @Override 
        public final Object[] newArray(int i) {
            return new MediaFileData[i];
        }

    } 
    public enum MediaFilter {
        IMAGE,
        VIDEO,
        BOTH;
        
        static {
            new MediaKindToken(null);
        }
        
        public static final class MediaKindToken {

            private MediaKindToken() {
                super();
            }

            public MediaKindToken(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
    public MediaFileData() {
        // Mask 31 sets all five bits, so both strings and the filter start null and both booleans
        // false.
        this(null, null, false, null, false, 31, null);
    }

    public MediaFileData(String path, String name, boolean downloaded, MediaFilter mediaFilter, boolean selected) {
        this.path = path;
        this.name = name;
        this.downloaded = downloaded;
        this.mediaFilter = mediaFilter;
        this.selected = selected;
    }

    public MediaFileData(String path, String name, boolean downloaded, MediaFilter mediaFilter, boolean selected, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is path, 2 name, 4 downloaded, 8 mediaFilter and 16 selected. A set bit replaces
        // the passed value with null or false.
        this((mask & 1) != 0 ? null : path, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? false : downloaded,
                (mask & 8) != 0 ? null : mediaFilter, (mask & 16) != 0 ? false : selected);
    }

    public final void setMediaFilter(MediaFilter mediaFilter) {
        this.mediaFilter = mediaFilter;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public final String getName() {
        return this.name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int describeContents() {
        return 0;
    }

    public final boolean isDownloaded() {
        return this.downloaded;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final String getPath() {
        return this.path;
    }

    public final MediaFilter getMediaFilter() {
        return this.mediaFilter;
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.path);
        parcel.writeString(this.name);
        // Booleans are written as ints because the reader converts them back with != 0.
        parcel.writeInt(this.downloaded ? 1 : 0);
        if(this.mediaFilter != null) {
            parcel.writeInt(1);
            parcel.writeString(this.mediaFilter.name());
        }
        else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.selected ? 1 : 0);
    }
    public static final Creator CREATOR = new MediaFileDataCreator();

}

/*
 * Holds one media file of a download: its source URL, display URL, local path, an int download id,
 * a nullable image/video type and a nullable status. It is passed between Android components as a
 * Parcelable. writeToParcel and DownloadFileCreator.createFromParcel must keep the same field
 * order: id, url, path, downloadId, displayUrl, then each nullable enum as an int presence flag
 * followed by its constant name. Setters change the object in place, but id and url have no
 * setter, so they are fixed at construction. DownloadItem embeds this same parcel layout for each
 * of its files.
 */
package com.tellavio.utility.instadownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadFile implements Parcelable {
    private long id;
    private String url; 
    private String path;
    private int downloadId;
    private String displayUrl;
    private FileMediaType mediaType;
    private FileStatus status;
    
    public static final class DownloadFileCreator implements Parcelable.Creator {
        
        @Override 
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates these arguments left to right, so the reads happen in exactly the
            // order writeToParcel wrote them. A flag of 0 means the enum was null and no name
            // follows. Otherwise Enum.valueOf maps the stored name back and throws if no constant
            // has that name.
            DownloadFile downloadFile = new DownloadFile(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString(), (parcel.readInt() == 0 ? null : Enum.valueOf(FileMediaType.class, parcel.readString())), (parcel.readInt() == 0 ? null : Enum.valueOf(FileStatus.class, ((String)parcel.readString()))));
            return downloadFile;
        }
        
        @Override 
        public final Object[] newArray(int i) {
            // Typed as DownloadFile[] so Parcel can fill arrays of this class.
            return new DownloadFile[i];
        }

    } 

    public enum FileMediaType {
        IMAGE,
        VIDEO;
        
        static {
            new EntryMediaTypeToken(null);
        }

        public static final class EntryMediaTypeToken {

            private EntryMediaTypeToken() {
                super();
            }

            public EntryMediaTypeToken(DefaultConstructorMarker marker) {
                this();
            }

        }
    }
    
    /**
     * The constant names are what travel through the parcel, so renaming one stops older parcels
     * holding the old name from being read.
     */
    public enum FileStatus {
        DOWNLOADING,
        PAUSED,
        CANCELLED,
        COMPLETED;

        static {
            new EntryDownloadStatusToken(null);
        }
        
        public static final class EntryDownloadStatusToken {

            private EntryDownloadStatusToken() {
                super();
            }

            public EntryDownloadStatusToken(DefaultConstructorMarker marker) {
                this();    
            }

        }
    }

    public DownloadFile() {
        // Mask 127 has all seven low bits set, so every argument is replaced by its default: id 0,
        // downloadId -1 and the rest null.
        this(0L, null, null, 0, null, null, null, 127, null);
    }

    public DownloadFile(long id, String url, String path, int downloadId, String displayUrl, FileMediaType mediaType, FileStatus status) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.downloadId = downloadId;
        this.displayUrl = displayUrl;
        this.mediaType = mediaType;
        this.status = status;
    }

    public DownloadFile(long id, String url, String path, int downloadId, String displayUrl, FileMediaType mediaType, FileStatus status, int mask, DefaultConstructorMarker marker) {
        // Each bit of mask selects the default for one argument in parameter order, from 1 for id
        // up to 0x40 for status. For example, mask 8 keeps every passed value but sets downloadId
        // to -1. marker is never read.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? null : url, (mask & 4) != 0 ? null : path,
                (mask & 8) != 0 ? -1 : downloadId, (mask & 16) != 0 ? null : displayUrl,
                (mask & 0x20) != 0 ? null : mediaType, (mask & 0x40) != 0 ? null : status);
    }

    public final void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public final void setStatus(FileStatus status) {
        this.status = status;
    }

    public final void setMediaType(FileMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public final void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    // True when the given fetch download points at this file's URL.
    public final boolean hasSameUrl(com.tonyodev.fetch2.Download download) {
        // A null download yields a null URL, and Intrinsics.areEqual is null-safe, so this returns
        // true when download is null and this file's url is also null.
        String fetchUrl = download != null ? download.getUrl() : null;
        return Intrinsics.areEqual(fetchUrl, this.url);
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public int describeContents() {
        return 0;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getDownloadId() {
        return this.downloadId;
    }

    public final long getId() {
        return this.id;
    }

    public final FileMediaType getMediaType() {
        return this.mediaType;
    }

    public final FileStatus getStatus() {
        return this.status;
    }

    public final String getDisplayUrl() {
        return this.displayUrl;
    }

    public final String getUrl() {
        return this.url;
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeString(this.url);
        parcel.writeString(this.path);
        parcel.writeInt(this.downloadId);
        parcel.writeString(this.displayUrl);
        // The presence flag before the name lets a null enum survive the round trip; the reader
        // checks this int before deciding whether to read a string.
        if(this.mediaType != null) {
            parcel.writeInt(1);
            parcel.writeString(this.mediaType.name());
        }
        else {
            parcel.writeInt(0);
        }
        if(this.status != null) {
            parcel.writeInt(1);
            parcel.writeString(this.status.name());
        }
        else {
            parcel.writeInt(0);
        }
    }
    /**
     * Android looks up this static field by name to rebuild instances from a parcel, including the
     * nested files inside a DownloadItem.
     */
    public static final Creator CREATOR = new DownloadFileCreator();

    
}

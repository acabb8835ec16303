/*
 * Describes one downloadable post and its progress: owner and user names, descriptions, tags,
 * source and post URLs, a local path, counts, a nullable media type and status, a date, and the
 * list of DownloadFile entries that make it up. It is passed between Android components as a
 * Parcelable. writeToParcel and DownloadItemCreator.createFromParcel share one strict field order.
 * Nullable lists are written as a presence flag, a size and then the elements, and nullable enums
 * as a flag and a constant name. Each file in the list is written inline with DownloadFile's own
 * parcel layout, so changing that layout changes this one too.
 */
package com.tellavio.utility.instadownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadItem implements Parcelable {
    private long id;
    private int count;
    private String fullName;
    private String fullDescription;
    private String description;
    private String originalUrl;
    private String profilePicUrl;
    private String userName;
    private String ownerName;
    private ArrayList<String> tags;
    private String path;
    private String postUrl;
    private String title;
    private int progress;
    private int completedCount;
    /**
     * Created lazily by addFile when null. getFiles returns this same list, so a caller that
     * changes it changes the item.
     */
    private ArrayList<DownloadFile> files;
    private MediaType mediaType;
    private DownloadStatus status;
    private Date date;
    // Read from the post page; not parcelled
    private String fileName;
    /**
     * width, height, previewUrl and mediaId, like fileName, are not written to the parcel, so
     * after a round trip they come back as 0 or null.
     */
    private int width;
    private int height;
    private String previewUrl;
    private long mediaId;
    public static final class DownloadItemCreator implements Parcelable.Creator {
        @Override 
        public final Object createFromParcel(Parcel in) {
            // The reads must mirror writeToParcel field for field. A new field has to be inserted
            // at the same position in both methods, or every later value is read from the wrong
            // place.
            Intrinsics.checkParameterIsNotNull(in, "in");
            long id = in.readLong();
            int count = in.readInt();
            String fullName = in.readString();
            String fullDescription = in.readString();
            String description = in.readString();
            String originalUrl = in.readString();
            String profilePicUrl = in.readString();
            String userName = in.readString();
            String ownerName = in.readString();
            ArrayList<String> tags = null;
            // A zero flag means tags was null. A present but empty list gives flag 1 and size 0,
            // so no strings are read and an empty list is restored rather than null.
            if (in.readInt() != 0) {
                int tagCount = in.readInt();
                ArrayList<String> tagList = new ArrayList<String>(tagCount);
                // Counts down from tagCount, reading exactly as many strings as writeToParcel
                // wrote after the size.
                for (; tagCount != 0; tagCount = tagCount - 1) {
                    tagList.add(in.readString());
                }
                tags = tagList;
            }
            String path = in.readString();
            String postUrl = in.readString();
            String title = in.readString();
            int progress = in.readInt();
            int completedCount = in.readInt();
            ArrayList<DownloadFile> files = null;
            if (in.readInt() != 0) {
                int fileCount = in.readInt();
                ArrayList<DownloadFile> fileList = new ArrayList<DownloadFile>(fileCount);
                while (fileCount != 0) {
                    // Each file is decoded from the same parcel at its current position, consuming
                    // exactly what DownloadFile.writeToParcel produced for it.
                    fileList.add((DownloadFile) DownloadFile.CREATOR.createFromParcel(in));
                    fileCount = fileCount - 1;
                }
                files = fileList;
            }
            // Enum.valueOf throws if the stored name matches no constant, so renaming a MediaType
            // or DownloadStatus constant breaks reading parcels written with the old name.
            MediaType mediaType = (in.readInt() != 0) ? Enum.valueOf(DownloadItem.MediaType.class, in.readString()) : null;
            DownloadStatus status = (in.readInt() != 0) ? Enum.valueOf(DownloadStatus.class, in.readString()) : null;
            Date date = (Date) in.readSerializable();
            // The 19-argument constructor leaves fileName, width, height, previewUrl and mediaId
            // unset, so they are null or 0 on the rebuilt item.
            DownloadItem downloadItem = new DownloadItem(id, count, fullName, fullDescription, description, originalUrl, profilePicUrl, userName, ownerName, tags, path, postUrl, title, progress, completedCount, files, mediaType, status, date);

            return downloadItem;
        }

        @Override
        public final Object[] newArray(int i) {
            return new DownloadItem[i];
        }

    }
    
    public enum DownloadStatus {
        DOWNLOADING,
        PAUSED,
        CANCELLED,
        COMPLETED;
        
        static {
            new DownloadStatusToken(null);
        }        
        
        public static final class DownloadStatusToken {

            private DownloadStatusToken() {
                super();
            }

            public DownloadStatusToken(DefaultConstructorMarker marker) {
                this();              
            }
        }
    }
    
    public enum MediaType {
        IMAGE,
        VIDEO;
        
        static {
            new MediaTypeToken(null);
        }
        
        public static final class MediaTypeToken {

            private MediaTypeToken() {
                super();
            }
            
            public MediaTypeToken(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
    public DownloadItem() {
        // 524287 is 0x7FFFF, all 19 mask bits set, so every field takes its default: id and count
        // -1, progress and completedCount 0, and everything else null. DownloadFile's default id,
        // by contrast, is 0.
        this(0L, 0, null, null, null, null, null, null, null, null, null, null, null, 0, 0, null, null, null, null, 524287, null);
    }

    public DownloadItem(long id, int count, String fullName, String fullDescription, String description, String originalUrl, String profilePicUrl, String userName, String ownerName, ArrayList<String> tags, String path, String postUrl, String title, int progress, int completedCount, ArrayList<DownloadFile> files, MediaType mediaType, DownloadStatus status, Date date) {
        this.id = id;
        this.count = count;
        this.fullName = fullName;
        this.fullDescription = fullDescription;
        this.description = description;
        this.originalUrl = originalUrl;
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.ownerName = ownerName;
        this.tags = tags;
        this.path = path;
        this.postUrl = postUrl;
        this.title = title;
        this.progress = progress;
        this.completedCount = completedCount;
        this.files = files;
        this.mediaType = mediaType;
        this.status = status;
        this.date = date;
    }

    // Applies the default value for every argument whose bit is set in mask.
    public DownloadItem(long id, int count, String fullName, String fullDescription, String description, String originalUrl, String profilePicUrl, String userName, String ownerName, ArrayList<String> tags, String path, String postUrl, String title, int progress, int completedCount, ArrayList<DownloadFile> files, MediaType mediaType, DownloadStatus status, Date date, int mask, DefaultConstructorMarker marker) {
        // Bits run in parameter order from 1 for id to 0x40000 for date. For example, mask 0x2001
        // resets id to -1 and progress to 0 and keeps every other passed value.
        this((mask & 1) != 0 ? -1L : id, (mask & 2) != 0 ? -1 : count, (mask & 4) != 0 ? null : fullName,
                (mask & 8) != 0 ? null : fullDescription, (mask & 16) != 0 ? null : description,
                (mask & 0x20) != 0 ? null : originalUrl, (mask & 0x40) != 0 ? null : profilePicUrl,
                (mask & 0x80) != 0 ? null : userName, (mask & 0x100) != 0 ? null : ownerName,
                (mask & 0x200) != 0 ? null : tags, (mask & 0x400) != 0 ? null : path,
                (mask & 0x800) != 0 ? null : postUrl, (mask & 0x1000) != 0 ? null : title,
                (mask & 0x2000) != 0 ? 0 : progress, (mask & 0x4000) != 0 ? 0 : completedCount,
                (mask & 0x8000) != 0 ? null : files, (mask & 0x10000) != 0 ? null : mediaType,
                (mask & 0x20000) != 0 ? null : status, (mask & 0x40000) != 0 ? null : date);
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public final void addFile(DownloadFile downloadFile) {
        // A null file is ignored rather than stored, so this method never puts a null entry into
        // the list.
        if(downloadFile == null) {
            return;
        }
        // The list is created on first use, so an item built with null files starts collecting
        // entries here and afterwards parcels a files flag of 1 instead of 0.
        if(this.files == null) {
            this.files = new ArrayList<DownloadFile>();
        }
        ArrayList<DownloadFile> fileList = this.files;
        if(fileList != null) {
            fileList.add(downloadFile);
        }
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public final void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public final void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public int describeContents() {
        return 0;
    }

    public final String getOriginalUrl() {
        return this.originalUrl;
    }

    public final int getCount() {
        return this.count;
    }

    public final ArrayList<DownloadFile> getFiles() {
        return this.files;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }

    public final String getUserName() {
        return this.userName;
    }

    // Joins the tags, each followed by a space; null when there are none.
    public final String getTagsText() {
        // Only a non-null, non-empty list reaches the builder. For example, tags ["#a", "#b"] give
        // "#a #b " with a trailing space, while both null and an empty list give null.
        if(this.tags != null && (this.tags == null || !this.tags.isEmpty())) {
            StringBuilder builder = new StringBuilder();
            ArrayList<String> tagList = this.tags;
            if(tagList != null) {
                for(String tag: tagList) {
                    builder.append(tag);
                    builder.append(" ");
                }
                return builder.toString();
            }
        }
        return null;
    }

    public final ArrayList<String> getTags() {
        return this.tags;
    }

    public final String getFullDescription() {
        return this.fullDescription;
    }

    public final String getProfilePicUrl() {
        return this.profilePicUrl;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final String getPreviewUrl() {
        return this.previewUrl;
    }

    public final void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public final long getMediaId() {
        return this.mediaId;
    }

    public final void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeLong(this.id);
        parcel.writeInt(this.count);
        parcel.writeString(this.fullName);
        parcel.writeString(this.fullDescription);
        parcel.writeString(this.description);
        parcel.writeString(this.originalUrl);
        parcel.writeString(this.profilePicUrl);
        parcel.writeString(this.userName);
        parcel.writeString(this.ownerName);
        // Writes flag 1, then the size, then each tag; the reader relies on the size to know how
        // many strings to consume.
        if(this.tags != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.tags.size());
            for(String tag: this.tags) {
                parcel.writeString(tag);
            }
        }
        else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.path);
        parcel.writeString(this.postUrl);
        parcel.writeString(this.title);
        parcel.writeInt(this.progress);
        parcel.writeInt(this.completedCount);
        // Each file writes itself in place. A null element in the list would cause a
        // NullPointerException at file.writeToParcel; addFile never adds one.
        if(this.files != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.files.size());
            for(DownloadFile file: this.files) {
                file.writeToParcel(parcel, 0);
            }
        }
        else {
            parcel.writeInt(0);
        }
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
        // Written last to match the final readSerializable in createFromParcel. Date is
        // Serializable, so it needs no custom layout.
        parcel.writeSerializable(this.date);
    }
    
    /**
     * Android locates this static field by name when it rebuilds a DownloadItem from a parcel.
     */
    public static final Creator CREATOR = new DownloadItemCreator();

}

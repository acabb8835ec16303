/*
 * Bundles a list of MediaFileData with a long timestamp and gives the pair value equality. The
 * constructor rejects a null list, and there are no setters, so the list reference and the
 * timestamp are fixed after construction. Whoever holds the list can still change its contents.
 */
package com.tellavio.utility.instadownloader.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StatusList {
    private List<MediaFileData> mediaFileDataList;
    private long latestFileTimeStamp;

    public StatusList(List<MediaFileData> mediaFileDataList, long latestFileTimeStamp) {
        super();
        // Throws when the list is null, so getMediaFileDataList never returns null.
        Intrinsics.checkParameterIsNotNull(mediaFileDataList, "mediaFileDataList");
        this.mediaFileDataList = mediaFileDataList;
        this.latestFileTimeStamp = latestFileTimeStamp;
    }

    public final long getLatestFileTimeStamp() {
        return this.latestFileTimeStamp;
    }

    public final List<MediaFileData> getMediaFileDataList() {
        return this.mediaFileDataList;
    }

    @Override
    public boolean equals(Object other) {
        if(this != other) {
            if(!(other instanceof StatusList)) {
                return false;
            }
            // List equality compares elements with MediaFileData.equals, which is not overridden,
            // so two lists match only when they hold the same instances in the same order.
            if(!Intrinsics.areEqual(this.mediaFileDataList, ((StatusList)other).mediaFileDataList)) {
                return false;
            }
            if(this.latestFileTimeStamp != ((StatusList)other).latestFileTimeStamp) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<MediaFileData> list = this.mediaFileDataList;
        int i = (list != null ? list.hashCode() : 0) * 0x1F;
        // Folds the 64-bit timestamp into 32 bits by xoring its high and low halves. For example,
        // 0x100000001 becomes 0. The result is added to 31 times the list hash.
        return i + ((int)(this.latestFileTimeStamp ^ (this.latestFileTimeStamp >>> 0x20)));
    }

    @Override
    public String toString() {
        return "StatusList(mediaFileDataList=" + this.mediaFileDataList + ", latestFileTimeStamp=" + this.latestFileTimeStamp + ")";
    }

}

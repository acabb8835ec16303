/*
 * Lists media files from a folder given relative to the external storage root. Only files modified
 * after a timestamp whose extension fits the folder's media filter are kept. listMedia scans the
 * folder through MediaFileFilter and wraps each match in a MediaFileData with name, path and
 * filter. It then sorts the collected list by modification time and returns it. The companion's
 * extension checks are shared by the filter and usable on their own.
 */
package com.tellavio.utility.instadownloader.utils;

import android.os.Environment;

import com.tellavio.utility.instadownloader.model.MediaFileData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class MediaFolder
{
    public static final MediaFolderCompanion Companion;
    private final String path;
    /**
     * Cut-off in the units of File.lastModified (milliseconds); only files strictly newer pass.
     */
    private final long timestamp;
    private final MediaFileData.MediaFilter type;

    static {
        Companion = new MediaFolderCompanion(null);
    }

    /**
     * Never cleared, so each listMedia call appends to the list returned earlier.
     */
    private final ArrayList<MediaFileData> items;

    // Accepts files newer than the timestamp whose extension fits the folder's media type
    public final class MediaFileFilter implements FilenameFilter
    {
        /**
         * Example: timestamp 1000 rejects a file modified at 1000 and accepts one at 1001. A file
         * whose time reads as 0 is rejected for any non-negative timestamp. After the time check,
         * IMAGE accepts only image names and VIDEO only video names. Any other filter value
         * accepts both.
         */
        @Override
        public boolean accept(final File dir, final String name) {
            Intrinsics.checkParameterIsNotNull((Object)dir, "dir");
            Intrinsics.checkParameterIsNotNull((Object)name, "name");
            final boolean isNewer = new File(dir, name).lastModified() > MediaFolder.this.timestamp;
            if (!isNewer) {
                return false;
            }
            boolean matches;
            switch (MediaFolder.this.getType()) {
                case IMAGE: {
                    matches = MediaFolder.Companion.isImageFile(name);
                    break;
                }
                case VIDEO: {
                    matches = MediaFolder.Companion.isVideoFile(name);
                    break;
                }
                default: {
                    matches = MediaFolder.Companion.isImageFile(name) || MediaFolder.Companion.isVideoFile(name);
                    break;
                }
            }
            return matches;
        }
    }

    public static final class MediaFolderCompanion {
        private MediaFolderCompanion() {
        }

        public MediaFolderCompanion(final DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Case-sensitive: only the all-lower and all-upper spellings listed here pass, so "a.Jpg"
         * is rejected.
         */
        public final boolean isImageFile(final String name) {
            Intrinsics.checkParameterIsNotNull((Object)name, "name");
            return StringsKt.endsWith(name, ".jpg", false) || StringsKt.endsWith(name, ".JPG", false) || StringsKt.endsWith(name, ".jpeg", false) || StringsKt.endsWith(name, ".JPEG", false) || StringsKt.endsWith(name, ".png", false) || StringsKt.endsWith(name, ".PNG", false);
        }

        public final boolean isVideoFile(final String name) {
            Intrinsics.checkParameterIsNotNull((Object)name, "name");
            // Only ".mp4" and ".MP4" count as video; other spellings and formats are rejected.
            return StringsKt.endsWith(name, ".mp4", false) || StringsKt.endsWith(name, ".MP4", false);
        }
    }

    public MediaFolder(String mediaPath, final MediaFileData.MediaFilter mediaFilter, final long timestamp) {
        Intrinsics.checkParameterIsNotNull((Object)mediaPath, "MEDIA_PATH");
        Intrinsics.checkParameterIsNotNull((Object)mediaFilter, "MEDIA_TYPE");
        this.path = mediaPath;
        this.type = mediaFilter;
        this.timestamp = timestamp;
        this.items = new ArrayList<MediaFileData>();
    }

    public final MediaFileData.MediaFilter getType() {
        return this.type;
    }

    public final ArrayList<MediaFileData> listMedia() {
        final File file = new File(Environment.getExternalStorageDirectory(), this.path);
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added. The folder is scanned again on each of the three calls.
        if (file.listFiles((FilenameFilter)new MediaFileFilter()) != null) {
            final File[] listFiles = file.listFiles((FilenameFilter)new MediaFileFilter());
            Intrinsics.checkExpressionValueIsNotNull((Object)listFiles, "home.listFiles(FileExtensionFilter())");
            if (true ^ (listFiles.length == 0)) {
                for (final File mediaFile : file.listFiles((FilenameFilter)new MediaFileFilter())) {
                    final MediaFileData mediaFileData = new MediaFileData(null, null, false, null, false, 31, null);
                    Intrinsics.checkExpressionValueIsNotNull((Object)mediaFile, "file");
                    mediaFileData.setName(mediaFile.getName());
                    mediaFileData.setPath(mediaFile.getPath());
                    // Each entry takes the folder's filter, not one worked out from its own
                    // extension, so in a mixed folder videos are marked with the folder's type.
                    mediaFileData.setMediaFilter(this.type);
                    this.items.add(mediaFileData);
                }
            }
        }
        // newest first
        Collections.sort(this.items, (first, second) -> Long.compare(new File(second.getPath()).lastModified(), new File(first.getPath()).lastModified()));
        // The returned list is the items field itself, so later listMedia calls also change a list
        // the caller already holds.
        return this.items;
    }

}

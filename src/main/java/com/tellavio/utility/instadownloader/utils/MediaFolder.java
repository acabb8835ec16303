package com.tellavio.utility.instadownloader.utils;

import android.os.Environment;

import com.tellavio.utility.instadownloader.model.MediaFileData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public final class MediaFolder
{
    public static final MediaFolderCompanion Companion;
    private final String path;
    private final long timestamp;
    private final MediaFileData.MediaFilter type;

    static {
        Companion = new MediaFolderCompanion(null);
    }

    private final ArrayList<MediaFileData> items;

    // Accepts files newer than the timestamp whose extension fits the folder's media type
    public final class MediaFileFilter implements FilenameFilter
    {
        @Override
        public boolean accept(final File dir, final String name) {
            e.n.b.f_2.b((Object)dir, "dir");
            e.n.b.f_2.b((Object)name, "name");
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

        public MediaFolderCompanion(final e.n.b.d_2 marker) {
            this();
        }

        public final boolean isImageFile(final String name) {
            e.n.b.f_2.b((Object)name, "name");
            return e.q.d_2.a(name, ".jpg", false, 2, (Object)null) || e.q.d_2.a(name, ".JPG", false, 2, (Object)null) || e.q.d_2.a(name, ".jpeg", false, 2, (Object)null) || e.q.d_2.a(name, ".JPEG", false, 2, (Object)null) || e.q.d_2.a(name, ".png", false, 2, (Object)null) || e.q.d_2.a(name, ".PNG", false, 2, (Object)null);
        }

        public final boolean isVideoFile(final String name) {
            e.n.b.f_2.b((Object)name, "name");
            return e.q.d_2.a(name, ".mp4", false, 2, (Object)null) || e.q.d_2.a(name, ".MP4", false, 2, (Object)null);
        }
    }

    public MediaFolder(String mediaPath, final MediaFileData.MediaFilter mediaFilter, final long timestamp) {
        e.n.b.f_2.b((Object)mediaPath, "MEDIA_PATH");
        e.n.b.f_2.b((Object)mediaFilter, "MEDIA_TYPE");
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
        if (file.listFiles((FilenameFilter)new MediaFileFilter()) != null) {
            final File[] listFiles = file.listFiles((FilenameFilter)new MediaFileFilter());
            e.n.b.f_2.a((Object)listFiles, "home.listFiles(FileExtensionFilter())");
            if (true ^ (listFiles.length == 0)) {
                for (final File mediaFile : file.listFiles((FilenameFilter)new MediaFileFilter())) {
                    final MediaFileData mediaFileData = new MediaFileData(null, null, false, null, false, 31, null);
                    e.n.b.f_2.a((Object)mediaFile, "file");
                    mediaFileData.setPath(mediaFile.getName());
                    mediaFileData.setUrl(mediaFile.getPath());
                    mediaFileData.setStatus(this.type);
                    this.items.add(mediaFileData);
                }
            }
        }
        return this.items;
    }

}

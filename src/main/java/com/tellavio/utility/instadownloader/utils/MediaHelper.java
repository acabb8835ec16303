package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.MediaFileData;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MediaHelper
{
    public static final MediaHelperCompanion Companion;
    
    static {
        new ThreadPoolExecutor(1, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        Companion = new MediaHelperCompanion(null);
    }
    
    public static final class MediaHelperCompanion
    {
        private MediaHelperCompanion() {
        }
        
        public MediaHelperCompanion(final e.n.b.d_2 marker) {
            this();
        }
        
        public final void deleteFile(final String path) {
            try {
                if (TextUtils.isEmpty((CharSequence)path)) {
                    return;
                }
                final File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                if (file.isDirectory()) {
                    return;
                }
                file.delete();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        public final void loadImageWithSize(final String url, final int placeholder, final ImageView imageView, final int width, final int height) {
            try {
                if (!TextUtils.isEmpty((CharSequence)url) && imageView != null) {
                    final c.a.a.r.a_2 skipCacheOptions = new c.a.a.r.f_2().a(false);
                    e.n.b.f_2.a((Object)skipCacheOptions, "options.skipMemoryCache(false)");
                    final c.a.a.r.f_2 baseOptions = (c.a.a.r.f_2)skipCacheOptions;
                    c.a.a.r.f_2 options;
                    if (placeholder != 0) {
                        final c.a.a.r.a_2 placeholderOptions = baseOptions.a(placeholder);
                        e.n.b.f_2.a((Object)placeholderOptions, "options.placeholder(def)");
                        options = (c.a.a.r.f_2)placeholderOptions;
                    }
                    else {
                        options = baseOptions;
                    }
                    final c.a.a.r.a_2 sizedOptions = options.a(width, height);
                    e.n.b.f_2.a((Object)sizedOptions, "options.override(\n      \u2026ght\n                    )");
                    final c.a.a.r.a_2 croppedOptions = ((c.a.a.r.f_2)sizedOptions).b();
                    e.n.b.f_2.a((Object)croppedOptions, "options.centerCrop()");
                    final c.a.a.r.f_2 finalOptions = (c.a.a.r.f_2)croppedOptions;
                    ((c.a.a.j)c.a.a.c_2.a(imageView).a(url).a(com.bumptech.glide.load.n.j.a)).a(finalOptions).a(imageView);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        public final void loadThumbnail(final String url, final int placeholder, final ImageView imageView, final boolean resize) {
            try {
                if (!TextUtils.isEmpty((CharSequence)url) && imageView != null) {
                    final c.a.a.r.a_2 skipCacheOptions = new c.a.a.r.f_2().a(false);
                    e.n.b.f_2.a((Object)skipCacheOptions, "options.skipMemoryCache(false)");
                    final c.a.a.r.f_2 baseOptions = (c.a.a.r.f_2)skipCacheOptions;
                    c.a.a.r.f_2 options;
                    if (placeholder != 0) {
                        final c.a.a.r.a_2 placeholderOptions = baseOptions.a(placeholder);
                        e.n.b.f_2.a((Object)placeholderOptions, "options.placeholder(def)");
                        options = (c.a.a.r.f_2)placeholderOptions;
                    }
                    else {
                        options = baseOptions;
                    }
                    c.a.a.r.f_2 finalOptions = options;
                    if (resize) {
                        final c.a.a.r.a_2 sizedOptions = options.a(150, 150);
                        e.n.b.f_2.a((Object)sizedOptions, "options.override(\n      \u2026                        )");
                        final c.a.a.r.a_2 croppedOptions = ((c.a.a.r.f_2)sizedOptions).b();
                        e.n.b.f_2.a((Object)croppedOptions, "options.centerCrop()");
                        finalOptions = (c.a.a.r.f_2)croppedOptions;
                    }
                    c.a.a.c_2.a(imageView).a(url).a(finalOptions).a(imageView);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Copies the media into DCIM/SocialStack/WhatsAppStatus and has it scanned
        public final boolean saveMedia(final Context context, final MediaFileData mediaFileData, final boolean showToast) {
            e.n.b.f_2.b(mediaFileData, "media");
            boolean saved = false;
            try {
                final String url = mediaFileData.getUrl();
                final StringBuilder sb = new StringBuilder();
                sb.append("SocialStack");
                sb.append(File.separator);
                sb.append("WhatsAppStatus");
                sb.append(File.separator);
                final MediaFileData.MediaFilter status = mediaFileData.getStatus();
                String folderName;
                if (status != null) {
                    switch (status) {
                        case IMAGE: {
                            folderName = "Images";
                            break;
                        }
                        default: {
                            folderName = "Videos";
                            break;
                        }
                    }
                }
                else {
                    folderName = "Videos";
                }
                sb.append(folderName);
                sb.append(mediaFileData.getPath());
                final String relativePath = sb.toString();
                final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                e.n.b.f_2.a((Object)externalStoragePublicDirectory, "Environment.getExternalS\u2026vironment.DIRECTORY_DCIM)");
                final File absoluteFile = externalStoragePublicDirectory.getAbsoluteFile();
                final File file = new File(absoluteFile, relativePath);
                if (!file.exists()) {
                    f.a.a.a.a_2.a(new File(url), file);
                    final DownloadManager instance = DownloadManager.companion.getInstance();
                    final String absolutePath = file.getAbsolutePath();
                    e.n.b.f_2.a((Object)absolutePath, "destination.absolutePath");
                    instance.scanFile(context, absolutePath);
                    saved = true;
                }
                if (showToast) {
                    String message;
                    if (context != null) {
                        message = context.getString(R.string.file_saved);
                    }
                    else {
                        message = null;
                    }
                    Toast.makeText(context, (CharSequence)message, 1).show();
                }
            }
            catch (Exception ex) {}
            return saved;
        }
    }
}

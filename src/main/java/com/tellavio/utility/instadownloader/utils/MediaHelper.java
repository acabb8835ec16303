/*
 * Companion helpers for media files. deleteFile removes one regular file. loadImageWithSize and
 * loadThumbnail load an image into an ImageView through Glide, with an optional placeholder and
 * crop. saveMedia copies a MediaFileData file into a DCIM subfolder chosen by its filter and asks
 * DownloadManager to scan the copy. Every helper catches exceptions itself, so callers never see a
 * failure: loaders and deleteFile print the trace, and saveMedia just returns false.
 */
package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellavio.utility.instadownloader.R;
import com.tellavio.utility.instadownloader.download2.DownloadManager;
import com.tellavio.utility.instadownloader.model.MediaFileData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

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
        
        public MediaHelperCompanion(final DefaultConstructorMarker marker) {
            this();
        }
        
        /**
         * Does nothing for an empty or null path, a missing file or a directory; the result of
         * delete is not reported.
         */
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
        
        /**
         * Needs a non-empty url and a non-null view, otherwise nothing loads. A placeholder of 0
         * means none. The image is resized to width by height and then center-cropped, for example
         * 300x200 fills that box and trims the overflow. DiskCacheStrategy.ALL keeps both the
         * source and the transformed image on disk.
         */
        public final void loadImageWithSize(final String url, final int placeholder, final ImageView imageView, final int width, final int height) {
            try {
                if (!TextUtils.isEmpty((CharSequence)url) && imageView != null) {
                    final BaseRequestOptions skipCacheOptions = new RequestOptions().skipMemoryCache(false);
                    Intrinsics.checkExpressionValueIsNotNull((Object)skipCacheOptions, "options.skipMemoryCache(false)");
                    final RequestOptions baseOptions = (RequestOptions)skipCacheOptions;
                    RequestOptions options;
                    if (placeholder != 0) {
                        final BaseRequestOptions placeholderOptions = baseOptions.placeholder(placeholder);
                        Intrinsics.checkExpressionValueIsNotNull((Object)placeholderOptions, "options.placeholder(def)");
                        options = (RequestOptions)placeholderOptions;
                    }
                    else {
                        options = baseOptions;
                    }
                    final BaseRequestOptions sizedOptions = options.override(width, height);
                    Intrinsics.checkExpressionValueIsNotNull((Object)sizedOptions, "options.override(\n      \u2026ght\n                    )");
                    final BaseRequestOptions croppedOptions = ((RequestOptions)sizedOptions).centerCrop();
                    Intrinsics.checkExpressionValueIsNotNull((Object)croppedOptions, "options.centerCrop()");
                    final RequestOptions finalOptions = (RequestOptions)croppedOptions;
                    ((RequestBuilder)Glide.with(imageView).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)).apply(finalOptions).into(imageView);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        /**
         * Same checks as loadImageWithSize. With resize the image is cut to a fixed 150x150 center
         * crop; otherwise it loads at the view's own size. Glide's default disk cache strategy
         * applies.
         */
        public final void loadThumbnail(final String url, final int placeholder, final ImageView imageView, final boolean resize) {
            try {
                if (!TextUtils.isEmpty((CharSequence)url) && imageView != null) {
                    final BaseRequestOptions skipCacheOptions = new RequestOptions().skipMemoryCache(false);
                    Intrinsics.checkExpressionValueIsNotNull((Object)skipCacheOptions, "options.skipMemoryCache(false)");
                    final RequestOptions baseOptions = (RequestOptions)skipCacheOptions;
                    RequestOptions options;
                    if (placeholder != 0) {
                        final BaseRequestOptions placeholderOptions = baseOptions.placeholder(placeholder);
                        Intrinsics.checkExpressionValueIsNotNull((Object)placeholderOptions, "options.placeholder(def)");
                        options = (RequestOptions)placeholderOptions;
                    }
                    else {
                        options = baseOptions;
                    }
                    RequestOptions finalOptions = options;
                    if (resize) {
                        final BaseRequestOptions sizedOptions = options.override(150, 150);
                        Intrinsics.checkExpressionValueIsNotNull((Object)sizedOptions, "options.override(\n      \u2026                        )");
                        final BaseRequestOptions croppedOptions = ((RequestOptions)sizedOptions).centerCrop();
                        Intrinsics.checkExpressionValueIsNotNull((Object)croppedOptions, "options.centerCrop()");
                        finalOptions = (RequestOptions)croppedOptions;
                    }
                    Glide.with(imageView).load(url).apply(finalOptions).into(imageView);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Copies the media into DCIM/SocialStack/WhatsAppStatus and has it scanned
        public final boolean saveMedia(final Context context, final MediaFileData mediaFileData, final boolean showToast) {
            // The destination is DCIM plus the folder named above, then Images for an IMAGE filter
            // or Videos for a null or any other filter, then the file's name. Example: "a.jpg"
            // with IMAGE ends as .../Images/a.jpg.
            Intrinsics.checkParameterIsNotNull(mediaFileData, "media");
            boolean saved = false;
            try {
                final String sourcePath = mediaFileData.getPath();
                final StringBuilder sb = new StringBuilder();
                sb.append("SocialStack");
                sb.append(File.separator);
                sb.append("WhatsAppStatus");
                sb.append(File.separator);
                final MediaFileData.MediaFilter mediaFilter = mediaFileData.getMediaFilter();
                String folderName;
                if (mediaFilter != null) {
                    switch (mediaFilter) {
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
                sb.append(File.separator).append(mediaFileData.getName());
                final String relativePath = sb.toString();
                final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                Intrinsics.checkExpressionValueIsNotNull((Object)externalStoragePublicDirectory, "Environment.getExternalS\u2026vironment.DIRECTORY_DCIM)");
                final File absoluteFile = externalStoragePublicDirectory.getAbsoluteFile();
                final File file = new File(absoluteFile, relativePath);
                // An existing destination is left as is and the method returns false. copyFile
                // creates missing parent folders, and the scan runs only after the copy is
                // complete.
                if (!file.exists()) {
                    FileUtils.copyFile(new File(sourcePath), file);
                    final DownloadManager instance = DownloadManager.companion.getInstance();
                    final String absolutePath = file.getAbsolutePath();
                    Intrinsics.checkExpressionValueIsNotNull((Object)absolutePath, "destination.absolutePath");
                    instance.scanFile(context, absolutePath);
                    saved = true;
                }
                // The toast is shown whenever asked, even when no copy was made because the file
                // already existed.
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

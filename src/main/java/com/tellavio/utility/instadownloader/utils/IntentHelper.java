/*
 * Builds and fires intents that leave the app: rating the app in a store, sending a feedback
 * email, launching another installed app, opening this app's system settings page, sharing text,
 * opening the privacy page, and sharing media files. The six media share methods all call
 * shareFileToPackage, which turns a file path into a shareable URI and can limit the chooser to
 * one package, but only when that package is installed. Most methods catch exceptions and print
 * them, so failures stay silent. openAppSettings has no catch. The single shared INSTANCE holds no
 * state.
 */
package com.tellavio.utility.instadownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.tellavio.utility.instadownloader.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class IntentHelper {
    public static final IntentHelper INSTANCE;

    static {
        INSTANCE = new IntentHelper();
    }

    private IntentHelper() {
        super();
    }
    
    /**
     * Produces two fixed lines and a blank line, followed by the store listing address for this
     * package and a newline. For example, with package name com.example the text ends with
     * "id=com.example" and a line break.
     */
    private String buildShareText(final Context context) {
        String shareText = new StringBuilder()
                .append("Check out this awesome app:\n")
                .append("It lets you Download Videos and Images from Instagram.\n\n")
                .toString();
        shareText = shareText + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n";
        return shareText;
    }
    
    /**
     * Tries the store app through the market scheme first, then the same listing in a browser, and
     * prints the error if both fail. A null context does nothing.
     */
    public final void rateApp(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            final Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
            // NO_HISTORY keeps the store page out of the back stack. MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as its own task or document instead of inside this app's task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                context.startActivity(goToMarket);
            }
            catch (Exception marketException) {
                // No store app: open the store page in a browser instead.
                try {
                    // This path is reached when no app handles the market scheme, for example on a
                    // device with no store installed.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder().append("http://play.google.com/store/apps/details?id=").append(context.getPackageName()).toString())));
                }
                catch (Exception browserException) {
                    try {
                        browserException.printStackTrace();
                    }
                    catch (Exception printException) {
                        printException.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendFeedbackEmail(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        try {
            Intent intent = new Intent("android.intent.action.SENDTO");
            // A bare mailto: URI limits SENDTO to email apps. The recipient goes in EXTRA_EMAIL
            // instead.
            intent.setData(Uri.parse("mailto:"));
            String EXTRA_SUBJECT = "android.intent.extra.SUBJECT";
            // The subject takes the form "[<app name>] <feedback>", built from two string
            // resources.
            intent.putExtra(EXTRA_SUBJECT, "[" + activity.getString(R.string.app_name) + "] " + activity.getString(R.string.feedback));
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@app-developer.example"});
        // The resolve check comes first because startActivity would throw when no app can take the
        // intent. The user then sees a toast instead.
        if(intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Logger.Companion.showToast(activity.getApplicationContext(), "No email apps found");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    public final void launchApp(FragmentActivity activity, String packageName) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        try {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. The startActivity call that follows then throws, and the empty catch turns
            // that into a no-op.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            activity.startActivity(launchIntent);
        } catch (Exception e) {
        }
    }

    public final boolean isPackageInstalled(Context context, String packageName) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        try {
            // getPackageInfo throws when the package is not installed. That exception is the
            // signal that yields false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void openAppSettings(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a "package:<this package>" URI, which the system details screen uses to pick the
        // app to show.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public final void shareApp(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final android.content.Intent shareIntent = new android.content.Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.app_name));
            shareIntent.putExtra("android.intent.extra.TEXT", this.buildShareText(context));
            // The chooser makes the user pick a target each time, even if a default app is set for
            // plain text.
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void shareText(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // A null context or null text returns before anything is shared.
        if (text == null) {
            return;
        }
        try {
            final android.content.Intent shareIntent = new android.content.Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.app_name));
            shareIntent.putExtra("android.intent.extra.TEXT", text);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openPrivacyPolicy(FragmentActivity activity) {
        try {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://privacy.example/privacy_policy"));
            // The URI is parsed either way, but nothing starts when the activity is null.
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
        catch (Exception e) {}
    }

    public final void shareImage(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        // A null package means any app that accepts the MIME type may appear in the chooser.
        shareFileToPackage(activity, null, "image/*", mediaPath);
    }

    public final void shareVideo(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        shareFileToPackage(activity, null, "video/*", mediaPath);
    }

    public final void shareImageToInstagram(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        // When the target package is not installed, shareFileToPackage returns silently.
        shareFileToPackage(activity, "com.instagram.android", "image/*", mediaPath);
    }

    public final void shareImageToWhatsApp(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        shareFileToPackage(activity, "com.whatsapp", "image/*", mediaPath);
    }

    public final void shareVideoToInstagram(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        shareFileToPackage(activity, "com.instagram.android", "video/*", mediaPath);
    }

    public final void shareVideoToWhatsApp(FragmentActivity activity, String mediaPath) {
        Intrinsics.checkParameterIsNotNull(mediaPath, "mediaPath");
        shareFileToPackage(activity, "com.whatsapp", "video/*", mediaPath);
    }

    /**
     * packageName may be null, which means no target restriction. mimeType sets which apps
     * qualify, and mediaPath must point to a local file.
     */
    private void shareFileToPackage(FragmentActivity activity, String packageName, String mimeType, String mediaPath) {
        if (activity == null) {
            return;
        }
        try {
            // The install check runs only when a target is given. A missing target package ends
            // the share with no message.
            if (packageName != null && !isPackageInstalled(activity, packageName)) {
                return;
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            File mediaFile = new File(mediaPath);
            Uri mediaUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "com.tellavio.utility.instadownloader.provider", mediaFile)
                    : Uri.fromFile(mediaFile);

            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);

            if (packageName != null) {
                // setPackage narrows the chooser to the activities of that one package.
                shareIntent.setPackage(packageName);
            }

            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

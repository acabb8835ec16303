/*
 * Static logging helpers reached through Companion. logDebug and logError write to Logcat with a
 * tag made of a fixed prefix plus, when enabled, the calling class name. They also pass the same
 * text to an append-only file in the external storage root. File logging is off unless
 * fileLogEnabled is set, while debug and error logging start on. Every log method returns its
 * message, so a call can wrap an expression. showToast and passText also hand their text back.
 */
package com.tellavio.utility.instadownloader.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Logger
{
    public static final boolean isClassTagEnabled() {
        return Logger.classTagEnabled;
    }
    
    public static final boolean isFileLogEnabled() {
        return Logger.fileLogEnabled;
    }
    
    public static final String getLogFileName() {
        return Logger.logFileName;
    }
    
    public static final boolean isDebugLogEnabled() {
        return Logger.debugLogEnabled;
    }
    
    public static final boolean isErrorLogEnabled() {
        return Logger.errorLogEnabled;
    }
    
    private static boolean classTagEnabled = true;
    private static boolean fileLogEnabled = false;


    private static String logFileName = "Logger.txt";
    private static boolean debugLogEnabled = true;
    private static boolean errorLogEnabled = true;
    public static final LoggerCompanion Companion;
    
    static {
        Companion = new LoggerCompanion(null);
        Logger.logFileName = "Logger.txt";
        Logger.errorLogEnabled = true;
        Logger.debugLogEnabled = true;
    }
    
    public static final class LoggerCompanion
    {
        private LoggerCompanion() {
        }
        
        public LoggerCompanion(final DefaultConstructorMarker marker) {
            this();
        }
        
        // Tag is prefixed with the calling class name when enabled
        public final String getCallerTag() {
            String className;
            if (Logger.isClassTagEnabled()) {
                // Index 2 skips getCallerTag itself (0) and logDebug or logError (1), so it names
                // the class that called those. Called directly, it would name the caller's caller
                // instead.
                final StackTraceElement stackTraceElement = new Exception().getStackTrace()[2];
                Intrinsics.checkExpressionValueIsNotNull((Object)stackTraceElement, "Exception().stackTrace[2]");
                className = "CCUNIQUE" + stackTraceElement.getClassName();
            }
            else {
                className = "CCUNIQUE";
            }
            return className;
        }
        
        /**
         * Synchronized on the companion instance, so appends from different threads do not overlap
         * in the file.
         */
        private final synchronized void logToFileIfEnabled(final String message) {
            if (!Logger.isFileLogEnabled()) {
                return;
            }
            this.writeToFile(message);
        }
        
        /**
         * Opens the file at external storage root plus logFileName in append mode. It writes two
         * blank-line separators, the message and a newline. Any failure is printed and swallowed,
         * so logging never throws to the caller.
         */
        private final synchronized void writeToFile(final String message) {
            try {
                final StringBuilder sb = new StringBuilder();
                final File externalStorageDirectory = Environment.getExternalStorageDirectory();
                sb.append(externalStorageDirectory.toString());
                sb.append(File.separator);
                sb.append(Logger.getLogFileName());
                final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(sb.toString(), true));
                final StringBuilder sb2 = new StringBuilder();
                sb2.append("\n\n");
                sb2.append(message);
                bufferedWriter.write(sb2.toString());
                bufferedWriter.newLine();
                bufferedWriter.close();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        
        /**
         * The message is returned unchanged whether or not debug logging is on.
         */
        public final String logDebug(final String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            if (Logger.isDebugLogEnabled()) {
                Log.d(this.getCallerTag(), msg);
                final StringBuilder sb = new StringBuilder();
                sb.append(this.getCallerTag());
                sb.append(" : ");
                sb.append(msg);
                this.logToFileIfEnabled(sb.toString());
            }
            return msg;
        }
        
        /**
         * Same flow as logDebug, gated by errorLogEnabled and sent at error level.
         */
        public final String logError(final String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            if (Logger.isErrorLogEnabled()) {
                Log.e(this.getCallerTag(), msg);
                final StringBuilder sb = new StringBuilder();
                sb.append(this.getCallerTag());
                sb.append(" : ");
                sb.append(msg);
                this.logToFileIfEnabled(sb.toString());
            }
            return msg;
        }
        
        /**
         * Returns the text without showing or logging anything.
         */
        public final String passText(final Context context, final String text) {
            Intrinsics.checkParameterIsNotNull(text, "text");
            return text;
        }
        
        /**
         * A null text or context skips the toast, and a failing toast is only printed. Duration 0
         * is Toast.LENGTH_SHORT. The text is returned in every case.
         */
        public final String showToast(final Context context, final String text) {
            if (text == null) {
                return text;
            }
            if (context == null) {
                return text;
            }
            try {
                Toast.makeText(context, (CharSequence)text, 0).show();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            return text;
        }
    }
}

/*
 * Keeps one lazily built instance whose forked flag says whether the code runs outside the app's
 * main process, alongside static helpers. report, reportQuietly and their aliases send a throwable
 * to the app logger, tagged with a calling frame that getCallerInfo finds by walking a fresh stack
 * trace. The many caller and trace methods each add one to depth, so counting starts at their own
 * caller. The other static methods read the build, the device, the locale and system services for
 * log lines, and init marks the reporter ready and builds the instance.
 */
package com.evernote.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.obnevio.privacy.PrivacyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.log.AppLogger;

/**
 * Reports errors the app recovers from (to the log: no crash service is linked), and describes
 * the process, the device and the calling code for log lines.
 */
public class ErrorReporter {
    private static final AppLogger LOG = AppLogger.forClass(ErrorReporter.class);
    /**
     * Stored under the key CRASH_REPORTING_ENABLED and off until enableCrashReporting sets it;
     * report and reportQuietly log whether or not it is on.
     */
    private static final AppPrefs.BooleanPref CRASH_REPORTING = new AppPrefs.BooleanPref("CRASH_REPORTING_ENABLED", false);

    /**
     * level and sdkVersion hold the same value: the device's API level, read once when the class
     * loads.
     */
    public static final int level = Build.VERSION.SDK_INT;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /** The app's version name; empty before the application context exists. */
    public static final String version = versionName();

    /**
     * Volatile, so a thread that sees the instance outside the lock in getInstance also sees it
     * fully built.
     */
    private static volatile ErrorReporter sInstance;
    private static volatile boolean sInitialized;

    /** Whether this is a secondary process of the app rather than its main one. */
    public final boolean forked;

    private ErrorReporter(boolean forked) {
        this.forked = forked;
    }

    public boolean getForked() {
        return forked;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads from both building it. forked is true only on API 28 or later,
     * with an app context, when the process name differs from the package name; a process named
     * pkg:sync under package pkg counts as forked.
     */
    public static ErrorReporter getInstance() {
        if (sInstance == null) {
            synchronized (ErrorReporter.class) {
                if (sInstance == null) {
                    Context context = Evernote.getAppContext();
                    String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
                    sInstance = new ErrorReporter(context != null && process != null && !process.equals(context.getPackageName()));
                }
            }
        }
        return sInstance;
    }

    public static ErrorReporter getProcessInfo() {
        return getInstance();
    }

    /**
     * Runs once, during class loading, to set version. Without an app context the package lookup
     * throws into the catch, and version then stays empty for the life of the process.
     */
    private static String versionName() {
        Context context = Evernote.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ---- reporting

    public static void init() {
        sInitialized = true;
        getInstance();
    }

    public static void initialize() {
        init();
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void enableCrashReporting() {
        CRASH_REPORTING.set(true);
    }

    public static boolean isCrashReportingEnabled() {
        return CRASH_REPORTING.isEnabled();
    }

    public static void report(@Nullable Throwable t) {
        // createSuffix(4, false) becomes getCallerInfo(5, false). Its frames count getCallerInfo
        // as 0, createSuffix as 1, report as 2 and report's caller as 3, so the frame named is two
        // above report's caller.
        LOG.logError("report" + createSuffix(4, false), t);
    }

    public static void reportException(@Nullable Throwable t) {
        report(t);
    }

    public static void reportError(@Nullable Throwable t) {
        report(t);
    }

    /** For errors expected now and then: logged as a warning. */
    public static void reportQuietly(@Nullable Throwable t) {
        LOG.logWarn("reportQuietly" + createSuffix(4, false), t);
    }

    // ---- the calling code

    /**
     * Where the caller of the caller... was called from, depth frames up: " from Class.method(File:line)",
     * and with all, the frames above it too.
     */
    public static String getCallerInfo(int depth, boolean all) {
        // A new Throwable records the current stack with getCallerInfo itself at index 0, so depth
        // 1 names whoever called it.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Clamping keeps a depth past the top of the stack on the outermost frame instead of
        // indexing beyond the array.
        int first = Math.min(depth, trace.length - 1);
        StringBuilder sb = new StringBuilder(" from ");
        // With all, up to five frames from first are joined, fewer near the top of the stack;
        // without it, only first. For example, depth 2 with all on a 10-frame trace gives frames 2
        // to 6, as A.m(A.java:10) < B.n(B.java:20) < …
        for (int i = first; i < (all ? Math.min(first + 5, trace.length) : first + 1); i++) {
            if (i > first) {
                sb.append(" < ");
            }
            StackTraceElement e = trace[i];
            sb.append(e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1)).append('.')
                    .append(e.getMethodName()).append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(')');
        }
        return sb.toString();
    }

    /**
     * The added 1 skips this wrapper's own frame, so depth counts from the wrapper's caller. Every
     * alias below does the same.
     */
    public static String getCallerInfo(int depth) {
        return getCallerInfo(depth + 1, false);
    }

    public static String callerInfo(int depth) {
        return getCallerInfo(depth + 1, false);
    }

    public static String getCallerTrace(int depth) {
        return getCallerInfo(depth + 1, true);
    }

    public static String stackTrace(int depth) {
        return getCallerInfo(depth + 1, true);
    }

    public static String shortStackTrace(int depth) {
        return getCallerInfo(depth + 1, false);
    }

    public static String createSuffix(int depth, boolean all) {
        return getCallerInfo(depth + 1, all);
    }

    public static String stackTraceForLog(int depth, boolean all) {
        return getCallerInfo(depth + 1, all);
    }

    public static String describeCallStack(int depth, boolean all) {
        return getCallerInfo(depth + 1, all);
    }

    // ---- the device and the build

    public static String describeContext(Context context) {
        // Gives text such as "app 1.0, Android 14 (34), Maker Model, locale en_US, density 2.0".
        return "app " + version + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL + ", locale " + Locale.getDefault()
                + ", density " + context.getResources().getDisplayMetrics().density;
    }

    public static boolean isInternalBuild() {
        return Global.features().isInternalBuild();
    }

    public static boolean isProduction() {
        return !isInternalBuild();
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK");
    }

    /** Whether the app came installed with the device, as a system app. */
    public static boolean isPreloaded(Context context) {
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Whether the user still has to agree to the privacy policy before data is sent. */
    public static boolean isDataUsageConsentPending() {
        return !PrivacyManager.INSTANCE.isPrivacyAgreed();
    }

    /** Whether background data is restricted for the app. */
    public static boolean hasDataRestriction(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 24 the status can't be read, so the answer is false there. Enabled means Data
        // Saver is on and the app is not exempt from it.
        return cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isScrimDisabled() {
        return false;
    }

    public static boolean isAutofillSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getWebViewVersion(Context context) {
        // Asks for the current WebView provider only on API 26 and later; earlier, or when no
        // provider is set, the text is unknown.
        PackageInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
        return info != null ? info.packageName + " " + info.versionName : "unknown";
    }

    /** A system property of the device; empty when it can't be read. */
    public static String getSystemProperty(String name) {
        try {
            // SystemProperties is outside the public SDK, so it is reached by reflection. Any
            // failed lookup or call, or a null value, yields an empty string.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The text of a raw resource; empty when it can't be read. */
    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after all of them are collected, so a UTF-8 character split
            // across two reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | Resources.NotFoundException e) {
            LOG.logError("readRawResource - " + resId, e);
            return "";
        }
    }
}

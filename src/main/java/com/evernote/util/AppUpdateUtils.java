package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;

import java.util.List;

import app.log.AppLogger;

/**
 * Finds out whether a newer version of the app is published for its channel, from the channel
 * details file of the update server, and opens the app store page to update it.
 */
public class AppUpdateUtils {
    public static final AppLogger LOGGER = AppLogger.forClass(AppUpdateUtils.class);
    public static final AppLogger logger = LOGGER;

    private static final String KEY_LATEST_VERSION = "latest_version_code";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Hears how the check that this instance stands for went. */
    @Nullable
    Listener listener;

    /** How a check of the update server went. */
    public interface Listener {
        /** The check ran; success tells whether a newer version is out. */
        void onChecked(boolean success);

        /** The update server could not be reached or read. */
        void onError();
    }

    public interface UpdateListener {
        void onUpdateAvailable();

        void onNoUpdate();
    }

    /** One channel's published version, as the channel details file lists it. */
    public static class ChannelInfo {
        public String channel;
        public int versionCode;
        public String versionName;
        public String url;
    }

    /** The channel version file shipped in the app's assets. */
    public static class ChannelVersion {
        public String version;
    }

    private static int installedVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The newest version code published for this app's channel (or for all channels), stored for
     * later questions; -1 when the server could not be read.
     */
    private static int fetchLatestVersion() {
        List<ChannelInfo> infos;
        try {
            infos = new ChannelInfoDownloader(new AppUpdateUtils()).call();
        } catch (Exception e) {
            LOGGER.logWarn("fetchLatestVersion - failed", e);
            infos = null;
        }
        if (infos == null) {
            return -1;
        }
        int latest = 0;
        for (ChannelInfo info : infos) {
            if (info != null && (TextUtils.isEmpty(info.channel) || info.channel.equals(Evernote.channelId))) {
                latest = Math.max(latest, info.versionCode);
            }
        }
        AppPreferences.getPreferences().edit().putInt(KEY_LATEST_VERSION, latest).apply();
        return latest;
    }

    /** Checks the update server off the main thread; the listener hears on the main thread. */
    public static void checkForUpdate(Context context, final Listener listener) {
        final Context app = context.getApplicationContext();
        final AppUpdateUtils check = new AppUpdateUtils();
        check.listener = listener;
        new Thread(() -> {
            int latest = fetchLatestVersion();
            MAIN.post(() -> {
                if (latest < 0) {
                    try {
                        new ErrorConsumer(check).accept(new java.io.IOException("update server not read"));
                    } catch (Exception e) {
                        LOGGER.logWarn("checkForUpdate - listener failed", e);
                    }
                } else {
                    listener.onChecked(latest > installedVersion(app));
                }
            });
        }, "AppUpdateCheck").start();
    }

    public static void checkForUpdate(Context context, final UpdateListener listener, int source) {
        LOGGER.logDebug("checkForUpdate - source " + source, null);
        checkForUpdate(context, new Listener() {
            @Override
            public void onChecked(boolean updateAvailable) {
                if (updateAvailable) {
                    listener.onUpdateAvailable();
                } else {
                    listener.onNoUpdate();
                }
            }

            @Override
            public void onError() {
                listener.onNoUpdate();
            }
        });
    }

    /** At app start: checks quietly, so the update card and dialog know of a new version. */
    public static void start(Context context) {
        check(context);
    }

    /** Checks quietly, keeping the result for {@link NetworkUtils#canShowAppUpdate(Context)}. */
    public static void check(Context context) {
        new Thread(AppUpdateUtils::fetchLatestVersion, "AppUpdateCheck").start();
    }

    public static void launchUpdate(Activity activity) {
        openAppPage(activity, activity.getPackageName(), 0);
    }

    public static void launchUpdate(Context context, @Nullable String packageName, int source) {
        openAppPage(context, packageName, source);
    }

    /** Opens the app store page of the package, this app's when none is given. */
    public static void openAppPage(Context context, @Nullable String packageName, int source) {
        LOGGER.logDebug("openAppPage - " + packageName + " from " + source, null);
        NetworkUtils.openAppMarket(context, TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName);
    }
}

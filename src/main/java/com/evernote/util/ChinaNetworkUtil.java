/*
 * Decides whether the app must hold back network data use until the user agrees, using locale,
 * device-region system properties, a list of device models and a stored agreement flag.
 * needToBlockDataUsage checks the stored flag first, then an internal override, then the device
 * checks. When none of them requires blocking, it records agreement itself, so later calls return
 * at the first check. setDataBlockAgreed writes that flag and turns on crash reporting once the
 * user has agreed.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.ui.helper.BootstrapManager;
import device.DeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChinaNetworkUtil {

    protected static final AppLogger logger = AppLogger.forClass(ChinaNetworkUtil.class);

    protected static List<Locale> chineseLocales = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);
    public static final List<String> blockedDeviceModels = Arrays.asList("samsungnote3-bn", "samtab101-bn", "samsungnote4-bn", "lg-g4", "lenovo-midh-an", "lenovo-tab-an");

    public static boolean isChineseLocale(final Locale locale) {
        // A locale counts as Chinese if it equals one of the listed locales or has the language
        // "zh", so zh_TW also matches.
        return chineseLocales.contains(locale) || locale.getLanguage().equals("zh");
    }

    public static boolean isDataBlockAgreed(@Nullable final Account account) {
        // With no account, the answer comes from the bootstrap China profile flag instead of from
        // account info.
        if (account == null) {
            return BootstrapManager.getInstance().isChinaProfile();
        }
        return account.getInfo().isDataAgreed();
    }

    public static boolean isChinaDevice() {
        // A match on any one of the three region properties, compared without regard to case,
        // marks the device as Chinese.
        return "CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.csc.countryiso_code"))
            || "CN".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.build.target_country"))
            || "prc".equalsIgnoreCase(ErrorReporter.getSystemProperty("ro.lenovo.region"));
    }

    public static boolean isNotDataBlockAgreed() {
        return !isDataBlockAgreed(Global.accountManager().getAccount());
    }

    public static boolean needToBlockDataUsage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("china_network", Context.MODE_PRIVATE);

        // Once agreement is stored, neither the override nor the device checks are consulted.
        if (prefs.getBoolean("user_agreed", false)) {
            return false;
        }

        if (AppPrefs.Internal.blockDataUsageOverride.get()) {
            logger.logWarn("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true", null);
            return true;
        }

        if (isChinaDevice()) {
            String deviceModel = DeviceInfo.getInstance(context).getDeviceModel();

            // Blocking requires a Chinese device plus either a listed model or a data restriction
            // reported for this context.
            if((deviceModel != null && blockedDeviceModels.contains(deviceModel)) || ErrorReporter.hasDataRestriction(context)) {
                // The byte counts are only logged and have no effect on the result.
                int uid = android.os.Process.myUid();
                logger.logDebug("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(uid) + " bytes, sent : "
                    + TrafficStats.getUidTxBytes(uid) + " bytes.", null);
                return true;
            }
        }

        // Reaching this point means no blocking is required, so agreement is stored and crash
        // reporting enabled, and the next call returns false at once.
        setDataBlockAgreed(context, true);

        return false;
    }

    public static void setDataBlockAgreed(Context context, boolean agreed) {
        SharedPreferences prefs = context.getSharedPreferences("china_network", Context.MODE_PRIVATE);

        prefs.edit().putBoolean("user_agreed", agreed).apply();
        // Crash reporting is only ever switched on here, so passing false leaves its current state
        // unchanged.
        if (agreed && !ErrorReporter.isCrashReportingEnabled()) {
            ErrorReporter.enableCrashReporting();
        }
    }
}

package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The pin lock's state: whether a pin is set and the lock is on, whether the pin pad is covering
 * the app, and the grace periods that keep it away while the user is briefly in another app (the
 * camera, a purchase) on the app's behalf.
 */
public final class PinLockHelper {
    static final String PREFS = "pin_lock";
    static final String KEY_PIN_HASH = "PIN_HASH";
    static final String KEY_ENABLED = "PIN_LOCK_ENABLED";
    static final String KEY_LOCKED = "PIN_PAD_LOCKED";

    /** Trips to other apps that do not lock the app on return, with how long each may take. */
    public enum PinLockBonus {
        PROFILE_TAKE_PICTURE(120_000L),
        PROFILE_USE_PICTURE_FROM_GALLERY(120_000L),
        CAMERA_PROCESS(300_000L),
        TSD_PURCHASE(300_000L),
        CLIPPER_EDUCATION(60_000L);

        final long millis;

        PinLockBonus(long millis) {
            this.millis = millis;
        }
    }

    private static long graceUntil;

    private PinLockHelper() {
    }

    private static SharedPreferences prefs(@Nullable Context context) {
        Context c = context != null ? context : Evernote.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isPinSet(@Nullable Context context) {
        return prefs(context).getString(KEY_PIN_HASH, null) != null;
    }

    /** Whether the user turned the lock on. */
    public static boolean isFeatureEnabled() {
        return prefs(null).getBoolean(KEY_ENABLED, false);
    }

    /** Whether the lock is in force: turned on with a pin set. The caller is named for logs. */
    public static boolean isEnabled(String caller, boolean checkPin) {
        return isFeatureEnabled() && (!checkPin || isPinSet(null));
    }

    /** Whether the pin pad is covering the app now; never inside a grace period. */
    public static boolean isPinPadLocked(@Nullable Activity activity) {
        return isEnabled("isPinPadLocked", true) && SystemClock.elapsedRealtime() >= graceUntil
                && prefs(activity).getBoolean(KEY_LOCKED, false);
    }

    /** Keeps the pin, as its hash, and turns the lock on. */
    static void setPin(Context context, String pin) {
        prefs(context).edit().putString(KEY_PIN_HASH, hash(pin)).putBoolean(KEY_ENABLED, true).apply();
    }

    static boolean checkPin(Context context, String pin) {
        return hash(pin).equals(prefs(context).getString(KEY_PIN_HASH, null));
    }

    static void setLocked(Context context, boolean locked) {
        prefs(context).edit().putBoolean(KEY_LOCKED, locked).apply();
    }

    private static String hash(String pin) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the lock away for the bonus's time, from now. */
    public static void addBonusGracePeriod(PinLockBonus bonus) {
        graceUntil = Math.max(graceUntil, SystemClock.elapsedRealtime() + bonus.millis);
    }
}

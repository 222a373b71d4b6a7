/*
 * Opens the app's SharedPreferences files in private mode and gives typed get and put helpers over
 * the default file or a named one. When a caller passes no context, the application context from
 * Evernote is used. Many methods are aliases of the same call, so every getter without arguments
 * returns the default file. Writes go through apply, so the in-memory value changes at once and
 * the disk write follows in the background. The class also holds the reversible byte mixing used
 * for stored credentials and pin codes, the key-to-type table for preference queries, and the
 * per-service-level quota table with its text formatting.
 */
package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.obnevio.lightnote.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.note.ServiceLevel;

/**
 * The app's shared preference files: the default file (the one preference screens write), named
 * files, and typed reads and writes of the default file.
 */
public class AppPreferences {
    /** The default preferences file, as PreferenceManager names it. */
    public static final String DEFAULT_PREFS_NAME = "com.obnevio.lightnote_preferences";
    /** The sync interval, in milliseconds, when none is set. */
    public static final String DEFAULT_SYNC_INTERVAL = "900000";
    /**
     * Stored in the default file with a false default, because AppPrefs.BooleanPref is built here
     * without an account owner.
     */
    public static final AppPrefs.BooleanPref SKIP_BOOTSTRAP = new AppPrefs.BooleanPref("SKIP_BOOTSTRAP", false);

    /** The keys the provider answers preference queries for: 1 boolean, 2 int, 3 long, 4 string. */
    public static final Map<String, Integer> KEY_TYPES;

    static {
        // Filled in a mutable map and then wrapped as unmodifiable, so any later put throws
        // UnsupportedOperationException; a key not listed gives null from get.
        Map<String, Integer> types = new HashMap<>();
        // By the codes in the field comment, username and shardid are strings, userid and
        // SERVICE_LEVEL are ints, and the other two are booleans; none uses 3 (long).
        types.put("is_logged_in_v2", 1);
        types.put("VIDEO_CAPTURE_ENABLED", 1);
        types.put("username", 4);
        types.put("userid", 2);
        types.put("shardid", 4);
        types.put("SERVICE_LEVEL", 2);
        KEY_TYPES = Collections.unmodifiableMap(types);
    }

    /** A key of an account's preferences, with the type of its value (1 to 5: boolean to string). */
    public static class PrefKey {
        public enum Type { BOOLEAN, INT, LONG, FLOAT, STRING }

        public final Type type;
        public final String key;

        /**
         * The type code is 1-based: 1 picks BOOLEAN and 5 picks STRING, while 0, a negative code
         * or anything above 5 throws ArrayIndexOutOfBoundsException.
         */
        public PrefKey(int type, String key) {
            this.type = Type.values()[type - 1];
            this.key = key;
        }
    }

    /**
     * Every null-context path in this class goes through this one source of the application
     * context.
     */
    private static Context context() {
        return Evernote.getAppContext();
    }

    /**
     * A null context falls back to the application context, so code with no component at hand
     * still reaches the same default file.
     */
    public static SharedPreferences getPreferences(@Nullable Context context) {
        return (context != null ? context : context()).getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the named file instead of the default one; Android returns the same SharedPreferences
     * instance for the same name within a process, so repeated calls share state.
     */
    public static SharedPreferences getPreferences(@Nullable Context context, String name) {
        return (context != null ? context : context()).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String name) {
        return getPreferences(null, name);
    }

    /**
     * This method and the aliases below, down to of(), all resolve to the default file; only
     * getPrefs and of make use of a context that is given.
     */
    public static SharedPreferences getPreferences() {
        return getPreferences((Context) null);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getPreferences((Context) null);
    }

    public static SharedPreferences defaultPreferences() {
        return getPreferences((Context) null);
    }

    public static SharedPreferences getGlobalPrefs() {
        return getPreferences((Context) null);
    }

    public static SharedPreferences getInstance() {
        return getPreferences((Context) null);
    }

    public static SharedPreferences getPrefs(@Nullable Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences of(@Nullable Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(@Nullable Context context, String name) {
        return getPreferences(context, name);
    }

    /** The preferences of the test options. */
    public static SharedPreferences testPreferences() {
        // A named file of its own, kept apart from the default file.
        return getPreferences(null, "test_preferences");
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Reads the named file rather than the default one; the other methods here that take a name
     * read or write that file too.
     */
    public static long getLong(String name, String key, long defaultValue) {
        return getPreferences(name).getLong(key, defaultValue);
    }

    public static String getString(String key, @Nullable String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static String getString(String name, String key, @Nullable String defaultValue) {
        return getPreferences(name).getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory map first, so a get right after this call sees the new value
     * even before the disk write ends.
     */
    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putLong(String name, String key, long value) {
        getPreferences(name).edit().putLong(key, value).apply();
    }

    public static void putString(String name, String key, @Nullable String value) {
        getPreferences(name).edit().putString(key, value).apply();
    }

    public static void saveValue(String key, int value) {
        putInt(key, value);
    }

    public static void saveValue(String key, long value) {
        putLong(key, value);
    }

    /**
     * Stores wall-clock milliseconds, so if the device clock is changed, later comparisons against
     * this value shift with it.
     */
    public static void saveCurrentTime(String key) {
        putLong(key, System.currentTimeMillis());
    }

    /**
     * The stored form of a credential: its bytes mixed with those of the user name. Applying it
     * to the stored form gives the credential back.
     */
    public static byte[] transform(@Nullable byte[] data, @Nullable String username) {
        // Null data gives null, so a value that is missing stays missing instead of becoming an
        // empty array.
        if (data == null) {
            return null;
        }
        // A null or empty user name falls back to the bytes of a fixed word, so the mask always
        // has at least one byte and the modulo below always has a nonzero divisor.
        byte[] mask = (username == null || username.isEmpty() ? "evernote" : username).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        // XOR with the mask repeated along the data: for 5 data bytes and a 3-byte mask, the mask
        // indexes run 0, 1, 2, 0, 1. XOR with the same mask twice gives each byte back, which is
        // why this one method both stores and recovers.
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ mask[i % mask.length]);
        }
        return out;
    }

    public static byte[] transform(@Nullable String data, @Nullable String username) {
        // Strings are encoded as UTF-8 before mixing; a null string gives null.
        return data == null ? null : transform(data.getBytes(StandardCharsets.UTF_8), username);
    }

    /** The stored form of a pin lock code, mixed with the secret as credentials are. */
    public static byte[] encryptPin(String pin, String secret) {
        // The secret takes the user name's place, so a null or empty secret gets the same fallback
        // mask.
        return transform(pin, secret);
    }

    public static byte[] decryptPin(String stored, String secret) {
        // Mixes the stored string's bytes with the secret and returns the pin's bytes, not a
        // String; unlike transform, a null stored value throws here instead of giving null.
        return transform(stored.getBytes(), secret);
    }

    /** Names and quotas of the service levels. */
    public static class QuotaFormatter {
        /** Monthly upload and largest note, in bytes. */
        public static class Limits {
            public final long uploadMax;
            public final long noteSizeMax;

            Limits(long uploadMax, long noteSizeMax) {
                this.uploadMax = uploadMax;
                this.noteSizeMax = noteSizeMax;
            }
        }

        /**
         * 1024 * 1024 bytes; every quota below is a multiple of it.
         */
        private static final long MB = 1024L * 1024L;
        @Nullable
        private static Map<ServiceLevel, Limits> sLimits;

        /**
         * The loop visits every ServiceLevel value, so the map has an entry for each level and
         * get(level) in the formatters below finds one for any real level.
         */
        public static synchronized Map<ServiceLevel, Limits> limitsFor(Context context) {
            if (sLimits == null) {
                Map<ServiceLevel, Limits> limits = new EnumMap<>(ServiceLevel.class);
                for (ServiceLevel level : ServiceLevel.values()) {
                    // Chooses by the constant's name. PLUS gets 1024 MB of upload and 50 MB notes;
                    // PREMIUM gets 10240 and 200; PRO and BUSINESS get 20480 and 200; any other
                    // name gets 60 and 25.
                    switch (level.name()) {
                        case "PLUS":
                            limits.put(level, new Limits(1024 * MB, 50 * MB));
                            break;
                        case "PREMIUM":
                            limits.put(level, new Limits(10240 * MB, 200 * MB));
                            break;
                        case "PRO":
                        case "BUSINESS":
                            limits.put(level, new Limits(20480 * MB, 200 * MB));
                            break;
                        default:
                            limits.put(level, new Limits(60 * MB, 25 * MB));
                    }
                }
                sLimits = limits;
            }
            return sLimits;
        }

        /**
         * Drops the cached table; the next call to limitsFor builds it again.
         */
        public static synchronized void clear() {
            sLimits = null;
        }

        private static String size(long bytes) {
            // Whole units through integer division: 10240 MB gives "10 GB" and 60 MB gives "60
            // MB", while 1536 MB gives "1 GB" because the remainder is dropped.
            return bytes >= 1024 * MB ? bytes / (1024 * MB) + " GB" : bytes / MB + " MB";
        }

        /** The monthly upload quota of the level, such as "10 GB". */
        public static String formatQuota(ServiceLevel level) {
            return size(limitsFor(context()).get(level).uploadMax);
        }

        public static String format(ServiceLevel level) {
            return formatQuota(level);
        }

        /** The quota and the largest note of the level. */
        public static String formatQuotaDetail(ServiceLevel level) {
            Limits limits = limitsFor(context()).get(level);
            // Fills the quota_detail string resource with the upload quota and then the largest
            // note size; for PLUS it passes "1 GB" and "50 MB".
            return context().getString(R.string.quota_detail, size(limits.uploadMax), size(limits.noteSizeMax));
        }

        public static String getServiceLevelName(ServiceLevel level) {
            // Lower-cases with Locale.US so the result does not depend on the device locale, then
            // upper-cases the first letter, so PREMIUM becomes "Premium".
            String name = level.name().toLowerCase(Locale.US);
            return Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
    }
}

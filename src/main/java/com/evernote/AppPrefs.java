/*
 * Models each stored setting as a Pref object that knows its key, its default and the
 * SharedPreferences file that holds it, and declares the app's settings as static constants of
 * those types. A read returns the default until the key exists. A write goes through an editor and
 * apply, and writing null removes the key so the default shows again. The subclasses differ only
 * in the typed getter and putter they use on the file and in whether a constructor takes an
 * account owner. ExpiringPref keeps a computed value with a timestamp key on top of a Pref, and
 * PREFS and TEST_PREFS group constants for seeding and for clearTestPreferences.
 */
package com.evernote;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.client.AccountPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log.AppLogger;
import io.reactivex.Observable;

/**
 * The app's typed preferences: each has a key, a type and a default. App-wide ones live in the
 * default preferences file; account ones (built with an {@link AccountPreferences}) in the
 * account's file. {@link #PREFS} and {@link #TEST_PREFS} are seeded with their defaults in
 * {@link Evernote#onCreate()}.
 */
public class AppPrefs {
    /**
     * Shared logger for the class; ExpiringPref uses it to warn when working out a value fails.
     */
    public static final AppLogger LOGGER = AppLogger.forClass(AppPrefs.class);

    /**
     * The one instance, needed only for the instance method markDialogShown; every preference
     * itself is static.
     */
    public static final AppPrefs instance = new AppPrefs();

    /** A preference of type T, read and written through the forms its callers use. */
    public abstract static class Pref<T> {
        /**
         * Key, default and owner are fixed when the Pref is built, so a Pref always points at the
         * same entry of the same file.
         */
        protected final String key;
        protected final T defaultValue;
        /**
         * Null keeps the value in the default file; otherwise the owner's file is used, and the
         * same key in two owners gives two separate values.
         */
        @Nullable
        protected final AccountPreferences owner;

        protected Pref(String key, T defaultValue, @Nullable AccountPreferences owner) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.owner = owner;
        }

        /**
         * Looked up on every call rather than kept, so each read and write goes through whatever
         * file the owner returns at that moment.
         */
        public SharedPreferences getPreferences() {
            return owner != null ? owner.getPreferences() : AppPreferences.getDefaultPreferences();
        }

        /**
         * Called only from get, after contains has found the key; subclasses still pass a fallback
         * because the typed getters of SharedPreferences require one.
         */
        protected abstract T read(SharedPreferences prefs);

        protected abstract void write(SharedPreferences.Editor editor, T value);

        public String getKey() {
            return key;
        }

        public T getDefault() {
            return defaultValue;
        }

        public boolean isSet() {
            return getPreferences().contains(key);
        }

        /**
         * If the key holds a value of another type, the typed getter in read throws
         * ClassCastException instead of returning the default.
         */
        public T get() {
            SharedPreferences prefs = getPreferences();
            return prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /** The stored value, or the given one when none is stored. */
        public T get(T fallback) {
            // Checks the key and reads it in separate steps; the fallback replaces the default
            // only when the key is absent, so with TEXT_ZOOM unset, get(80) gives 80 while get()
            // gives 50.
            return isSet() ? get() : fallback;
        }

        public T value() {
            return get();
        }

        /**
         * Null-safe comparison: a null result equals only a null argument, and otherwise equals
         * decides.
         */
        public boolean valueEquals(@Nullable T other) {
            T value = get();
            return value == null ? other == null : value.equals(other);
        }

        public T getValue() {
            return get();
        }

        /** Stores the value; null removes it, so the default applies again. */
        public void set(@Nullable T value) {
            // One editor for each call, and apply commits the remove or the write together,
            // updating memory at once and the disk in the background.
            SharedPreferences.Editor editor = getPreferences().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            editor.apply();
        }

        /**
         * setValue and the two forwarders below it all go to set, so passing null removes the key
         * through any of them.
         */
        public void setValue(@Nullable T value) {
            set(value);
        }

        public void put(@Nullable T value) {
            set(value);
        }

        public void putValue(@Nullable T value) {
            set(value);
        }

        /** Stores the default. */
        public void reset() {
            set(defaultValue);
        }

        /** Removes the stored value. */
        public void clear() {
            // Unlike reset, this leaves no stored entry, so isSet becomes false afterwards. reset
            // stores the default, so isSet becomes true, except when the default is null, since
            // set(null) removes the key.
            getPreferences().edit().remove(key).apply();
        }

        /**
         * Clears the value itself; ExpiringPref.invalidate, by contrast, clears only its
         * timestamp.
         */
        public void invalidate() {
            clear();
        }

        /** Each value stored later, without the current one; a caller adds that with startWith. */
        public Observable<T> observe() {
            // Emits nothing when subscribed; the listener hears changes to every key of the file
            // and keeps only this one.
            return Observable.create(emitter -> {
                SharedPreferences prefs = getPreferences();
                SharedPreferences.OnSharedPreferenceChangeListener listener = (p, changed) -> {
                    // A null changed key never matches, because the comparison runs on this Pref's
                    // key.
                    if (key.equals(changed)) {
                        // Reads through get, so removing the key emits the default instead of
                        // nothing.
                        T current = get();
                        // A null result, such as a removed StringPref whose default is null, is
                        // skipped because RxJava does not allow null items.
                        if (current != null) {
                            emitter.onNext(current);
                        }
                    }
                };
                // Registered on the same file that get reads, so account and default preferences
                // each notify only their own subscribers.
                prefs.registerOnSharedPreferenceChangeListener(listener);
                // Disposing the subscription unregisters the listener, so each subscriber adds
                // exactly one listener and later removes it.
                emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
            });
        }
    }

    public static class BooleanPref extends Pref<Boolean> {
        public BooleanPref(String key, Boolean defaultValue) {
            this(key, defaultValue, null);
        }

        public BooleanPref(String key, Boolean defaultValue, @Nullable AccountPreferences owner) {
            super(key, defaultValue, owner);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            // The fallback matters only if the key is missing at this call; a null default unboxes
            // to false.
            return prefs.getBoolean(key, Boolean.TRUE.equals(defaultValue));
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            // value is never null here, because set removes the key instead of calling write with
            // null.
            editor.putBoolean(key, value);
        }

        /**
         * True only when the stored value or the default is TRUE; a null default counts as false.
         */
        public boolean isEnabled() {
            return Boolean.TRUE.equals(get());
        }
    }

    public static class IntegerPref extends Pref<Integer> {
        public IntegerPref(String key, Integer defaultValue) {
            this(key, defaultValue, null);
        }

        public IntegerPref(String key, Integer defaultValue, @Nullable AccountPreferences owner) {
            super(key, defaultValue, owner);
        }

        @Override
        protected Integer read(SharedPreferences prefs) {
            // A null default becomes 0 for the case where the key is missing at this call.
            return prefs.getInt(key, defaultValue == null ? 0 : defaultValue);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(key, value);
        }

        /**
         * Boxes the int and goes through set, so it behaves exactly like set.
         */
        public void putInt(int value) {
            set(value);
        }
    }

    /** A counter. */
    public static class IntPref extends IntegerPref {
        /**
         * Only the default-file constructor exists, so a counter cannot belong to an account;
         * ValuePref and DefaultPref below work the same way.
         */
        public IntPref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }
    }

    /** A list view option, stored as the option's ordinal. */
    public static class ValuePref extends IntegerPref {
        /**
         * Stored as a plain int; because it is an ordinal, reordering the options changes what
         * values already stored mean.
         */
        public ValuePref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }
    }

    /** The view option new lists start with. */
    public static class DefaultPref extends IntegerPref {
        /**
         * Stored like any IntegerPref in the default file; only the class name tells it apart.
         */
        public DefaultPref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }
    }

    public static class LongPref extends Pref<Long> {
        public LongPref(String key, Long defaultValue) {
            this(key, defaultValue, null);
        }

        public LongPref(String key, Long defaultValue, @Nullable AccountPreferences owner) {
            super(key, defaultValue, owner);
        }

        @Override
        protected Long read(SharedPreferences prefs) {
            // A null default becomes 0L for the case where the key is missing at this call.
            return prefs.getLong(key, defaultValue == null ? 0L : defaultValue);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Long value) {
            editor.putLong(key, value);
        }

        /** Stores the current time. */
        public void update() {
            set(System.currentTimeMillis());
        }
    }

    /** A time setting: when something last happened. */
    public static class AppSettings extends LongPref {
        /**
         * Adds nothing to LongPref, including update() for stamping the current time; both
         * constructors pass straight through, so an AppSettings can live in an account's file.
         */
        public AppSettings(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        public AppSettings(String key, Long defaultValue, @Nullable AccountPreferences owner) {
            super(key, defaultValue, owner);
        }
    }

    public static class StringPref extends Pref<String> {
        public StringPref(String key, @Nullable String defaultValue) {
            this(key, defaultValue, null);
        }

        public StringPref(String key, @Nullable String defaultValue, @Nullable AccountPreferences owner) {
            super(key, defaultValue, owner);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            // The default goes straight through as the fallback, null included.
            return prefs.getString(key, defaultValue);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }
    }

    public static class StringSetPref extends Pref<Set<String>> {
        public StringSetPref(String key) {
            // The default is an immutable empty set and there is no owner, so string sets live
            // only in the default file.
            super(key, Collections.<String>emptySet(), null);
        }

        @Override
        protected Set<String> read(SharedPreferences prefs) {
            // Copies into a new HashSet so callers can change the result without touching the set
            // the preferences hold; to add an entry, read it, change the copy and set the whole
            // set.
            return new HashSet<>(prefs.getStringSet(key, defaultValue));
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Set<String> value) {
            editor.putStringSet(key, value);
        }
    }

    /**
     * A value worked out by {@link #computeValue()} and kept in a stored preference for a while:
     * read again once it is older than the given time.
     */
    public abstract static class ExpiringPref<T> {
        private final Pref<T> pref;
        /**
         * Age limit in milliseconds; a value exactly this old counts as stale, because the check
         * below is strictly less than.
         */
        private final long maxAgeMillis;
        private final LongPref computedAt;

        public ExpiringPref(Pref<T> pref, long maxAgeMillis) {
            this.pref = pref;
            this.maxAgeMillis = maxAgeMillis;
            // The timestamp sits next to the value under the value's key plus _COMPUTED_AT, in the
            // same file because it shares the owner.
            this.computedAt = new LongPref(pref.getKey() + "_COMPUTED_AT", 0L, pref.owner);
        }

        /**
         * May throw; value() catches the exception and falls back to what is stored.
         */
        public abstract T computeValue() throws Exception;

        /** The kept value while fresh; else a new one, or the kept one if working it out fails. */
        public T value() {
            // A value is fresh only when one is stored and its age is below the limit. Example:
            // with a limit of 3600000, computed at 1000000 and now 2000000, the age of 1000000 is
            // below the limit, so the stored value returns without computing.
            if (pref.isSet() && System.currentTimeMillis() - computedAt.get() < maxAgeMillis) {
                return pref.get();
            }
            try {
                // A stale or missing value is worked out here, on the caller's thread, inside the
                // value() call.
                T value = computeValue();
                // The value is written before the timestamp. A null result removes the value, so
                // the next call finds it unset and computes again despite the new timestamp.
                pref.set(value);
                computedAt.update();
                return value;
            } catch (Exception e) {
                // On failure the timestamp is left unchanged, so the next call tries again; the
                // result is the stored value, or the Pref's default if none is stored.
                LOGGER.logWarn("ExpiringPref " + pref.getKey() + " - could not compute the value", e);
                return pref.get();
            }
        }

        public T getValue() {
            return value();
        }

        public void invalidate() {
            // Clears only the timestamp, which then reads 0, so the age equals the current time in
            // milliseconds and the next value() recomputes for any smaller limit; the old value
            // stays readable until then.
            computedAt.clear();
        }
    }

    // ---- app start and upgrades

    public static final LongPref LAST_VERSION_INSTALL_TIME = new LongPref("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
    public static final BooleanPref RESET_ON_START = new BooleanPref("RESET_ON_START", false);
    /** Set once the crash reporter has been set up at the first start. */
    public static final BooleanPref startupCheckDone = new BooleanPref("STARTUP_CHECK_DONE", false);
    public static final LongPref UPGRADE_PREFS = new LongPref("UPGRADE_PREFS", 0L);
    /**
     * 0 means no check is stored; taken as a time it is the epoch, so an age worked out from it is
     * as large as the current time.
     */
    public static final LongPref LAST_GPS_CHECK_TIME = new LongPref("LAST_GPS_CHECK_TIME", 0L);
    public static final BooleanPref PRELOAD_FLAG = new BooleanPref("PRELOAD_FLAG", false);
    public static final BooleanPref NEW_USER_ONBOARD = new BooleanPref("NEW_USER_ONBOARD", false);
    public static final IntegerPref SVG_CRASH_COUNT = new IntegerPref("SVG_CRASH_COUNT", 0);
    /**
     * Defaults to true, so push counts as on until a false is stored.
     */
    public static final BooleanPref PUSH_ENABLED = new BooleanPref("PUSH_ENABLED", true);
    public static final BooleanPref PREF_PUSH_RELEVANT = new BooleanPref("PREF_PUSH_RELEVANT", true);
    /**
     * Defaults to 0, unlike LAST_VERSION_INSTALL_TIME above, whose default is the time this class
     * was loaded and so changes with each process until a value is stored.
     */
    public static final AppSettings LAST_LAUNCH_TIME = new AppSettings("last_launch_time", 0L);
    /**
     * Null default: get returns null until a version is stored, and set(null) removes it again.
     */
    public static final StringPref REGISTRATION_APP_VERSION = new StringPref("REGISTRATION_APP_VERSION", null);
    /**
     * CleanupTask below clears this key, after which it reads its false default again.
     */
    public static final BooleanPref legacyDbUpgraded = new BooleanPref("LEGACY_DB_UPGRADED", false);
    public static final BooleanPref corruptionMoveFlag = new BooleanPref("CORRUPTION_MOVE_FLAG", false);

    // ---- counters of what was shown

    public static final IntPref DIALOG_SHOWN_COUNT = new IntPref("DIALOG_SHOWN_COUNT", 0);
    /**
     * The shown-counters start at 0; of the three, only DIALOG_SHOWN_COUNT is bumped in this
     * class, by markDialogShown.
     */
    public static final IntPref CARD_SHOWN_COUNT = new IntPref("CARD_SHOWN_COUNT", 0);
    public static final IntPref TIP_SHOWN_COUNT = new IntPref("TIP_SHOWN_COUNT", 0);

    // ---- theme, fonts, views

    public static final BooleanPref USE_DARK_THEME = new BooleanPref("USE_DARK_THEME", false);
    /**
     * These three names hold the same object as USE_DARK_THEME, not copies: one key and one value,
     * and observing any of them sees writes made through the others.
     */
    public static final BooleanPref useDarkTheme = USE_DARK_THEME;
    public static final BooleanPref darkThemePrefs = USE_DARK_THEME;
    public static final BooleanPref DARK_THEME = USE_DARK_THEME;
    public static final BooleanPref USE_FOLLOW_SYSTEM = new BooleanPref("USE_FOLLOW_SYSTEM", true);
    /**
     * Both names are the USE_FOLLOW_SYSTEM object, whose default is true, so following the system
     * applies until false is stored.
     */
    public static final BooleanPref useFollowSystem = USE_FOLLOW_SYSTEM;
    public static final BooleanPref followSystemPrefs = USE_FOLLOW_SYSTEM;
    public static final IntegerPref TITLE_FONT_SIZE = new IntegerPref("TITLE_FONT_SIZE", 0);
    public static final IntegerPref NOTEBOOK_NAME_FONT_SIZE = new IntegerPref("NOTEBOOK_NAME_FONT_SIZE", 0);
    public static final IntegerPref userFontSize = new IntegerPref("USER_FONT_SIZE", 0);
    /**
     * Holds an option's ordinal, so the default 0 selects the first option.
     */
    public static final ValuePref NOTE_LIST_VIEW_OPTION = new ValuePref("NOTE_LIST_VIEW_OPTION", 0);
    public static final DefaultPref DEFAULT_VIEW_OPTION = new DefaultPref("DEFAULT_VIEW_OPTION", 0);
    public static final IntegerPref REMINDER_LIST_VIEW_OPTION = new IntegerPref("REMINDER_LIST_VIEW_OPTION", 0);
    public static final BooleanPref presenceOverride = new BooleanPref("PRESENCE_OVERRIDE", false);
    public static final BooleanPref formattingBarShown = new BooleanPref("FORMATTING_BAR_SHOWN", true);
    public static final StringPref formatButtonOrder = new StringPref("FORMAT_BUTTON_ORDER", null);
    public static final StringPref activeButton = new StringPref("ACTIVE_BUTTON", null);
    public static final StringPref listButton = new StringPref("LIST_BUTTON", null);
    public static final BooleanPref askForLocation = new BooleanPref("ASK_FOR_LOCATION", true);
    public static final BooleanPref GPS_ANDOR_NETWORK_LOCATION_ENABLED = new BooleanPref("GPS_ANDOR_NETWORK_LOCATION_ENABLED", true);
    public static final BooleanPref SHOW_WORK_CHAT = new BooleanPref("SHOW_WORK_CHAT", true);
    public static final BooleanPref quickNoteWidget = new BooleanPref("QUICK_NOTE_WIDGET", false);
    public static final IntegerPref QUICK_NOTE_ACCOUNT = new IntegerPref("QUICK_NOTE_ACCOUNT", 0);
    public static final BooleanPref USE_COMMON_EDITOR_MUTATION_OBSERVER = new BooleanPref("USE_COMMON_EDITOR_MUTATION_OBSERVER", false);
    /**
     * The same object as USE_COMMON_EDITOR_MUTATION_OBSERVER, so it shares that key and value.
     */
    public static final BooleanPref MUTATION_OBSERVER = USE_COMMON_EDITOR_MUTATION_OBSERVER;
    public static final BooleanPref PHONE_NUMBER = new BooleanPref("PHONE_NUMBER", false);
    /** The editor's text size, in percent above 50. */
    public static final IntegerPref TEXT_ZOOM = new IntegerPref("TEXT_ZOOM", 50);
    public static final BooleanPref PIN_LOCK_FINGERPRINT_ENABLED = new BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false);

    // ---- pop-ups, upsells, promotions

    public static final BooleanPref EVERHUB_POPUP_SHOW = new BooleanPref("EVERHUB_POPUP_SHOW", false);
    /**
     * A time in milliseconds; 0 means no dismissal has been stored.
     */
    public static final LongPref EVERHUB_POPUP_LAST_DISMISS_TIME = new LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L);
    /**
     * Both default to -1, so an unset value can be told apart from a stored 0.
     */
    public static final IntegerPref V8_EVERLAPSE_POPUP_SHOW = new IntegerPref("V8_EVERLAPSE_POPUP_SHOW", -1);
    public static final IntegerPref V8_EVERLAPSE_POPUP_SHOW_INTERVAL = new IntegerPref("V8_EVERLAPSE_POPUP_SHOW_INTERVAL", -1);
    public static final BooleanPref OFFLINE_UPSELL_SHOWN = new BooleanPref("OFFLINE_UPSELL_SHOWN", false);
    public static final BooleanPref OFFLINE_UPSELL_PENDING = new BooleanPref("OFFLINE_UPSELL_PENDING", false);
    public static final BooleanPref SEARCH_UPSELL_ALLOWED = new BooleanPref("SEARCH_UPSELL_ALLOWED", true);
    public static final LongPref SEARCH_UPSELL_SHOWN = new LongPref("SEARCH_UPSELL_SHOWN", 0L);
    public static final AppSettings DOC_SEARCH_UPSELL_TIME = new AppSettings("DOC_SEARCH_UPSELL_TIME", 0L);
    public static final LongPref DOC_SEARCH_UPSELL_SEEN = new LongPref("DOC_SEARCH_UPSELL_SEEN", 0L);
    public static final StringPref SEARCH_CONTEXT_MAP = new StringPref("SEARCH_CONTEXT_MAP", null);
    public static final BooleanPref freeTrialPrompt = new BooleanPref("FREE_TRIAL_PROMPT", false);
    public static final IntegerPref PROMOTION_PID = new IntegerPref("PROMOTION_PID", 0);
    /**
     * A set of ids in the default file; read gives a fresh copy, so adding an id means reading,
     * adding to the copy and setting the whole set.
     */
    public static final StringSetPref promoClickedIds = new StringSetPref("PROMO_CLICKED_IDS");
    public static final BooleanPref HVA_CAROUSEL = new BooleanPref("HVA_CAROUSEL", false);
    public static final BooleanPref HVA_CAROUSEL_ENABLED = new BooleanPref("HVA_CAROUSEL_ENABLED", false);
    public static final BooleanPref FIRST_REMINDER_EXPERIMENT = new BooleanPref("FIRST_REMINDER_EXPERIMENT", false);
    public static final BooleanPref FIRST_REMINDER_SET = new BooleanPref("FIRST_REMINDER_SET", false);
    public static final BooleanPref INACTIVE_NOTIFICATION_SENT = new BooleanPref("INACTIVE_NOTIFICATION_SENT", false);
    /**
     * On by default; a stored false turns it off.
     */
    public static final BooleanPref COLLECT_ENABLED = new BooleanPref("COLLECT_ENABLED", true);
    public static final BooleanPref COLLECT_PROMPT_SHOWN = new BooleanPref("COLLECT_PROMPT_SHOWN", false);

    // ---- sign-in and registration

    public static final StringPref LAST_USERNAME = new StringPref("LAST_USERNAME", null);
    /**
     * The same object as LAST_USERNAME, not a second key.
     */
    public static final StringPref lastUsername = LAST_USERNAME;
    public static final StringPref lastName = new StringPref("LAST_NAME", null);
    public static final IntegerPref LAST_USER_ID = new IntegerPref("LAST_USER_ID", 0);
    /**
     * Reads as an empty set while nothing is stored.
     */
    public static final StringSetPref PERSISTED_LOGGED_OUT_USERS = new StringSetPref("PERSISTED_LOGGED_OUT_USERS");
    public static final StringPref GOOGLE_SSO_ID = new StringPref("GOOGLE_SSO_ID", null);
    public static final StringPref GOOGLE_SSO_EMAIL = new StringPref("GOOGLE_SSO_EMAIL", null);
    public static final StringPref GOOGLE_SSO_NAME = new StringPref("GOOGLE_SSO_NAME", null);
    public static final StringPref GOOGLE_SSO_TOKEN = new StringPref("GOOGLE_SSO_TOKEN", null);
    public static final BooleanPref GOOGLE_SSO_IN_PROGRESS = new BooleanPref("GOOGLE_SSO_IN_PROGRESS", false);
    public static final StringPref REGISTRATION_EMAIL = new StringPref("REGISTRATION_EMAIL", null);
    public static final StringPref REGISTRATION_PASSWORD = new StringPref("REGISTRATION_PASSWORD", null);
    public static final BooleanPref REGISTRATION_FLAG = new BooleanPref("REGISTRATION_FLAG", false);
    public static final StringPref REGISTRATION_STATE = new StringPref("REGISTRATION_STATE", null);
    public static final StringPref REGISTRATION_ALLOCATION_GROUP = new StringPref("REGISTRATION_ALLOCATION_GROUP", "");
    public static final StringPref SIGNUP_USERNAME = new StringPref("SIGNUP_USERNAME", null);
    public static final StringPref SIGNUP_PASSWORD = new StringPref("SIGNUP_PASSWORD", null);
    public static final StringPref SIGNUP_MOBILE = new StringPref("SIGNUP_MOBILE", null);
    public static final StringPref SIGNUP_CAPTCHA = new StringPref("SIGNUP_CAPTCHA", null);
    public static final BooleanPref SIGNUP_FLAG = new BooleanPref("SIGNUP_FLAG", false);

    // ---- OEM messages

    public static final IntPref OEM_CHECK_MESSAGES_DELAY = new IntPref("OEM_CHECK_MESSAGES_DELAY", 0);
    /**
     * Both OEM delays default to 0 until a value is stored.
     */
    public static final IntPref OEM_REFRESH_DELAY = new IntPref("OEM_REFRESH_DELAY", 0);
    public static final BooleanPref OEM_USE_STAGE_SERVER = new BooleanPref("OEM_USE_STAGE_SERVER", false);
    public static final BooleanPref OEM_USE_TEST_HTML = new BooleanPref("OEM_USE_TEST_HTML", false);

    /** Bumps the count of standard dialogs shown. */
    public void markDialogShown() {
        // Reads the count, 0 when unset, and stores one more. Because apply updates memory at
        // once, a second call right after counts from the new value.
        DIALOG_SHOWN_COUNT.set(DIALOG_SHOWN_COUNT.get() + 1);
    }

    /** Work left when the database is made anew: the legacy upgrade no longer applies to it. */
    public static final class CleanupTask {
        /**
         * Removes the key instead of storing false, so isSet turns false and get gives the false
         * default.
         */
        public void execute() {
            legacyDbUpgraded.clear();
        }
    }

    /**
     * A shared instance, so callers need not build their own task.
     */
    public static final CleanupTask cleanupTask = new CleanupTask();

    public static final class Business {
        /**
         * Business settings kept in the default file, off by default.
         */
        public static final BooleanPref DEFAULT_NOTEBOOK_PROMPT_DISABLED = new BooleanPref("DEFAULT_NOTEBOOK_PROMPT_DISABLED", false);
    }

    public static final class Flags {
        /**
         * Each of these flags defaults to false and lives in the default file.
         */
        public static final BooleanPref DEFAULT_BUSINESS_NOTEBOOK_SKIPPED = new BooleanPref("DEFAULT_BUSINESS_NOTEBOOK_SKIPPED", false);
        public static final BooleanPref SKIP_BUSINESS_NOTEBOOK_PICKER = new BooleanPref("SKIP_BUSINESS_NOTEBOOK_PICKER", false);
        public static final BooleanPref SKIP_BUSINESS_NOTEBOOK_PROMPT = new BooleanPref("SKIP_BUSINESS_NOTEBOOK_PROMPT", false);
        public static final BooleanPref SKIP_CLAIM_FAILURE_HANDLING = new BooleanPref("SKIP_CLAIM_FAILURE_HANDLING", false);
        public static final BooleanPref FORCE_RENEW_EXPIRING = new BooleanPref("FORCE_RENEW_EXPIRING", false);
    }

    /**
     * Its one setting holds the locale index as text with the default "-1", so it is read with
     * getString and not getInt.
     */
    public static final class Prefs {
        /** The locale override, an index into LocaleUtil's list; -1 for none. */
        public static final StringPref localeIndex = new StringPref("LOCALE_INDEX", "-1");
    }

    public static final class SyncPrefs {
        /** Shortest times between syncs, in milliseconds; 0 keeps the server's interval. */
        public static final LongPref PERSONAL_SYNC_DELAY = new LongPref("PERSONAL_SYNC_DELAY", 0L);
        /**
         * Like PERSONAL_SYNC_DELAY, these default to 0.
         */
        public static final LongPref BUSINESS_SYNC_DELAY = new LongPref("BUSINESS_SYNC_DELAY", 0L);
        public static final LongPref OTHER_SYNC_DELAY = new LongPref("OTHER_SYNC_DELAY", 0L);
    }

    public static final class Internal {
        /**
         * Internal overrides, each off by default and stored in the default file.
         */
        public static final BooleanPref USE_TEST_HTML_OEM_ENGINE = new BooleanPref("USE_TEST_HTML_OEM_ENGINE", false);
        public static final BooleanPref blockDataUsageOverride = new BooleanPref("BLOCK_DATA_USAGE_OVERRIDE", false);
    }

    /** Options of the debug screens. */
    public static final class Debug {
        /**
         * Only some Debug entries are in TEST_PREFS; SHOW_CRASH_WEB_VIEW and the two undo and redo
         * settings are not, so clearTestPreferences leaves them alone.
         */
        public static final BooleanPref SKIP_CACHED_SEARCH_RESULTS = new BooleanPref("SKIP_CACHED_SEARCH_RESULTS", false);
        public static final BooleanPref failPromotionsShown = new BooleanPref("FAIL_PROMOTIONS_SHOWN", false);
        public static final BooleanPref useTestInterceptor = new BooleanPref("USE_TEST_INTERCEPTOR", false);
        /** Shows the note editor's item that crashes its web view. */
        public static final BooleanPref SHOW_CRASH_WEB_VIEW = new BooleanPref("SHOW_CRASH_WEB_VIEW", false);
        /** How long, in milliseconds, the editor's undo and redo buttons stay after an edit. */
        public static final IntegerPref UNDO_REDO_HIDE_DELAY = new IntegerPref("UNDO_REDO_HIDE_DELAY", 3000);
        /** Whether the editor offers undo and redo. */
        public static final BooleanPref UNDO_REDO_ENABLED = new BooleanPref("UNDO_REDO_ENABLED", true);
        /** Delay in milliseconds before resources load in the editor. */
        public static final LongPref ContentDelayConfig = new LongPref("CONTENT_DELAY_CONFIG", 0L);
    }

    public static final class DebugPrefs {
        /**
         * Both debug switches are off by default and are listed in TEST_PREFS.
         */
        public static final BooleanPref FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN = new BooleanPref("FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN", false);
        public static final BooleanPref FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN = new BooleanPref("FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN", false);
    }

    /** Options of the test builds. */
    public static final class Test {
        /** When the test SSO cache delay was started. */
        public static long ssoCacheDelayStart;

        /**
         * Unlike ssoCacheDelayStart above, which is a plain static field that starts at 0 in each
         * process and is never stored, these are preferences in the default file.
         */
        public static final BooleanPref TEST_FLAG = new BooleanPref("TEST_FLAG", false);
        public static final BooleanPref RX_TRACEUR_ENABLED = new BooleanPref("RX_TRACEUR_ENABLED", false);
        public static final BooleanPref LEAK_CANARY_ENABLED = new BooleanPref("LEAK_CANARY_ENABLED", false);
        public static final BooleanPref CRASH_ON_START = new BooleanPref("CRASH_ON_START", false);
        /**
         * The one Test switch that defaults to true; removing it in clearTestPreferences brings
         * back true, not false.
         */
        public static final BooleanPref TRACKING_ENABLED = new BooleanPref("TRACKING_ENABLED", true);
        public static final BooleanPref PRELOAD_OVERRIDE = new BooleanPref("PRELOAD_OVERRIDE", false);
        public static final BooleanPref SLEEP_FOR_TESTING = new BooleanPref("SLEEP_FOR_TESTING", false);
        /**
         * Null until a server type is stored.
         */
        public static final StringPref SERVER_TYPE = new StringPref("SERVER_TYPE", null);
        public static final BooleanPref DEBUG_BUILD = new BooleanPref("DEBUG_BUILD", false);
        public static final BooleanPref DEBUG_SYNC_MENU = new BooleanPref("DEBUG_SYNC_MENU", false);
        public static final BooleanPref FAKE_RECENT_EDITORS = new BooleanPref("FAKE_RECENT_EDITORS", false);
        public static final BooleanPref FORCE_WORKSPACES = new BooleanPref("FORCE_WORKSPACES", false);
        public static final BooleanPref LONG_LOCK_CHECK_INTERVAL = new BooleanPref("LONG_LOCK_CHECK_INTERVAL", false);
        public static final BooleanPref USE_LONG_EDITOR_CACHE = new BooleanPref("USE_LONG_EDITOR_CACHE", false);
        public static final BooleanPref VERIFY_GOOGLE_ID_TOKEN = new BooleanPref("VERIFY_GOOGLE_ID_TOKEN", false);
        public static final BooleanPref BLOCK_JAVASCRIPT_CALLBACKS = new BooleanPref("BLOCK_JAVASCRIPT_CALLBACKS", false);
        public static final BooleanPref CE_DEBUG = new BooleanPref("CE_DEBUG", false);
        public static final BooleanPref CE_DELAY_STOP_RECORD = new BooleanPref("CE_DELAY_STOP_RECORD", false);
        public static final BooleanPref SLOW_ATTACHMENT = new BooleanPref("SLOW_ATTACHMENT", false);
        public static final BooleanPref FAKE_INACTIVITY = new BooleanPref("FAKE_INACTIVITY", false);
        public static final BooleanPref DELAY_ATTACHMENTS = new BooleanPref("DELAY_ATTACHMENTS", false);
        public static final BooleanPref MOCK_WEBVIEW_UPDATE = new BooleanPref("MOCK_WEBVIEW_UPDATE", false);
        public static final BooleanPref automation = new BooleanPref("AUTOMATION", false);
        /** Editor content to load instead of the note's; "x" for none. */
        public static final StringPref CE_CONTENT_OVERRIDE = new StringPref("CE_CONTENT_OVERRIDE", "x");
        public static final BooleanPref forceDbOpenError = new BooleanPref("FORCE_DB_OPEN_ERROR", false);
        public static final BooleanPref forceEmailPromo = new BooleanPref("FORCE_EMAIL_PROMO", false);
        public static final BooleanPref testSsoCacheDelay = new BooleanPref("TEST_SSO_CACHE_DELAY", false);
        public static final StringPref TEST_DAYS_LEFT = new StringPref("TEST_DAYS_LEFT", null);
        /**
         * Kept as text; "-1" is the default read while nothing is stored.
         */
        public static final StringPref TEST_SERVICE_LEVEL = new StringPref("TEST_SERVICE_LEVEL", "-1");
        public static final StringPref imeiOverride = new StringPref("IMEI_OVERRIDE", null);
        public static final StringPref macAddressOverride = new StringPref("MAC_ADDRESS_OVERRIDE", null);
        public static final StringPref mccOverride = new StringPref("MCC_OVERRIDE", null);
        public static final StringPref mncOverride = new StringPref("MNC_OVERRIDE", null);
        public static final StringPref modelOverride = new StringPref("MODEL_OVERRIDE", null);
        public static final StringPref preloadFlagOverride = new StringPref("PRELOAD_FLAG_OVERRIDE", null);
    }

    public static final class TestOptions {
        public static final LongPref UPLOAD_DELAY = new LongPref("UPLOAD_DELAY", 0L);
        public static final BooleanPref EMPTY_SKU_PRICES = new BooleanPref("EMPTY_SKU_PRICES", false);
        public static final StringPref PREMIUM_SKU_OVERRIDE = new StringPref("PREMIUM_SKU_OVERRIDE", null);
        /**
         * Kept as text with "0" as the default, so readers receive a string, not a number.
         */
        public static final StringPref SERVER_FAILURES_TO_SIMULATE = new StringPref("SERVER_FAILURES_TO_SIMULATE", "0");
        public static final BooleanPref STOP_AFTER_GOOGLE_PURCHASE = new BooleanPref("STOP_AFTER_GOOGLE_PURCHASE", false);
        public static final BooleanPref USE_WEB_BILLING = new BooleanPref("USE_WEB_BILLING", false);
    }

    /** The app preferences seeded with their defaults at start. */
    public static final List<Pref<?>> PREFS = Collections.unmodifiableList(Arrays.<Pref<?>>asList(
            LAST_VERSION_INSTALL_TIME, RESET_ON_START, PUSH_ENABLED, PREF_PUSH_RELEVANT, USE_DARK_THEME,
            USE_FOLLOW_SYSTEM, NEW_USER_ONBOARD, SVG_CRASH_COUNT, COLLECT_ENABLED, SEARCH_UPSELL_ALLOWED,
            Test.TEST_FLAG));

    /** The test-build preferences, also seeded at start on test builds. */
    public static final List<Pref<?>> TEST_PREFS = Collections.unmodifiableList(Arrays.<Pref<?>>asList(
            Test.TEST_FLAG, Test.RX_TRACEUR_ENABLED, Test.LEAK_CANARY_ENABLED, Test.CRASH_ON_START,
            Test.TRACKING_ENABLED, Test.PRELOAD_OVERRIDE, Test.SLEEP_FOR_TESTING, Test.SERVER_TYPE,
            Test.DEBUG_BUILD, Test.DEBUG_SYNC_MENU, Test.FAKE_RECENT_EDITORS, Test.FORCE_WORKSPACES,
            Test.LONG_LOCK_CHECK_INTERVAL, Test.USE_LONG_EDITOR_CACHE, Test.VERIFY_GOOGLE_ID_TOKEN,
            Test.BLOCK_JAVASCRIPT_CALLBACKS, Test.CE_DEBUG, Test.CE_DELAY_STOP_RECORD, Test.SLOW_ATTACHMENT,
            Test.FAKE_INACTIVITY, Test.DELAY_ATTACHMENTS, Test.MOCK_WEBVIEW_UPDATE, Test.automation,
            Test.CE_CONTENT_OVERRIDE, Test.forceDbOpenError, Test.forceEmailPromo, Test.testSsoCacheDelay,
            Test.TEST_DAYS_LEFT, Test.TEST_SERVICE_LEVEL, Test.imeiOverride, Test.macAddressOverride,
            Test.mccOverride, Test.mncOverride, Test.modelOverride, Test.preloadFlagOverride,
            TestOptions.UPLOAD_DELAY, TestOptions.EMPTY_SKU_PRICES, TestOptions.PREMIUM_SKU_OVERRIDE,
            TestOptions.SERVER_FAILURES_TO_SIMULATE, TestOptions.STOP_AFTER_GOOGLE_PURCHASE,
            TestOptions.USE_WEB_BILLING, Debug.SKIP_CACHED_SEARCH_RESULTS, Debug.failPromotionsShown,
            Debug.useTestInterceptor, Debug.ContentDelayConfig, DebugPrefs.FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN,
            DebugPrefs.FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN, Internal.USE_TEST_HTML_OEM_ENGINE,
            Internal.blockDataUsageOverride, OEM_USE_STAGE_SERVER, OEM_USE_TEST_HTML));

    /** Removes every test preference, on builds that offer no test options. */
    public static void clearTestPreferences() {
        // One editor for every removal and a single apply, so the keys leave memory together.
        // Every TEST_PREFS entry is built without an owner, so all of them are in the default file
        // this edits; Test.TEST_FLAG is also in PREFS and is removed here too.
        SharedPreferences.Editor editor = AppPreferences.getDefaultPreferences().edit();
        for (Pref<?> pref : TEST_PREFS) {
            // Removing rather than resetting means each preference then reads its default and
            // isSet gives false.
            editor.remove(pref.getKey());
        }
        editor.apply();
    }
}

/*
 * Routes every tracking call through one private send method. send formats category, action,
 * label, an optional value and extras, followed by the current custom dimensions, into one Log.i
 * line. The public methods are aliases and argument shapes of that call, and sendOnce adds a
 * preferences flag so that an event goes out only once. All callers share static state: an on/off
 * switch, the time of the last logged event for the 30-minute session check, and a concurrent map
 * of dimensions. Instances carry only an upsell category, and when it is null the current
 * account's service level is read at send time.
 */
package com.evernote.client.tracker;

import android.content.SharedPreferences;
import android.util.Log;

import app.analytics.AnalyticsField;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.Global;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's analytics: every screen, event, upsell and purchase that the app tracks comes here as
 * category, action, label, an optional value and optional fields. Events go to the analytics
 * service, which on this build is a stand-in that writes each event to the log.
 */
public class AnalyticsTracker {
    /**
     * Log tag of every event line written by send.
     */
    private static final String TAG = "Tracker";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or thirty minutes; isSessionActive compares the gap since the
     * last logged event against it.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    /**
     * Read by send on every call; it is volatile so that a change made through setEnabled on one
     * thread is seen by senders on other threads. Starts on.
     */
    private static volatile boolean sEnabled = true;
    /**
     * Wall-clock time of the last event that send actually logged. It is 0 until then, so
     * isSessionActive is false before the first event.
     */
    private static volatile long sLastEventTime;
    /**
     * Appended to every event. It is a concurrent map because one thread may set dimensions while
     * another sends. It accepts no null values, which is why setCustomDimension removes the entry
     * instead of storing null.
     */
    private static final Map<AnalyticsField, String> sDimensions = new ConcurrentHashMap<>();

    /** The category this tracker's upsell events go under; null for the current account's. */
    private final String mCategory;

    /**
     * Private: instances come only from getInstance, with a null category, and getUpsellTracker,
     * with a category fixed from the given account info.
     */
    private AnalyticsTracker(String category) {
        mCategory = category;
    }

    /**
     * Example: trackEvent("search", "open", "menu", 3) logs "event search/open/menu value=3".
     * Extras follow after a space by their toString, so a map shows as {KEY=value}. A null action
     * or label is written as the text null.
     */
    private static void send(String category, Object action, Object label, Object value, Object extras) {
        // While tracking is off, nothing is logged and the session time is left unchanged.
        if (!sEnabled) {
            return;
        }
        // Stamped before formatting, so each logged event extends the session.
        sLastEventTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("event ").append(category).append('/').append(action).append('/').append(label);
        if (value != null) {
            sb.append(" value=").append(value);
        }
        if (extras != null) {
            sb.append(' ').append(extras);
        }
        // Dimensions appear in the map's iteration order, which a ConcurrentHashMap does not fix.
        if (!sDimensions.isEmpty()) {
            sb.append(" dimensions=").append(sDimensions);
        }
        Log.i(TAG, sb.toString());
    }

    /** Sends the event only the first time; the preferences remember that it was sent. */
    private static void sendOnce(SharedPreferences prefs, String category, String action, String label) {
        // Example: ("upgrade_plus", "shown", "card") gives the key
        // tracked_upgrade_plus_shown_card. The flag lives in the given preferences, so a different
        // preferences file would send the event again.
        String key = "tracked_" + category + "_" + action + "_" + label;
        // Once the flag is set, every later call ends here without sending.
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // The flag is written before sending, even while tracking is switched off; in that case
        // this key's event is never logged. apply updates memory at once and writes to disk later.
        prefs.edit().putBoolean(key, true).apply();
        send(category, action, label, null, null);
    }

    /**
     * Affects only send; dimensions and once-only flags are still set by their own methods.
     */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * send logs each event at once, so nothing is buffered for this to hand on.
     */
    public static void flush() {
        // Events are handed on as they come; nothing waits here.
    }

    /** A dimension set to null is cleared; the others go along with every event. */
    public static void setCustomDimension(AnalyticsField field, String value) {
        // Example: NOTE_COUNT set to "12" shows as NOTE_COUNT=12 in every later event until it is
        // set again or cleared with null.
        if (value == null) {
            sDimensions.remove(field);
        } else {
            sDimensions.put(field, value);
        }
    }

    public static boolean isSessionActive() {
        // True only when an event was logged less than 30 minutes ago; while tracking is off, the
        // session lapses.
        return System.currentTimeMillis() - sLastEventTime < SESSION_TIMEOUT_MS;
    }

    /**
     * Reads the current account's info on each call. The counts are stored as decimal text and are
     * never null, so this never clears the two dimensions.
     */
    public static void onCountsChanged() {
        // Note and notebook counts go along with later events as dimensions.
        AppAccountInfo info = Global.accountManager().getAccount().getInfo();
        setCustomDimension(AnalyticsField.NOTE_COUNT, String.valueOf(info.getNoteCount()));
        setCustomDimension(AnalyticsField.NOTEBOOK_COUNT, String.valueOf(info.getNotebookCount()));
    }

    /**
     * The whole URI becomes the label, under category deep_link and action open.
     */
    public static void onDeepLinkOpened(String uri) {
        send("deep_link", "open", uri, null, null);
    }

    /** "upgrade_basic", "upgrade_plus" ...: upsell events go under the account's service level. */
    public static String getCategoryFor(AppAccountInfo info) {
        return "upgrade_" + info.getServiceLevel().name().toLowerCase(Locale.US);
    }

    /**
     * Same result as getCategoryFor.
     */
    public static String accountCategory(AppAccountInfo info) {
        return getCategoryFor(info);
    }

    /**
     * Same result as getUpsellCategory.
     */
    public static String getCategory() {
        return getUpsellCategory();
    }

    /**
     * Looks up the current account on every call, so the category follows a change of account or
     * service level.
     */
    public static String getUpsellCategory() {
        return getCategoryFor(Global.accountManager().getAccount().getInfo());
    }

    /**
     * Returns a new tracker with no fixed category on each call; trackUpsell then uses whichever
     * account is current at send time.
     */
    public static AnalyticsTracker getInstance() {
        return new AnalyticsTracker(null);
    }

    /**
     * Fixes the category at creation: a tracker made for a basic account keeps upgrade_basic even
     * after that account's level changes.
     */
    public static AnalyticsTracker getUpsellTracker(AppAccountInfo info) {
        return new AnalyticsTracker(getCategoryFor(info));
    }

    /**
     * The tracker's own category is used when set; a null category falls back to
     * getUpsellCategory.
     */
    public static void trackUpsell(AnalyticsTracker tracker, String action, String label) {
        send(tracker.mCategory != null ? tracker.mCategory : getUpsellCategory(), action, label, null, null);
    }

    /**
     * Page views all go out as category page and action view, with the page or screen name as the
     * label; trackPage, sendPage and trackScreen forward here.
     */
    public static void trackPageView(String page) {
        send("page", "view", page, null, null);
    }

    public static void trackPage(String page) {
        trackPageView(page);
    }

    public static void sendPage(String page) {
        trackPageView(page);
    }

    public static void trackScreen(String screen) {
        trackPageView(screen);
    }

    /**
     * Overload choice: a primitive long, or an int widened to one, picks the value overload below.
     * A boxed Long picks the Object overload and is logged as an extra, not as value=.
     */
    public static void trackEvent(String category, String action, String label) {
        send(category, action, label, null, null);
    }

    public static void trackEvent(String category, String action, String label, long value) {
        send(category, action, label, value, null);
    }

    /** extra: a string that goes with the event, or a map of its fields. */
    public static void trackEvent(String category, String action, String label, Object extra) {
        send(category, action, label, null, extra);
    }

    /**
     * The fullest form: label, value and extras may be any objects, each written by its toString.
     */
    public static void trackEvent(String category, String action, Object label, Object value, Object extras) {
        send(category, action, label, value, extras);
    }

    /**
     * Takes the same arguments as trackEvent plus the preferences that hold the sent-once flag;
     * trackUniqueEvent makes the same call.
     */
    public static void trackEvent(SharedPreferences prefs, String category, String action, String label) {
        sendOnce(prefs, category, action, label);
    }

    public static void trackUniqueEvent(SharedPreferences prefs, String category, String action, String label) {
        sendOnce(prefs, category, action, label);
    }

    /**
     * The action may be any object and is written by its toString.
     */
    public static void track(String category, Object action, String label, Object extra) {
        send(category, action, label, null, extra);
    }

    public static void track(String category, String action, String label, Object value, Object extras) {
        send(category, action, label, value, extras);
    }

    /**
     * The count goes out as the event's value.
     */
    public static void count(String category, String action, String label, long value) {
        send(category, action, label, value, null);
    }

    /**
     * From here down to trackEventWithParams, each method is another name for trackEvent or send
     * with the same arguments: a long argument becomes the value, and an Object argument becomes
     * the extras.
     */
    public static void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void sendEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void sendEvent(String category, String action, String label, Object value, Object extras) {
        send(category, action, label, value, extras);
    }

    public static void sendEventWithValue(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackEventWithValue(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackValueEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackInternalEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackError(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackGaEvent(String category, String action, String label, long value) {
        trackEvent(category, action, label, value);
    }

    public static void trackEventSimple(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackSimpleEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackSimpleEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackAbEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackAction(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackAction(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackActionWithExtras(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackCustomEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackCustomEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackStandardEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackCardEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackContextEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackPageEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventNullable(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventWithData(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventWithExtra(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void logEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventWithExtras(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventWithExtras(String category, String action, String label, Object value, Object extras) {
        send(category, action, label, value, extras);
    }

    public static void trackEventWithParams(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra);
    }

    public static void trackEventWithParams(String category, String action, String label, Object value, Object extras) {
        send(category, action, label, value, extras);
    }

    /**
     * The offer code is the label.
     */
    public static void trackConversion(String category, String action, String offerCode) {
        send(category, action, offerCode, null, null);
    }

    /**
     * The extras are "user=" followed by the id's toString, so an id of 42 gives user=42.
     */
    public static void trackOfferEvent(Object userId, String category, String offerCode) {
        send(category, "offer", offerCode, null, "user=" + userId);
    }

    /**
     * The category comes from the current account; the level and offer code go into the extras as
     * "level=… offer=…".
     */
    public static void trackTierSelected(Object level, String tier, String offerCode) {
        send(getUpsellCategory(), "tier_selected", tier, null, "level=" + level + " offer=" + offerCode);
    }

    /**
     * Uses category new_note and action reclip, with the source as the label and the URL hash as
     * the extras.
     */
    public static void trackReclip(String source, String urlHash) {
        send("new_note", "reclip", source, null, urlHash);
    }

    /**
     * The label joins filter and sort order with a slash: filter ALL, order DATE and count 12 log
     * "event search/result_count/ALL/DATE value=12".
     */
    public static void trackSearchCount(Object filter, Object sortOrder, long count) {
        send("search", "result_count", filter + "/" + sortOrder, count, null);
    }

    /**
     * Same event as trackSearchCount.
     */
    public static void trackSearchResultCount(Object filter, Object sortOrder, long count) {
        trackSearchCount(filter, sortOrder, count);
    }

    /**
     * Revenue is the value. Tax 0.5, shipping 0 and currency USD give the extras "tax=0.5
     * shipping=0.0 currency=USD".
     */
    public static void trackTransaction(String transactionId, String affiliation, double revenue, double tax,
                                        double shipping, String currency) {
        send("transaction", affiliation, transactionId, revenue,
                "tax=" + tax + " shipping=" + shipping + " currency=" + currency);
    }

    /**
     * Logs one line per item, tied to its transaction by the shared id in the label; the price is
     * the value.
     */
    public static void trackItem(String transactionId, String name, String sku, String category, double price,
                                 long quantity, String currency) {
        send("transaction_item", name, transactionId, price,
                "sku=" + sku + " category=" + category + " quantity=" + quantity + " currency=" + currency);
    }
}

/*
 * Static helpers for network state, threads, screen metrics, the soft keyboard, device identity,
 * sign-in input checks, quota figures, files, URIs and QR codes. Many public methods are aliases
 * that forward to one implementation: every network check reduces to isNetworkUnreachable, and
 * most dp converters reduce to dpToPx. Methods whose Context is marked nullable fall back to
 * Evernote.getAppContext() when given null. Keyboard and focus work goes through one shared
 * main-thread Handler. An instance only holds an optional Context for the instance form of
 * isNetworkUnreachable().
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnevio.lightnote.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers shared across screens: network state, screen metrics, keyboard, device identity,
 * account-name and password checks, quota figures, files and URIs for captures, QR codes.
 */
public class NetworkUtils {

    /** Runs nothing. */
    public static final Runnable NO_OP = () -> { };
    /**
     * The same instance as NO_OP, so comparing either one by identity gives the same answer.
     */
    public static final Runnable runnable = NO_OP;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    /**
     * 1 to 64 characters, each a letter, digit, underscore, dot or hyphen; a space anywhere fails
     * the match.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_.-]{1,64}$");
    /**
     * An optional leading "+" followed by 5 to 20 digits. "+12345" matches; "1234" does not,
     * though it still passes USERNAME.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,20}$");
    /**
     * Tied to the main looper, so Runnables posted from any thread run on the UI thread, where
     * views must be touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The screen a sharing presenter asks about the network for. */
    @Nullable
    private final Context context;

    /**
     * With no context, isNetworkUnreachable() falls back to the application context.
     */
    public NetworkUtils() {
        this(null);
    }

    public NetworkUtils(@Nullable Context context) {
        this.context = context;
    }

    /** Whether this helper's screen has no network now. */
    public boolean isNetworkUnreachable() {
        return isNetworkUnreachable(context);
    }

    /**
     * NetworkUnreachableException extends this, so catching NetworkException also catches the
     * unreachable case.
     */
    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    public static class NetworkUnreachableException extends NetworkException {
        public NetworkUnreachableException(String message) {
            super(message);
        }
    }

    public static class QuotaUnits {
        /** One gigabyte, the unit quotas are shown in once they reach it. */
        public static final long unit = 1024L * 1024L * 1024L;
    }

    /** The account's upload quota for the current period. */
    public static class QuotaInfo {
        public final long limit;
        public final long used;
        public final long resetTime;

        /**
         * Takes the three figures as given; getQuotaInfo fills them from AppAccountInfo.
         */
        public QuotaInfo(long limit, long used, long resetTime) {
            this.limit = limit;
            this.used = used;
            this.resetTime = resetTime;
        }

        public int percentUsed() {
            // Multiplies before dividing so the integer percentage isn't lost to truncation: used
            // 850 of limit 1000 gives 85. A limit of 0 or less gives 0 rather than dividing by
            // zero.
            return limit <= 0 ? 0 : (int) (used * 100 / limit);
        }

        public int getPercentUsed() {
            return percentUsed();
        }

        public boolean isOverQuota(AppAccountInfo info) {
            // Over once used reaches the limit, so 1000 of 1000 is over. A limit of 0 or less is
            // never over.
            return limit > 0 && used >= limit;
        }

        public boolean isNearQuota(AppAccountInfo info) {
            // Near means at least 80% but not yet over. 900 of 1000 gives 90, so it is near; 1000
            // of 1000 is over, so it is not near.
            return !isOverQuota(info) && percentUsed() >= 80;
        }
    }

    public static class SyncTimes {
        public final long lastSyncTime;

        /**
         * Package-private, so code outside this package gets instances through getSyncStatus.
         */
        SyncTimes(long lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }
    }

    // ---- network state

    @Nullable
    private static NetworkInfo activeNetwork(@Nullable Context context) {
        // A null context falls back to the application context, so callers without a screen can
        // still ask.
        Context ctx = context != null ? context : Evernote.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or there is no active network;
        // isNetworkUnreachable treats both the same way.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkUnreachable(@Nullable Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but isn't connected, for example one still connecting, counts as
        // unreachable too.
        return info == null || !info.isConnected();
    }

    /**
     * The methods from here to isOfflineMode are aliases: each one returns isNetworkUnreachable or
     * its negation.
     */
    public static boolean isNetworkAvailable(@Nullable Context context) {
        return !isNetworkUnreachable(context);
    }

    public static boolean isNetworkUnavailable(@Nullable Context context) {
        return isNetworkUnreachable(context);
    }

    public static boolean hasNetworkError(@Nullable Context context) {
        return isNetworkUnreachable(context);
    }

    public static boolean isOffline(@Nullable Context context) {
        return isNetworkUnreachable(context);
    }

    public static boolean isOfflineMode(@Nullable Context context) {
        return isNetworkUnreachable(context);
    }

    /** Metered networks count as restricted, so large transfers wait for an unmetered one. */
    public static boolean isRestricted(@Nullable Context context) {
        Context ctx = context != null ? context : Evernote.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no ConnectivityManager is available, the result is false, so the network is not
        // treated as restricted.
        return cm != null && cm.isActiveNetworkMetered();
    }

    // ---- threads

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper(), so it counts as not the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void checkNotOnMainThread() {
        if (isMainThread()) {
            // Guards blocking work. Calling this on the UI thread fails fast instead of freezing
            // the screen.
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    public static void checkNotMainThread() {
        checkNotOnMainThread();
    }

    // ---- screen metrics

    public static DisplayMetrics getDisplayMetrics() {
        // Reads the system resources' metrics, so no Context is needed. Every metric helper below
        // derives from this value.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel. At density 2.625, 10 dp is 26.25 px, which gives 26.
        return Math.round(dpToPxFloat(dp));
    }

    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static int toPixelSize(float dp) {
        return dpToPx(dp);
    }

    public static int spToPx(float sp) {
        // Uses the display's scaled density, which includes the user's font scale. At a scaled
        // density of 3.0, 14 sp gives 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics()));
    }

    public static int pxToDp(float px) {
        // Divides by density and rounds. 100 px at density 2.625 is about 38.1, which gives 38.
        return Math.round(px / getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // Measures the display in its current orientation, so width and height swap when the
        // device rotates.
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthPx() {
        return getScreenWidth();
    }

    public static int getScreenHeightPx() {
        return getScreenHeight();
    }

    public static int getWindowWidth() {
        return getScreenWidth();
    }

    public static float getScreenHeightPixels() {
        return getScreenHeight();
    }

    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public static float getScreenWidthDp() {
        // The width in density-independent pixels. 1080 px at density 2.625 gives about 411.4.
        return getScreenWidth() / getScreenDensity();
    }

    public static float getScreenHeightDp() {
        return getScreenHeight() / getScreenDensity();
    }

    public static Integer getDisplayWidth() {
        return getScreenWidth();
    }

    public static Integer getDisplayHeight() {
        return getScreenHeight();
    }

    public static Float getDisplayDensity() {
        return getScreenDensity();
    }

    /** Thumbnails take a third of the narrower screen side. */
    public static float getThumbnailWidth() {
        // Uses the narrower side, so the result doesn't change with rotation. A 1080 × 2340 screen
        // gives 360.
        return Math.min(getScreenWidth(), getScreenHeight()) / 3f;
    }

    // ---- keyboard and focus

    public static void hideKeyboard(@Nullable View view) {
        // A null view is ignored, so callers can pass a view that may not exist yet.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes the keyboard for the view's window; the 0 passes no extra hide flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(@Nullable final View view, long delayMs) {
        if (view == null) {
            return;
        }
        // Posted to the main Handler, so this may be called from any thread; the delay postpones
        // both the focus request and the keyboard.
        MAIN.postDelayed(() -> {
            // Focus comes first, because the input method opens the keyboard for the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    public static void showSoftKeyboardDelayed(@Nullable View view, long delayMs) {
        showSoftKeyboard(view, delayMs);
    }

    public static void showKeyboard(@Nullable View view, long delayMs) {
        showSoftKeyboard(view, delayMs);
    }

    public static void setKeyboardFocus(@Nullable View view, long delayMs) {
        showSoftKeyboard(view, delayMs);
    }

    public static void requestFocusDelayed(@Nullable final View view, long delayMs) {
        if (view != null) {
            // Only moves focus after the delay. Unlike showSoftKeyboard, this does not ask for the
            // keyboard.
            MAIN.postDelayed(view::requestFocus, delayMs);
        }
    }

    // ---- device identity

    public static String getAndroidId() {
        String id = Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is returned as an empty string, so callers can concatenate the result
        // without a null check.
        return id != null ? id : "";
    }

    /** A random id made once per install and kept in the app preferences. */
    public static String getDeviceId() {
        android.content.SharedPreferences prefs = AppPreferences.getDefaultPreferences();
        // On the first call nothing is stored yet. A random UUID is made and kept under this key,
        // and later calls return it.
        String id = prefs.getString("device_identifier", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background; the id is returned at once either way.
            prefs.edit().putString("device_identifier", id).apply();
        }
        return id;
    }

    public static String getDeviceIdentifier() {
        return getDeviceId();
    }

    public static String getClientId() {
        return getDeviceId();
    }

    public static String getDeviceDescription() {
        // The manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String timestampKey() {
        // The device id in the key gives each install its own timestamp entry.
        return "timestamp_" + getDeviceId();
    }

    // ---- account names and passwords

    /** 1 valid (phone, user name or email), 2 invalid user name, 3 invalid email. */
    public static int classifyUsername(@Nullable String name) {
        // Null is treated as an empty string and whitespace is trimmed. An empty value has no "@",
        // fails PHONE and fails USERNAME (which needs one character), so the result is 2.
        String value = name == null ? "" : name.trim();
        if (value.contains("@")) {
            return EMAIL.matcher(value).matches() ? 1 : 3;
        }
        // "+15551234" passes PHONE and "john.doe" passes USERNAME, so both give 1. "john doe"
        // fails both because of the space, so it gives 2.
        return PHONE.matcher(value).matches() || USERNAME.matcher(value).matches() ? 1 : 2;
    }

    public static int detectInputType(@Nullable String name) {
        return classifyUsername(name);
    }

    public static int getAccountType(@Nullable String name) {
        return classifyUsername(name);
    }

    public static int validateUsernameOrEmail(@Nullable String name) {
        return classifyUsername(name);
    }

    /**
     * 1 valid, 2 empty, 3 shorter than 6, 4 longer than 64, 5 not the same as the entered text
     * (leading or trailing blanks, or a confirmation that differs).
     */
    public static int checkPassword(@Nullable String password, @Nullable String entered) {
        // The checks run in order and the first failure wins: empty, too short, too long, then
        // match. "abc" gives 3 even if the confirmation differs.
        if (TextUtils.isEmpty(password)) {
            return 2;
        }
        if (password.length() < 6) {
            return 3;
        }
        // 64 characters is still allowed; 65 gives 4.
        if (password.length() > 64) {
            return 4;
        }
        // An exact comparison, so no trimming is done. A null entered value gives 5.
        return password.equals(entered) ? 1 : 5;
    }

    public static int validatePassword(@Nullable String password, @Nullable String entered) {
        return checkPassword(password, entered);
    }

    public static int passwordStatus(@Nullable String password, @Nullable String entered) {
        return checkPassword(password, entered);
    }

    /** The user names of the accounts signed in on this device. */
    public static List<String> getUsernames() {
        List<String> names = new ArrayList<>();
        for (Account account : Global.accountManager().getAccounts()) {
            String name = account.getInfo().getUsername();
            // Accounts with no user name are skipped, so the list can be shorter than the number
            // of accounts.
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    // ---- log-in checks

    /**
     * True when an account is signed in. Otherwise the landing screen opens, carrying the intent
     * to go on with after log-in, and the result is false.
     */
    public static boolean startLogin(Activity activity, int requestCode, boolean finish, @Nullable Intent next, boolean landOnLogin) {
        // When an account is signed in, nothing is started and the caller carries on.
        if (Global.accountManager().isLoggedIn()) {
            return true;
        }
        Intent intent = new Intent(activity, LandingActivityV7.class);
        // The landing screen reads this flag to decide whether to open on the log-in form.
        intent.putExtra("EXTRA_LAND_ON_LOGIN", landOnLogin);
        if (next != null) {
            // The follow-up intent rides along as EXTRA_INTENT, so it can be started after log-in.
            intent.putExtra(Intent.EXTRA_INTENT, next);
        }
        // A negative request code means the caller expects no result, so a plain startActivity is
        // used.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // Finishes only after starting the landing screen, so the landing screen replaces this
        // one.
        if (finish) {
            activity.finish();
        }
        return false;
    }

    public static boolean verifyLogin(Activity activity, int requestCode, boolean finish, @Nullable Intent next) {
        return startLogin(activity, requestCode, finish, next, true);
    }

    public static boolean verifyLoginBeforeLaunch(Activity activity, int requestCode, boolean finish, @Nullable Intent next, boolean landOnLogin) {
        return startLogin(activity, requestCode, finish, next, landOnLogin);
    }

    public static boolean checkLogin(Activity activity, int requestCode, boolean finish) {
        // Passes the activity's own intent as the follow-up, so the same screen can be reopened
        // after log-in.
        return startLogin(activity, requestCode, finish, activity.getIntent(), true);
    }

    public static void finishActivity(@Nullable Activity activity) {
        // Skipped when the activity is already finishing, so finish() isn't called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static boolean isSameIntent(@Nullable Intent a, @Nullable Intent b) {
        if (a == null || b == null) {
            // Two nulls count as the same; one null and one intent do not.
            return a == b;
        }
        // filterEquals compares action, data, type, component and categories but ignores extras,
        // so the extras are compared through their string forms.
        return a.filterEquals(b) && TextUtils.equals(String.valueOf(a.getExtras()), String.valueOf(b.getExtras()));
    }

    // ---- quota

    public static QuotaInfo getQuotaInfo(AppAccountInfo info) {
        // Maps the upload limit, the amount uploaded and the end time of the limit period onto
        // QuotaInfo.
        return new QuotaInfo(info.getUploadLimit(), info.getUploaded(), info.getUploadLimitEnd());
    }

    public static QuotaInfo getQuotaUsage(AppAccountInfo info) {
        return getQuotaInfo(info);
    }

    public static SyncTimes getSyncStatus(AppAccountInfo info) {
        return new SyncTimes(info.getLastSyncTime());
    }

    // ---- text

    public static String formatFileSize(long bytes) {
        // Formats a byte count into a localized size string with a unit.
        return Formatter.formatFileSize(Evernote.getAppContext(), bytes);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The message shown for a service error: the generic one, naming the error. */
    public static String getErrorMessage(@Nullable Object errorType) {
        String message = Evernote.getAppContext().getString(R.string.unknown_error);
        // With no error type, only the generic text is returned; otherwise the type's string form
        // is added in parentheses.
        return errorType == null ? message : message + " (" + errorType + ")";
    }

    /** The place name at a position, or the coordinates when none can be found. */
    public static String getLocationString(Context context, double latitude, double longitude) {
        try {
            // A synchronous lookup that asks for at most one address.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // Only the locality is used, so an address found without a locality still falls back
            // to the coordinates.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException | RuntimeException ignored) {
            // no geocoder here: fall back to the coordinates
        }
        // Locale.US keeps a decimal point in every locale. Four decimals per value give, for
        // example, "40.7128, -74.0060".
        return String.format(Locale.US, "%.4f, %.4f", latitude, longitude);
    }

    // ---- apps

    public static boolean isPackageInstalled(@Nullable Context context, String packageName) {
        Context ctx = context != null ? context : Evernote.getAppContext();
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(@Nullable Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static void openAppMarket(@Nullable Context context, String packageName) {
        Context ctx = context != null ? context : Evernote.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because ctx may be the application context, which can only start an activity in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store here
        }
    }

    /** An update can be offered once the last update check found a newer version code. */
    public static boolean canShowAppUpdate(Context context) {
        // Both values default to 0, so if no check has been stored the result is false. A stored
        // latest code of 120 against 115 gives true.
        return AppPreferences.getDefaultPreferences().getInt("latest_version_code", 0)
                > AppPreferences.getDefaultPreferences().getInt("version_code", 0);
    }

    public static void launchPremiumUpsell(Activity activity) {
        Intent intent = new Intent(activity, com.obnevio.lightnote.ui.LightPaymentActivity.class);
        activity.startActivity(intent);
    }

    public static boolean copyToClipboard(@Nullable Context context, @Nullable CharSequence text) {
        Context ctx = context != null ? context : Evernote.getAppContext();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when there is no clipboard service or nothing to copy.
        if (clipboard == null || text == null) {
            return false;
        }
        // Copies as plain text with no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    // ---- content rows

    public static void copyRowToValues(Cursor cursor, ContentValues values) {
        // Copies every column of the cursor's current row, keeping its storage type, so integers
        // stay longs and blobs stay byte arrays.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                // Covers string columns, read as text.
                default:
                    values.put(name, cursor.getString(i));
            }
        }
    }

    /** Drops the row id, so the values can be written as a new row of the account's database. */
    public static void prepareValues(Account account, ContentValues values) {
        // Only the row id is removed; all other values are kept.
        values.remove("_id");
    }

    // ---- URIs and files

    private static boolean hasScheme(@Nullable Uri uri, String scheme) {
        // A null URI or a missing scheme gives false. The comparison is case-sensitive.
        return uri != null && scheme.equals(uri.getScheme());
    }

    public static boolean isContentUri(@Nullable Uri uri) {
        return hasScheme(uri, ContentResolver.SCHEME_CONTENT);
    }

    /** A URI of the app's own provider, which serves the signed-in accounts' data. */
    public static boolean isAccountUri(@Nullable Uri uri) {
        // Any authority that begins with the package name matches, including ones with a suffix
        // after it.
        return isContentUri(uri) && uri.getAuthority() != null
                && uri.getAuthority().startsWith(Evernote.getAppContext().getPackageName());
    }

    private static boolean hasMime(@Nullable Uri uri, String prefix) {
        if (uri == null) {
            return false;
        }
        // Content URIs take their type from the resolver; other URIs are typed by extension, so a
        // path ending in ".jpg" maps to "image/jpeg".
        String type = isContentUri(uri) ? Evernote.getAppContext().getContentResolver().getType(uri)
                : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        // An unknown type gives false, so a URI with no extension matches no media kind.
        return type != null && type.startsWith(prefix);
    }

    public static boolean isImageUri(@Nullable Uri uri) {
        return hasMime(uri, "image/");
    }

    public static boolean isVideoUri(@Nullable Uri uri) {
        return hasMime(uri, "video/");
    }

    public static boolean isAudioUri(@Nullable Uri uri) {
        return hasMime(uri, "audio/");
    }

    public static String getAudioDir() {
        File dir = new File(Evernote.getAppContext().getFilesDir(), "audio");
        // Creates the folder if it is missing; an existing folder is left as it is.
        dir.mkdirs();
        return dir.getPath();
    }

    /** A new file name in dir: a timestamp, with a jpg or an amr extension. */
    public static String createFilePath(String dir, boolean image) {
        // Names the file by the current time in milliseconds, such as dir/1234567890123.jpg, or
        // .amr when image is false.
        return dir + File.separator + System.currentTimeMillis() + (image ? ".jpg" : ".amr");
    }

    /** A file in the app's cache; in a folder of its own when separate. */
    public static File getFile(String name, boolean separate) {
        File dir = Evernote.getAppContext().getCacheDir();
        if (separate) {
            // A folder named by System.nanoTime() keeps the file apart from others with the same
            // name.
            dir = new File(dir, String.valueOf(System.nanoTime()));
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    public static Uri createTempUri(boolean image) {
        File dir = new File(Evernote.getAppContext().getCacheDir(), "capture");
        dir.mkdirs();
        // A file URI for a new, not yet written file in the cache's capture folder, named by
        // createFilePath.
        return Uri.fromFile(new File(createFilePath(dir.getPath(), image)));
    }

    public static Uri createCaptureUri(boolean image) {
        return createTempUri(image);
    }

    public static Uri createImageOutputUri(boolean image) {
        return createTempUri(image);
    }

    // ---- QR codes

    /** A QR code of text, colour on background; null when it can't be encoded. */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String text, int width, int height, @Nullable String charset,
                                            @Nullable String errorCorrection, @Nullable String margin, int color, int background) {
        // Returns null for empty text or a non-positive size, before any encoding is tried.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Defaults to UTF-8 when no charset is given.
        hints.put(EncodeHintType.CHARACTER_SET, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        if (!TextUtils.isEmpty(errorCorrection)) {
            // Passed as a string. A level the encoder can't read throws IllegalArgumentException,
            // which is caught below.
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        }
        if (!TextUtils.isEmpty(margin)) {
            // Passed as a string and parsed by the encoder. A non-number throws
            // NumberFormatException, a kind of IllegalArgumentException, which is caught below.
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major order, one int per pixel. With width 200, the pixel at (3, 2) is at index
            // 2 × 200 + 3 = 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules take the code colour; every other pixel takes the background
                    // colour.
                    pixels[y * width + x] = matrix.get(x, y) ? color : background;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding failures and bad hints both give null, just like invalid input.
            return null;
        }
    }

    @Nullable
    public static Bitmap generateQrCode(@Nullable String text, int width, int height, @Nullable String charset,
                                        @Nullable String errorCorrection, @Nullable String margin, int color, int background) {
        return createQRCodeBitmap(text, width, height, charset, errorCorrection, margin, color, background);
    }
}

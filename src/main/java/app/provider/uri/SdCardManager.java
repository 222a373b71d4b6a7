/*
 * Tracks whether external storage is usable and turns that into UI text and dialogs. One
 * registered receiver handles media and USB mass-storage broadcasts. Mount events mark storage
 * usable. Removal-type events mark it unusable and persist the time. A USB connect starts a
 * 30-second UnmountTimer that broadcasts a still-mounted notice unless a later event cancels it.
 * isMounted and getStatusText read the shared static timestamps and the mounted flag, so a recent
 * USB connect or a persisted unmount under 20 seconds old reads as not mounted. Callers can
 * register their own receiver for the same events and filter them with shouldHandleIntent.
 */
package app.provider.uri;

import app.text.CommonUtils;
import app.text.StringUtil2;
import app.context.EvernoteBroadcasts;
import app.log.AppLogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

public class SdCardManager {
    protected static final AppLogger log = AppLogger.forClass(SdCardManager.class);
    /**
     * Lazily built by getInstance; from() obtains its manager through Global instead and never
     * reads this field.
     */
    private static SdCardManager instance = null;
    /**
     * Static and shared by all instances. Once true, isMounted stops reading the persisted
     * LAST_UNMOUNT_MS value. Both branches of the receiver set it, since a fresh event makes the
     * stored time irrelevant.
     */
    protected static boolean checkedUnmount = false;
    /**
     * Zero means no USB connect is pending. While it is under 30000 ms old, isMounted returns
     * false and getStatusText reports checking. UnmountTimer resets it to 0 when it finishes.
     */
    protected static long lastUmsConnectTime = 0;
    protected Context context = null;
    protected UnmountTimer unmountTimer = null;
    /**
     * Starts true, so storage counts as mounted until a removal-type event arrives.
     */
    private boolean mounted = true;
    /**
     * Receives both the file-scheme media actions and the UMS actions registered in the
     * constructor, and updates the mount state, the timer and the persisted unmount time.
     */
    private BroadcastReceiver mountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // UMS intents can arrive with no URI and skip this filter. Events that do carry one
            // must name exactly the external storage root, or the receiver returns without
            // changing any state.
            Uri d = intent.getData();
            if (d != null) {
                String path = d.getSchemeSpecificPart();
                if (path == null || path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    if (!SdCardManager.isEvernotePath(d)) {
                        SdCardManager.log.logDebug("event is not for evernote sdcard", null);
                        return;
                    }
                } else {
                    android.support.v4.media.a_2.logDebugWithValue("Mount event for non-sdcard path ", path, ", do nothing", SdCardManager.log, null);
                    return;
                }
            }
            // Storage is back, so the stored unmount time is removed and any pending USB timer is
            // cancelled. The still-mounted broadcast is sent only when a timer was actually
            // cancelled.
            if ("android.intent.action.MEDIA_MOUNTED".equals(intent.getAction()) || "android.intent.action.UMS_DISCONNECTED".equals(intent.getAction())) {
                SdCardManager.log.logDebug(CommonUtils.newStringBuilder("SD CARD IS MOUNTED AGAIN action=").append(intent.getAction()).append(" !!!!!!!!!!!!!!!!!!!!!!!").toString(), null);
                SdCardManager.this.updateMountState(true);
                SdCardManager.checkedUnmount = true;
                AppPreferences.getPreferences(context).edit().remove("LAST_UNMOUNT_MS").apply();
                UnmountTimer unmountTimer = SdCardManager.this.unmountTimer;
                if (unmountTimer != null) {
                    unmountTimer.cancel();
                    SdCardManager.this.unmountTimer = null;
                    EvernoteBroadcasts.sendEvernoteBroadcast(SdCardManager.this.context, new Intent("com.evernote.SD_CARD_STILL_MOUNTED"));
                    return;
                }
                return;
            }
            // A USB connect may or may not lead to an unmount. The timer gives it 30 seconds, and
            // meanwhile isMounted treats the card as unavailable through lastUmsConnectTime.
            // Execution then falls through to the database closing below, as for a real unmount.
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                SdCardManager.log.logDebug(CommonUtils.newStringBuilder("POSSIBLY UNMOUNTING THE SD CARD  action=").append(intent.getAction()).append(" !!!!!!!!!!!!!!!!!!!!!!!").toString(), null);
                SdCardManager.lastUmsConnectTime = System.currentTimeMillis();
                SdCardManager sdCardManager = SdCardManager.this;
                sdCardManager.unmountTimer = sdCardManager.new UnmountTimer(30000);
                SdCardManager.this.unmountTimer.start();
            } else {
                SdCardManager.this.updateMountState(false);
                UnmountTimer unmountTimer2 = SdCardManager.this.unmountTimer;
                if (unmountTimer2 != null) {
                    unmountTimer2.cancel();
                    SdCardManager.this.unmountTimer = null;
                }
                AppPreferences.getPreferences(context).edit().putLong("LAST_UNMOUNT_MS", System.currentTimeMillis()).apply();
            }
            SdCardManager.log.logDebug(CommonUtils.newStringBuilder("UNMOUNTING THE SD CARD  action=").append(intent.getAction()).append(" !!!!!!!!!!!!!!!!!!!!!!!").toString(), null);
            // Failures are swallowed so the data-store closing and the checkedUnmount update still
            // run.
            try {
                AccountUtils.closeAllDatabases();
            } catch (Exception e) {
            }
            try {
                // Each account's data store is closed on a separate thread so the receiver returns
                // quickly. Errors are only logged.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            for (Account info : Global.accountManager().getAccounts()) {
                                EditAction.closeDataStore(info);
                            }
                        } catch (Throwable t) {
                            SdCardManager.log.logError("sdcard:closedatastore", t);
                        }
                    }
                }).start();
                SdCardManager.log.logDebug("Called close on Thumbnail DB!!!!!!!!!!!!!!!!!!!!!!!", null);
            } catch (Exception e2) {
            }
            SdCardManager.checkedUnmount = true;
        }
    };

    /**
     * A one-shot thread that waits on its own monitor for up to timeoutMs. If cancel() is not
     * called before the wait ends, it broadcasts that the card is still mounted.
     */
    private class UnmountTimer extends Thread {
        /**
         * Read and written only while holding this object's monitor, so cancel() and run() see
         * each other's updates.
         */
        private boolean canceled;
        private long timeoutMs;

        public UnmountTimer(long timeoutMs2) {
            this.canceled = false;
            // The field ends up holding timeoutMs2; the first two assignments are overwritten.
            this.timeoutMs = 0;
            this.timeoutMs = timeoutMs2;
            this.canceled = false;
        }

        /**
         * Can run before or during run(). notify() wakes a waiting run(), and the flag covers the
         * case where run() has not started waiting yet.
         */
        public synchronized void cancel() {
            SdCardManager.log.logDebug("cancel()", null);
            this.canceled = true;
            notify();
        }

        @Override
        public synchronized void run() {
            SdCardManager.log.logDebug("run() start", null);
            // Covers cancel() being called before this thread reaches run(). Without this check
            // it would wait the full timeout for nothing.
            if (this.canceled) {
                return;
            }
            try {
                SdCardManager.log.logDebug("waiting for unmount events ###############", null);
                // wait() releases this monitor, so cancel() can take it, set canceled and notify.
                // The wait ends early on cancel or after timeoutMs, e.g. 30000 ms.
                wait(this.timeoutMs);
            } catch (InterruptedException e) {
            }
            SdCardManager.log.logDebug("wait over canceled=" + this.canceled + " #############", null);
            // A timeout with no cancel means no unmount followed the USB connect within the
            // window, so listeners are told the card is still there.
            if (!this.canceled) {
                EvernoteBroadcasts.sendEvernoteBroadcast(SdCardManager.this.context, new Intent("com.evernote.SD_CARD_STILL_MOUNTED"));
            }
            // The shared state is cleared only if no newer timer has taken this one's place. A
            // stale timer therefore never wipes out the state of one started later. The receiver
            // nulls the field when it cancels, which is the null case here.
            UnmountTimer current = SdCardManager.this.unmountTimer;
            if (current == this || current == null) {
                SdCardManager.this.unmountTimer = null;
                SdCardManager.lastUmsConnectTime = 0;
            }
            SdCardManager.log.logDebug("run() end", null);
        }
    }

    /**
     * Private and called only from getInstance, with the application context. The receiver stays
     * registered for that context's lifetime.
     */
    private SdCardManager(Context context) {
        this.context = context;
        log.logDebug("Register SD Card Receiver ++++++++++++++++++++", null);
        // A filter with a data scheme does not match intents without a URI. The UMS actions
        // therefore get a second filter with no scheme.
        IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_SHARED");
        filter.addDataScheme("file");
        context.registerReceiver(this.mountReceiver, filter);
        IntentFilter UMSfilter = new IntentFilter("android.intent.action.UMS_CONNECTED");
        UMSfilter.addAction("android.intent.action.UMS_DISCONNECTED");
        context.registerReceiver(this.mountReceiver, UMSfilter);
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it while storage is being
     * checked.
     */
    public static ProgressDialog createCheckingDialog(Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.checking_sdcard));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        return pd;
    }

    public static synchronized SdCardManager from(Context context) {
        SdCardManager sdCardManager;
        synchronized (SdCardManager.class) {
            sdCardManager = Global.sdCardManager(context.getApplicationContext());
        }
        return sdCardManager;
    }

    public static synchronized SdCardManager getInstance(Context context) {
        SdCardManager sdCardManager;
        synchronized (SdCardManager.class) {
            if (instance == null) {
                instance = new SdCardManager(context.getApplicationContext());
            }
            sdCardManager = instance;
        }
        return sdCardManager;
    }

    /**
     * The message is computed once by getStatusText when the dialog is built. Both the positive
     * button (-1) and a cancel dismiss the dialog and finish the activity.
     */
    public static AlertDialog createErrorDialog(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.sdcard_error).setMessage(getStatusText(activity)).create();
        dialog.setButton(-1, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                NetworkUtils.finishActivity(activity);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                NetworkUtils.finishActivity(activity);
            }
        });
        return dialog;
    }

    /**
     * Returns null when storage is usable; otherwise it returns a localized reason. Checks run in
     * order: a recent USB connect, then the manager's mounted flag, then the system storage state.
     * For example, a connect 10000 ms ago gives 10000 < 30000, so the checking text is returned
     * before anything else is read.
     */
    public static String getStatusText(Context context) {
        String noStorageText;
        SdCardManager sdcm = from(context);
        boolean isManagerMounted = false;
        if (lastUmsConnectTime > 0 && System.currentTimeMillis() - lastUmsConnectTime < 30000) {
            log.logDebug("getSDCardStatus returning checking because of recent UMS_CONNECTED event", null);
            return sdcm.context.getString(R.string.checking_sdcard);
        }
        SdCardManager manager = from(Evernote.getAppContext());
        if (manager != null && manager.isMounted()) {
            isManagerMounted = true;
        }
        if (!isManagerMounted) {
            return sdcm.context.getString(R.string.sd_not_reachable);
        }
        // If getStatusState throws, status stays null and the empty check below reports the card
        // as unreachable.
        String status = null;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            log.logError("getSDCardStatus - exception thrown in Environment.getExternalStorageState(): ", e);
            ErrorReporter.reportException(e);
        }
        if (TextUtils.isEmpty(status)) {
            return sdcm.context.getString(R.string.sd_not_reachable);
        }
        // Read-only and shared states both count as unreachable. Removed, unmounted, unmountable,
        // nofs and bad_removal count as no card. Mounted and any unknown state give null.
        if ("checking".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.preparing_sdcard);
        } else if ("shared".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.sd_not_reachable);
        } else if ("mounted_ro".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.sd_not_reachable);
        } else if ("removed".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.no_sdcard_found);
        } else if ("unmounted".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.no_sdcard_found);
        } else if ("unmountable".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.no_sdcard_found);
        } else if ("nofs".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.no_sdcard_found);
        } else if ("bad_removal".equals(status)) {
            noStorageText = sdcm.context.getString(R.string.no_sdcard_found);
        } else if ("mounted".equals(status)) {
            noStorageText = null;
        } else {
            noStorageText = null;
        }
        log.wtf(StringUtil2.concat("getSDCardStatus()::", status, "::noStorageText=", noStorageText), null);
        return noStorageText;
    }

    /**
     * Defaults to true when no manager is available, so callers are not blocked.
     */
    public static boolean isSdCardMounted(Context context) {
        SdCardManager man = from(context.getApplicationContext());
        if (man != null) {
            return man.isMounted();
        }
        log.logDebug("isMounted=true - no manager", null);
        return true;
    }

    public static boolean isEvernotePath(Uri d) {
        try {
            String env_path = Environment.getExternalStorageDirectory().toString();
            String sdcardpath = d.toString();
            if (sdcardpath.indexOf("file:///") != -1) {
                sdcardpath = sdcardpath.substring(7);
            }
            log.logDebug("evernote path = " + env_path + " sdcard file = " + sdcardpath, null);
            if (sdcardpath.equalsIgnoreCase(env_path)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * An empty action counts as handled. Removal-type actions count as handled when they carry no
     * URI or name the storage root. Every other action, including MEDIA_MOUNTED, returns false.
     */
    public static boolean shouldHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        if ("android.intent.action.MEDIA_UNMOUNTED".equals(action) || "android.intent.action.MEDIA_EJECT".equals(action) || "android.intent.action.MEDIA_BAD_REMOVAL".equals(action) || "android.intent.action.MEDIA_REMOVED".equals(action) || "android.intent.action.MEDIA_SHARED".equals(action) || "android.intent.action.MEDIA_UNMOUNTABLE".equals(action)) {
            Uri data = intent.getData();
            if (data == null || isEvernotePath(data)) {
                return true;
            }
            log.logError("Path is not used by Evernote", null);
            return false;
        }
        return false;
    }

    /**
     * The caller owns the receiver and must unregister it. The still-mounted broadcast and
     * UMS_CONNECTED carry no file URI, so they use a second filter without a data scheme.
     */
    public static void registerMountReceiver(Activity activity, BroadcastReceiver periodicalSyncer) {
        IntentFilter sdcardFilter = new IntentFilter("android.intent.action.MEDIA_UNMOUNTED");
        sdcardFilter.addAction("android.intent.action.MEDIA_EJECT");
        sdcardFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        sdcardFilter.addAction("android.intent.action.MEDIA_REMOVED");
        sdcardFilter.addAction("android.intent.action.MEDIA_SHARED");
        sdcardFilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
        sdcardFilter.addDataScheme("file");
        activity.registerReceiver(periodicalSyncer, sdcardFilter);
        IntentFilter custonFilter = new IntentFilter("com.evernote.SD_CARD_STILL_MOUNTED");
        custonFilter.addAction("android.intent.action.UMS_CONNECTED");
        activity.registerReceiver(periodicalSyncer, custonFilter);
    }

    /**
     * Returns false during the 30-second window after a USB connect, or while a persisted unmount
     * is under 20 seconds old. Otherwise it returns the flag set by the receiver.
     */
    public boolean isMounted() {
        if (lastUmsConnectTime > 0 && System.currentTimeMillis() - lastUmsConnectTime < 30000) {
            log.logDebug("isMounted returning false because of recent UMS_CONNECTED event", null);
            return false;
        }
        boolean recentUnmount = false;
        synchronized (this) {
            // Example: an unmount persisted 5000 ms ago gives diff 5000 < 20000, so the call
            // returns false and checkedUnmount stays false. The next call checks again, and once
            // diff reaches 20000 the flag is set and later calls skip this block.
            if (!checkedUnmount) {
                // An unmount within the last 20 seconds still counts as not mounted
                long lastUnmount = AppPreferences.getPreferences(this.context).getLong("LAST_UNMOUNT_MS", 0);
                if (lastUnmount > 0) {
                    long diff = System.currentTimeMillis() - lastUnmount;
                    if (diff >= 20000) {
                        checkedUnmount = true;
                    } else {
                        log.logDebug("RECENT UNMOUNT ACTIVITY DETECTED!!!!! wait time: " + (20000 - diff), null);
                        recentUnmount = true;
                    }
                } else {
                    checkedUnmount = true;
                }
                if (!recentUnmount) {
                    log.logDebug("checkForRecentUnmount() end", null);
                }
            }
        }
        if (recentUnmount) {
            log.logDebug("return isMounted=false because of recent mount activity", null);
            return false;
        }
        return this.mounted;
    }

    /**
     * Synchronized with the block in isMounted on this instance. The receiver is the only caller
     * here.
     */
    protected synchronized void updateMountState(boolean mounted2) {
        log.logDebug("updateMountState() mounted=" + mounted2, null);
        this.mounted = mounted2;
    }
}

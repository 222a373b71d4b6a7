package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import notestore.ClientSyncRateConfig;
import app.notestore.client.ResultPayload;
import app.random.RandomSource;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.TagManager;
import com.evernote.util.DefaultTaskScheduler;
import com.evernote.util.Global;
import com.evernote.util.ObjectUtil;
import com.evernote.util.TaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Handles scheduling foreground sync activity.
 *  Foreground syncs are scheduled by comparing the next sync time to the current time.
 */
public class SyncScheduler {

    public static final long MIN_SYNC_DELAY = 3000; // 3 seconds
    public static final long MAX_SYNC_DELAY = 1800000; // 30 minutes

    static final AppLogger log = new AppLogger(SyncScheduler.class.getSimpleName(), null);

    private final boolean workspacesEnabled = Global.features().isWorkspacesEnabled();

    private final ObjectUtil clock;
    private final RandomSource retryPolicy;
    private final Context appContext;

    private final TaskScheduler taskScheduler;
    private final long minDelayMillis;
    private final long maxDelayMillis;
    /**
     * One value in [0, 1) drawn per scheduler and shared by every account's tracker. It scales the
     * first delay set for each identifier.
     */
    private final double jitter;

    /**
     * Keyed by user id. Entries are created lazily by getBackoffState.
     */
    private final Map<Integer, SyncBackoffTracker> backoffByAccount = new HashMap<>();

    public SyncScheduler(TaskScheduler taskScheduler,
                         Context appContext,
                         ObjectUtil clock,
                         RandomSource retryPolicy) {
        this.appContext = appContext.getApplicationContext();
        this.taskScheduler = taskScheduler;
        this.clock = clock;
        this.retryPolicy = retryPolicy;
        this.minDelayMillis = MIN_SYNC_DELAY;
        this.maxDelayMillis = MAX_SYNC_DELAY;

        // Start all offset the same random amount
        jitter = Math.random();
    }

    /**
     * Creates the tracker on first use, so every method below also works for accounts not seen
     * before.
     */
    private synchronized SyncBackoffTracker getBackoffState(@NonNull Account account) {
        if (backoffByAccount.containsKey(account.getUserId())) {
            return backoffByAccount.get(account.getUserId());
        } else {
            SyncBackoffTracker newTracker = new SyncBackoffTracker(clock, retryPolicy, minDelayMillis, maxDelayMillis, jitter);
            backoffByAccount.put(account.getUserId(), newTracker);
            return newTracker;
        }
    }

    /**
     * Removes the sync backoff state for {@code accountInfo}
     */
    public synchronized void onAccountRemoved(@NonNull AppAccountInfo accountInfo) {
        backoffByAccount.remove(accountInfo.accountType);
    }

    /**
     * Returns true if it's time to sync.
     *
     * @param key The identifier used to track sync back off.
     */
    public synchronized boolean isTimeToSync(@NonNull Account account, String key) {
        // While hidden, returns false without consulting or changing the tracker.
        if (!Global.visibility().isAppVisible()) {
            if (workspacesEnabled) {
                log.i("isTimeToSync - app not visible", null);
            }
            return false;
        }
        boolean value = getBackoffState(account).isTimeToSync(key);
        if (workspacesEnabled) {
            log.d("isTimeToSync: " + key + " : " + value, null);
        }
        return value;
    }

    /**
     * Schedules a {@link ForegroundSyncTask} for {@code account} at the earliest next sync time of its tracked keys.
     * Does nothing if dynamic foreground sync is disabled or the app is not visible.
     */
    public synchronized void scheduleNextSync(@NonNull Account account) {
        if (!TagManager.Flag.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
            log.i("scheduleNextSync - disabled by tag manager", null);
            return;
        }
        if (!Global.visibility().isAppVisible()) {
            log.i("scheduleNextSync - app not visible", null);
            return;
        }

        try {
            // Moves the pending delays into the applied ones, so each call consumes them. Throws
            // IllegalStateException while the account has no sync time at all.
            long nextSyncTime = getBackoffState(account).calculateNextSyncTime();
            // The clock is only checked for null; the time is read from the system clock.
            Objects.requireNonNull(clock);
            // A sync time already past gives 0, so the task runs at once. For example, due 2000 ms
            // ago gives 0, and due in 5000 ms gives 5000.
            long nextSync = Math.max(nextSyncTime - System.currentTimeMillis(), 0L);

            // taskScheduler must be a DefaultTaskScheduler, or the cast below throws
            // ClassCastException.
            log.d("scheduleNextSync nextSync: " + nextSync, null);

            ((DefaultTaskScheduler) taskScheduler).schedule(new ForegroundSyncTask(this, 1, account), nextSync, true);

        } catch (IllegalStateException e) {
            // thrown while no delay has been set for this account yet
            log.e("Failed to schedule next sync", e);
        }
    }

    /**
     * Backs off all identifiers already tracked for {@code account}.
     */
    public synchronized void retryAll(@NonNull Account account) {
        getBackoffState(account).retryAll();
    }

    /**
     * Backs off {@code identifier} for {@code account}.
     *
     * @param identifier An identifier that represents the type of data that has not been synced and that should be retried
     */
    public synchronized void retryKey(@NonNull Account account, String identifier) {
        getBackoffState(account).backOff(identifier);
    }

    /**
     * Sets the next sync delay for {@code identifier}: the delay defined in the preferences if it is positive,
     * otherwise the interval provided by the server.
     *
     * @param identifier     the key to track the delay with, for example "Business" or "Personal"
     * @param payloadContent holds the sync rate config provided by the server
     */
    public synchronized void updateSyncRate(@NonNull Account account, String identifier,
                                            ResultPayload payloadContent) {
        // without a sync rate config from the server wait 70 seconds
        long nextSyncDelay = 70000; // default delay
        ClientSyncRateConfig config = payloadContent.getClientSyncRateConfig();
        if (config != null) {
            nextSyncDelay = config.getSyncStateIntervalMillis();
        }

        // A positive delay defined in the preferences overrides the server's interval
        long customMinimumFetchingDelay;
        // A null identifier fails here with NullPointerException.
        Objects.requireNonNull(identifier);
        if (identifier.equals("Business")) {
            customMinimumFetchingDelay = AppPrefs.SyncPrefs.BUSINESS_SYNC_DELAY.getValue();
        } else if (identifier.equals("Personal")) {
            customMinimumFetchingDelay = AppPrefs.SyncPrefs.PERSONAL_SYNC_DELAY.getValue();
        } else {
            customMinimumFetchingDelay = AppPrefs.SyncPrefs.OTHER_SYNC_DELAY.getValue();
        }

        if (customMinimumFetchingDelay > 0) {
            nextSyncDelay = customMinimumFetchingDelay;
        }

        getBackoffState(account).setNextSyncDelay(identifier, nextSyncDelay);
    }

    /*
     * Starts a foreground sync for an active account; if it could not be started,
     * another attempt is scheduled after the minimum delay.
     */
    public synchronized void syncForeground(Account accountToSync) {
        boolean success;
        // Inactive accounts are skipped, and no retry is scheduled for them.
        if (accountToSync.isActive()) {

            success = SyncService.requestSync(appContext,
                    new SyncService.SyncOptions(accountToSync, false, SyncService.SyncType.FOREGROUND, false),
                    "Foreground Sync based on server provided interval" + SyncScheduler.class.getName());
            if (!success) {
                // A failed request is retried after the fixed minimum delay of 3 seconds, not
                // after a backoff delay.
                long retryTime = minDelayMillis;
                ((DefaultTaskScheduler) taskScheduler).schedule(new ForegroundSyncTask(this, 1, accountToSync), retryTime, true);
            }
        }
    }
}

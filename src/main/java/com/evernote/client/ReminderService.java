/*
 * Carries out reminder work for the app: it applies reminder changes and notification button
 * presses that arrive as intents, and it keeps one exact job scheduled for the next reminder that
 * is due. An intent goes through enqueue to onHandleWork, which first lets handleIntent try the
 * named actions and notification flags, then falls back to scheduling ReminderJob five seconds
 * later. ReminderJob either sends notifications for the reminders packed into its extras, or scans
 * every account for reminders from now up to a window end that is two to three hours away, then
 * reschedules itself at the earliest due time it finds, or at the window end if it finds none. The
 * static hasRun flag is shared across requests so that a boot-time request runs once per process.
 * StartReminderServiceReceiver lets a broadcast carry a service intent that is then handed to
 * enqueue.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.provider.EvernoteProvider;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;

import app.text.DrawingUtils;
import app.service2.ServiceRegistry;
import space.link.LinkUtils;
import app.device.LogcatLogger;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import android.util.Log;

/**
 * Runs as a JobIntentService, so each enqueued intent reaches onHandleWork on a background worker
 * rather than on the main thread.
 */
public class ReminderService extends EvernoteJobIntentService {

    protected static final AppLogger LOG = new AppLogger("ReminderService", null);

    /**
     * Set by the first request that gets past handleIntent; a request flagged
     * REMINDER_RUN_IF_FIRST_TIME is dropped once this is true. Because it is static, it lasts as
     * long as the process, and it is volatile so every worker thread sees the latest value.
     */
    protected static volatile boolean hasRun = false;

    /**
     * Looks up this class's job id in ServiceRegistry and hands the intent to
     * JobIntentService.enqueueWork with the application context. If enqueueing throws, the error
     * is only logged and the work is lost. If no id is registered, the caller gets an exception
     * instead.
     */
    public static void enqueue(Intent intent) {
        Integer jobId = ServiceRegistry.jobIds().get(ReminderService.class);
        if (jobId != null) {
            int jobIdInt = jobId;
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), ReminderService.class, jobIdInt, intent);
            } catch (Exception e) {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, e, "Couldn't enqueue job " + jobIdInt);
                }
            }
        } else {
            // The job id map has no entry for this class, so the work cannot be enqueued; failing
            // loudly here makes the missing registration obvious.
            throw new IllegalArgumentException("Add " + ReminderService.class + " to jobIds");
        }
    }

    /**
     * Returns true when the intent was fully consumed, and false when onHandleWork should go on to
     * schedule the reminder job. It checks in two stages: first the four named actions (change
     * date, remove, mark done, mark undone), then the notification flags. A matching branch
     * returns true even when its work threw, because each branch catches and logs its own
     * exceptions.
     */
    private boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        String linkedNotebookGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
        Bundle pendingIntentIds = intent.getBundleExtra("EXTRA_REMINDER_PENDING_INTENT_IDS");
        Context context = Evernote.getAppContext();

        boolean handled = false;
        if (!TextUtils.isEmpty(action)) {
            String autoAction = intent.getAction();
            AccountManager accountManager = Global.accountManager();
            Account account = accountManager.getAccountFromIntent(intent);
            // When the intent names no account, the account manager's current default account is
            // used.
            if (account == null) {
                account = accountManager.getAccount();
            }
            if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(autoAction)) {
                handled = true;
                try {
                    String notestoreGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkednbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    // -1 stands for a missing due-date extra, and the check below rejects the
                    // request in that case. This means a literal due time of -1 cannot be passed
                    // in.
                    long newExtraDueDate = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);
                    if (!TextUtils.isEmpty(notestoreGuid) && newExtraDueDate != -1) {
                        LOG.debug("ReminderService: external date change for guid = "
                                + notestoreGuid + " time = "
                                + newExtraDueDate, null);
                        // The callback gets false here, whereas the other actions compute their
                        // task flag from the stored reminder.
                        ReminderAsyncTask asyncTask = new ReminderAsyncTask(getApplicationContext(), account, notestoreGuid, linkednbGuid, new ReminderChangeCallback(false));
                        asyncTask.changeDueDate(newExtraDueDate, true, true, false);
                    } else {
                        LOG.error("ReminderService: external date change,"
                                + " guid or date invalid", null);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external date change", e);
                }

            } else if ("com.evernote.client.ReminderService.action.REMOVE_REMINDER".equals(autoAction)) {
                handled = true;
                try {
                    String rawGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkednbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(rawGuid)) {
                        LOG.error("ReminderService: external remove reminder,"
                                + " guid invalid", null);
                    } else {
                        ReminderUtil.ReminderInfo reminderInfo = ReminderUtil.findReminder(account, rawGuid, linkednbGuid, false);
                        // The reminder counts as a task only when it exists and has a nonzero due
                        // time. For example, a note reminder with no due time gives false. The
                        // result is passed to the callback below.
                        boolean isTask = reminderInfo != null && reminderInfo.getDueTime() != 0;
                        LOG.debug("ReminderService: external remove reminder for guid = "
                                + rawGuid, null);
                        ReminderAsyncTask asyncTask = new ReminderAsyncTask(getApplicationContext(), account, rawGuid, linkednbGuid, new ReminderChangeCallback(isTask));
                        asyncTask.removeReminder(true, true, false);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external remove reminder", e);
                }

            } else if ("com.evernote.client.ReminderService.action.MARK_DONE".equals(autoAction)) {
                handled = true;
                try {
                    String rawGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkednbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(rawGuid)) {
                        LOG.error("ReminderService: external mark done reminder,"
                                + " guid invalid", null);
                    } else {
                        LOG.debug("ReminderService: external mark done reminder for guid = "
                                + rawGuid, null);
                        ReminderUtil.ReminderInfo reminderInfo = ReminderUtil.findReminder(account, rawGuid, linkednbGuid, false);
                        boolean isTask = reminderInfo != null && reminderInfo.getDueTime() != 0;
                        ReminderAsyncTask asyncTask = new ReminderAsyncTask(getApplicationContext(), account, rawGuid, linkednbGuid, new ReminderChangeCallback(isTask));
                        asyncTask.markDone(true, true);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external mark done reminder", e);
                }

            } else if ("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(autoAction)) {
                handled = true;
                try {
                    String rawGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkednbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(rawGuid)) {
                        LOG.error("ReminderService: external mark undone reminder, guid invalid", null);
                    } else {
                        LOG.debug("ReminderService: external mark undone reminder for guid = " + rawGuid, null);
                        ReminderUtil.ReminderInfo reminderInfo = ReminderUtil.findReminder(account, rawGuid, linkednbGuid, false);
                        boolean isTask = reminderInfo != null && reminderInfo.getDueTime() != 0;
                        ReminderAsyncTask asyncTask = new ReminderAsyncTask(getApplicationContext(), account, rawGuid, linkednbGuid, new ReminderChangeCallback(isTask));
                        asyncTask.markUndone(true, true);
                    }
                } catch (Exception e) {
                    LOG.debug("ReminderService: external mark undone reminder", e);
                }
            }
            // A named action was matched, so the notification flags below are not examined.
            if (handled) {
                return true;
            }
        }

        // Read the reminder type and whether this is a fle first reminder from the intent.
        boolean isReminderTypeFlag = intent.getBooleanExtra("EXTRA_REMINDER_TYPE_FLAG", false);

        boolean isFleFirstReminder = intent.getBooleanExtra("EXTRA_IS_FLE_FIRST_REMINDER", false);

        AccountManager accountManager = Global.accountManager();
        Account account = accountManager.getAccountFromIntent(intent);
        if (account == null) {
            account = accountManager.getAccount();
        }

        // The flags are tested in this order: cleared, done, show note, delay one hour. Only the
        // first one that is set is acted on. Every branch except the final else returns true.
        if (intent.getBooleanExtra("REMINDER_USER_CLEARED_NOTIFICATION", false)) {
            //user cleared the notification
            try {
                LOG.info("ReminderService: user cleared notification "
                        + "noteguid = "
                        + guid
                        + " linkedNBGuid = "
                        + linkedNotebookGuid, null);
                // The notification id is derived from the note guid's hashCode, which matches the
                // notification_id extra put on the view intent further down.
                NotificationUtil.cancelNotification(account, guid, linkedNotebookGuid, guid.hashCode(), pendingIntentIds);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling cleared notification", e);
            }
            if (isFleFirstReminder) {
                AnalyticsTracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_dismissed");
            } else {
                AnalyticsTracker.trackEvent("notification", "reminder", "dismissed");
            }
            return true;
        } else if (intent.getBooleanExtra("REMINDER_USER_CLICKED_DONE", false)) {
            //user clicked on mark done in notification
            try {
                LOG.info("ReminderService: user clicked done on notification "
                        + "noteguid = "
                        + guid
                        + " linkedNBGuid = "
                        + linkedNotebookGuid, null);
                NotificationUtil.cancelOnDone(account, guid, linkedNotebookGuid, pendingIntentIds);
                // A note reminder is also marked done through ReminderAsyncTask. When the type
                // flag is set, only the notification is cancelled here.
                if (!isReminderTypeFlag) {
                    ReminderAsyncTask.markReminderDone(context, account, guid, linkedNotebookGuid, true, true);
                } else {
                    int taskFlag = ReminderAsyncTask.TASK_FLAG;
                }
                LOG.info("ReminderService: user clicked on done handled,returning", null);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click done", e);
            }
            if (isFleFirstReminder) {
                AnalyticsTracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_mark_done");
            } else {
                AnalyticsTracker.trackEvent("notification", "reminder", "mark_done");
            }
            return true;
        } else if (intent.getBooleanExtra("REMINDER_USER_SHOW_NOTE", false)) {
            //user clicked on the notification
            try {
                LOG.info("ReminderService: user clicked on notification "
                        + "noteguid = "
                        + guid
                        + " linkedNBGuid = "
                        + linkedNotebookGuid, null);
                NotificationUtil.cancelNotification(account, guid, linkedNotebookGuid, guid.hashCode(), pendingIntentIds);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                Global.accountManager().putAccountExtra(viewIntent, account);
                // NEW_TASK is needed because startActivity is called from a service context, which
                // has no activity task to join.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = LinkUtils.noteUri(account, guid, linkedNotebookGuid);
                // The note URI is registered with the provider before the activity is started with
                // it.
                EvernoteProvider.registerNoteUri(uri);
                viewIntent.setData(uri);
                viewIntent.putExtra("notification_id", guid.hashCode());
                context.startActivity(viewIntent);
                LOG.info("ReminderService: user clicked on notification handled,returning", null);
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click notification", e);
            }
            if (isFleFirstReminder) {
                AnalyticsTracker.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_opened");
            } else {
                AnalyticsTracker.trackEvent("notification", "reminder", "opened");
            }
            return true;
        } else if (intent.getBooleanExtra("REMINDER_USER_DELAY_ONE_HOUR", false)) {
            //user clicked on delay reminder
            try {
                LOG.info("ReminderService: user clicked done on notification "
                        + "task guid = "
                        + guid, null);
                // Only the notification is cancelled on this path. No new alarm is scheduled from
                // here.
                NotificationUtil.cancelOnDelay(account, guid, linkedNotebookGuid, pendingIntentIds);
                int taskFlag = ReminderAsyncTask.TASK_FLAG;
            } catch (Exception e) {
                LOG.error("ReminderService: error during handling click notification", e);
            }
            return true;
        } else {
            // None of the flags is set, so onHandleWork goes on to its scheduling step.
            return false;
        }
    }

    /** Launches the reminder service if an account is logged in. */
    public static void startOnBoot()
    {
        // The service is started only when some account is logged in, because onHandleWork returns
        // early for a logged-out account anyway.
        AccountManager accountManager = Global.accountManager();
        boolean loggedIn = accountManager.hasLoggedInAccount();
        if (loggedIn) {
            LOG.debug("OnBoot:Launching reminder service", null);
            Intent reminderIntent = new Intent();
            // Marks the request as boot-time, so onHandleWork ignores it if the service has
            // already run in this process.
            reminderIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
            ReminderService.enqueue(reminderIntent);

            LOG.debug("OnBoot:Launched reminder service", null);
        }
    }

    /**
     * Resolves the account from the intent, or falls back to the default account, and stops if
     * that account is not logged in. Handled actions end the run; otherwise a boot-time request is
     * dropped if hasRun is already set. Any remaining request schedules the reminder scan.
     * Exceptions are logged, never rethrown, and the finally block always logs how long the run
     * took.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        long startTime = System.nanoTime();
        try {
            AccountManager accountManager = Global.accountManager();
            Account account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getAccount();
            }
            if (!account.isLoggedIn()) {
                LOG.debug("ReminderService: user not logged in", null);
                return;
            }

            // Notification actions and explicit reminder changes finish here and do not reschedule
            // the scan.
            if (handleIntent(intent))
                return;

            // a run-if-first-time request does nothing once the service has run
            if (intent.getBooleanExtra("REMINDER_RUN_IF_FIRST_TIME", false) && hasRun) {
                LOG.info("ReminderService: Service has already run once, returning", null);
                return;
            }
            // This is set before scheduling, so a later boot-time request is skipped even if
            // scheduling below throws.
            hasRun = true;

            // This schedules a ReminderJob without the alarm extra, so in about five seconds it
            // takes the scan path and finds the next due reminder.
            ReminderJob.scheduleAlarm(System.currentTimeMillis() + 5000L);
        } catch (Exception e1) {
            LOG.error("ReminderService:error", e1);
        } finally {
            long endTime = System.nanoTime();
            // Dividing the nanosecond difference by 1,000,000 gives whole milliseconds, truncated;
            // for example, 2,499,999 ns logs as 2 millis.
            LOG.debug("ReminderService: total time to run = " + (endTime - startTime) / 1000000 + " millis", null);
        }
    }

    /**
     * A job from the job library, tagged "ReminderService". Because scheduleJob cancels every job
     * with that tag before building a new one, at most one such job is pending after each
     * scheduling call.
     */
    public static final class ReminderJob extends Job {

        /**
         * Takes one of two paths. When the extras carry REMINDER_ALARM_NOTIFICATION, it sends
         * notifications for the reminders listed in them and returns without scheduling again.
         * Otherwise it scans all accounts for reminders in the coming window and schedules the
         * next job. Every exit returns SUCCESS.
         */
        @androidx.annotation.NonNull
        @Override
        protected Result onRunJob(@Nullable Params params) {
            Context context = getContext();
            if (params != null) {
                PersistableBundleCompat extras = params.getExtras();
                // The extras hold four parallel arrays, written by scheduleJob, where index i
                // describes one reminder: account id, type flag, note guid and linked notebook
                // guid.
                if (extras.getBoolean("REMINDER_ALARM_NOTIFICATION", false)) {
                    //use the extras of the scheduled alarm to send the notification for this reminder.
                    int[] acctIds = null;
                    int[] types = null;
                    List<String> guids = null;
                    List<String> linkedGuids = null;

                    if (extras.containsKey("EXTRA_REMINDER_ACCOUNT_IDS")) {
                        acctIds = extras.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS");
                    }
                    if (extras.containsKey("EXTRA_REMINDER_TYPE_FLAGS")) {
                        types = extras.getIntArray("EXTRA_REMINDER_TYPE_FLAGS");
                    }
                    if (extras.containsKey("EXTRA_REMINDER_NOTE_GUIDS")) {
                        guids = Arrays.asList(extras.getStringArray("EXTRA_REMINDER_NOTE_GUIDS"));
                    }
                    if (extras.containsKey("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS")) {
                        linkedGuids = Arrays.asList(extras.getStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS"));
                    }

                    LOG.debug("ReminderService::alarm_notification: "
                            + " accountIds = "
                            + (acctIds == null ? "null" : acctIds.length)
                            + " guid = "
                            + (guids == null ? "null" : guids.size())
                            + " linkedNBGuid = "
                            + (linkedGuids == null ? "null" : linkedGuids.size()), null);

                    // If any of the four arrays is absent, nothing can be matched up, so the job
                    // ends without sending anything.
                    if (guids == null  || linkedGuids == null  || acctIds == null || types == null) {
                        LOG.error("ReminderService::alarm_notification: no guids present", null);
                        return Result.SUCCESS;
                    }

                    // All four arrays must have the same length, because entries are paired by
                    // index. For example, 3 account ids with 2 guids makes the whole batch get
                    // skipped.
                    if (acctIds.length != guids.size() || guids.size() != linkedGuids.size() || guids.size() != types.length) {
                        LOG.error("ReminderService::alarm_notification: arg lists are different lengths", null);
                        return Result.SUCCESS;
                    }

                    // The first notification that is actually sent gets true and each later one
                    // false, so only one notification in a batch is marked unique.
                    boolean isUnique = true;
                    for (int i = 0; i < guids.size(); i++) {
                        // A reminder whose account id no longer resolves is skipped, and the loop
                        // carries on with the remaining entries.
                        Account account = Global.accountManager().accountById(acctIds[i]);
                        if (account == null) {
                            //skip this reminder if account isn't valid
                            continue;
                        }
                        String guid;
                        ReminderUtil.ReminderInfo reminderInfo;
                        // A type of 0 is a note reminder: its guid goes through
                        // EvernoteService.getUpdatedGuid before the lookup. Any other type is
                        // looked up as a task reminder by its stored guid, and only a type of 1 is
                        // passed to the sender as a task.
                        if (types[i] == 0) {
                            guid = EvernoteService.getUpdatedGuid(account, guids.get(i), 0);
                            reminderInfo = ReminderUtil.findReminder(account, guid, linkedGuids.get(i), true);
                        } else {
                            guid = guids.get(i);
                            reminderInfo = ReminderUtil.findTaskReminder(account, guid);
                        }
                        if (reminderInfo != null) {
                            try {
                                if (NotificationUtil.sendReminderNotification(account, guid,
                                        linkedGuids.get(i),
                                        new Date(reminderInfo.getDueTime()), isUnique, false, types[i] == 1)) {

                                    LOG.debug("ReminderService::alarm_notification: notification sent for guid = "
                                            + guid
                                            + " linkedNB = "
                                            + linkedGuids.get(i), null);
                                    isUnique = false;
                                } else {
                                    LOG.debug("ReminderService::alarm_notification: notification NOT sent for guid = "
                                            + guid
                                            + " linkedNB = "
                                            + linkedGuids.get(i), null);
                                }
                            } catch (Exception e) {
                                LOG.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = "
                                        + guid
                                        + " linkedNB = "
                                        + linkedGuids.get(i), e);
                            }
                        } else {
                            LOG.error("ReminderService::ERROR (reminder not found)notification NOT sent for guid = "
                                    + guid
                                    + " linkedNB = "
                                    + linkedGuids.get(i), null);
                        }
                    }
                    // we're done with the notification from an alarm
                    return Result.SUCCESS;
                }
            }
            // otherwise we schedule this job again for the next reminder
            // or, if none is found, for the end of the scanned interval
            Date nowDate = new Date();
            // The scan window starts at the current time with seconds zeroed. It ends three hours
            // later with minutes and seconds zeroed. For example, 14:37:22 gives a window from
            // 14:37:00 to 17:00:00, so the window is always at least two and under three hours
            // long.
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.set(Calendar.SECOND, 0);
            nowDate = cal.getTime();
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(nowDate);
            cal2.add(Calendar.HOUR, 3);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            Date laterDate = cal2.getTime();
            Pair<Date, Date> minMaxPair = new Pair<>(nowDate, laterDate);
            // While the first-reminder experiment is enabled, it is invalidated as soon as any
            // account has at least one personal or linked reminder. The loop stops at the first
            // account found with one, and a failed count is logged and skipped.
            if (AppPrefs.FIRST_REMINDER_EXPERIMENT.isEnabled()) {
                Iterator<com.evernote.client.Account> accountIt = DrawingUtils.accountIterator();
                boolean hasReminders = false;
                while (accountIt.hasNext()) {
                    Account account = accountIt.next();
                    try {
                        if (ReminderUtil.countReminders(account, true, false) > 0) {
                            hasReminders = true;
                            LOG.debug("hasReminders(): ReminderService: has personal reminders", null);
                            break;
                        }
                    } catch (Exception e) {
                        LOG.error("hasReminders(): ReminderService: could not get personal reminders", e);
                    }
                    try {
                        if (ReminderUtil.countReminders(account, false, false) > 0) {
                            hasReminders = true;
                            LOG.debug("hasReminders(): ReminderService: has linked reminders", null);
                            break;
                        }
                    } catch (Exception e) {
                        LOG.error("hasReminders(): ReminderService: could not get linked reminders", e);
                    }
                }
                if (hasReminders) {
                     AppPrefs.FIRST_REMINDER_EXPERIMENT.invalidate();
                     LOG.info("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero",null);
                }
            }

            // Reminders due in the window are keyed by due time in milliseconds. The TreeMap keeps
            // keys sorted, so firstKey is the earliest due time and its list holds every reminder
            // due at that exact moment.
            TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> tree = new TreeMap<>();
            Iterator<com.evernote.client.Account> accountIt = DrawingUtils.accountIterator();

            while (accountIt.hasNext()) {
                Account account = accountIt.next();

                try {
                    // Personal and linked reminders are collected in separate try blocks, so a
                    // failure in one kind still lets the other, and the remaining accounts, be
                    // collected.
                    ReminderUtil.collectReminders(account, true, tree, minMaxPair.first, minMaxPair.second);
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get personal reminders", e);
                }
                try {
                    ReminderUtil.collectReminders(account, false, tree, minMaxPair.first, minMaxPair.second);
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get linked reminders", e);
                }
                try {
                    Date first = minMaxPair.first;
                    Date second = minMaxPair.second;
                    int taskRemindersFlag = ReminderUtil.TASK_REMINDERS_FLAG;
                } catch (Exception e) {
                    LOG.error("ReminderService: could not get task reminders", e);
                }
            }

            if (!tree.isEmpty()) {
                LOG.info("ReminderService: [" + tree.size()
                        + "] reminder found "
                        + "for period between " + minMaxPair.first
                        + " and " + minMaxPair.second, null);
                // The job is scheduled for the earliest due time, with that group's reminders
                // packed into the extras, so the next run takes the alarm path.
                scheduleJob(tree.firstKey(), tree);
                return Result.SUCCESS;
            }

            Iterator<com.evernote.client.Account> accountIt1 = DrawingUtils.accountIterator();

            // With no reminders in the window, at most one account per run gets an inactivity
            // notification: the loop breaks after the first account that qualifies.
            while (accountIt1.hasNext()) {
                Account account = accountIt1.next();
                if (InactiveNotificationHelper.shouldSendInactiveNotification(context, account)) {
                    NotificationUtil.sendInactiveNotification(context, account);
                    AppPrefs.INACTIVE_NOTIFICATION_SENT.setValue(Boolean.TRUE);
                    InactiveNotificationHelper.logger.info("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent", null);
                    break;
                }
            }

            // Nothing is due before the window end, so the next scan runs then. For example, for a
            // window ending at 17:00 the job fires at 17:00, and that run then covers up to 20:00.
            scheduleJob(minMaxPair.second.getTime(), null);
            LOG.info("ReminderService: no reminders found for period between "
                            + minMaxPair.first + " and " + minMaxPair.second
                            + " alarm set for next interval!",
                    null);

            return Result.SUCCESS;
        }

        /**
         * Unboxes the list into a new int array in the same order; an empty list gives a
         * zero-length array.
         */
        private static int[] toIntArray(List<Integer> integers) {
            if (integers.size() == 0) {
                return new int[0];
            }

            int[] ret = new int[integers.size()];

            int pos = 0;
            for (int integer: integers) {
                ret[pos] = integer;
                pos++;
            }
            return ret;
        }

        /**
         * Schedules a plain scan job with no reminder extras at the given wall-clock time in
         * milliseconds.
         */
        static void scheduleAlarm(long time) {
            scheduleJob(time, null);
        }

        /**
         * Replaces any pending job tagged "ReminderService" with one exact job. When reminders is
         * given, the requested time is replaced by its earliest key, and the reminders at that key
         * are written into the extras as parallel arrays for onRunJob to read back.
         */
        private static void scheduleJob(long time, @Nullable TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> reminders) {
            // Cancelling first means a newer schedule always replaces an older one instead of
            // adding a second job.
            if (JobManager.instance().cancelAllForTag("ReminderService") > 0) {
                LOG.info("ReminderService:cancelJob", null);
            }

            PersistableBundleCompat extras = new PersistableBundleCompat();

            int personalRemindersNumber = 0;
            int linkedRemindersNumber = 0;
            if (reminders != null) {
                extras.putBoolean("REMINDER_ALARM_NOTIFICATION", true);
                // The earliest key is used as the due time whatever value the caller passed.
                time = reminders.firstKey();

                ArrayList<Integer> acctIds = new ArrayList<Integer>();
                List<String> noteguids = new ArrayList<String>();
                List<String> linkedNotebookGuids = new ArrayList<String>();
                List<Integer> typeFlags = new ArrayList<Integer>();
                int taskRemindersNumber = 0;
                // Each reminder adds one entry to each of the four lists at the same index. For
                // example, a task, a personal and a linked reminder give types [1, 0, 0], with one
                // task, one personal and one linked count.
                for (ReminderUtil.ReminderInfo reminderInfo : reminders.get(reminders.firstKey())) {
                    acctIds.add(reminderInfo.getAccountId());
                    noteguids.add(reminderInfo.getNoteGuid());
                    linkedNotebookGuids.add(reminderInfo.getLinkedNotebookGuid());
                    typeFlags.add(reminderInfo.isTask ? 1 : 0);
                    if (reminderInfo.isTask) {
                        taskRemindersNumber++;
                    } else {
                        // A non-task reminder with no linked notebook guid is counted as personal;
                        // any other non-task reminder is counted as linked.
                        if (reminderInfo.getLinkedNotebookGuid() == null) {
                            personalRemindersNumber++;
                        } else {
                            linkedRemindersNumber++;
                        }
                    }
                }
                // The arrays are written only when the group has at least one reminder.
                if (taskRemindersNumber > 0 || personalRemindersNumber > 0 || linkedRemindersNumber > 0) {
                    int[] accountIds = toIntArray(acctIds);
                    int[] types = toIntArray(typeFlags);

                    extras.putIntArray("EXTRA_REMINDER_TYPE_FLAGS", types);
                    extras.putIntArray("EXTRA_REMINDER_ACCOUNT_IDS", accountIds);
                    extras.putStringArray("EXTRA_REMINDER_NOTE_GUIDS", noteguids.toArray(new String[0]));
                    extras.putStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS", linkedNotebookGuids.toArray(new String[0]));
                }
            }

            JobRequest.Builder jobRequestBuilder = new JobRequest.Builder("ReminderService");
            // The delay is measured from now and is never under 1000 ms. For example, a due time
            // already 30 s in the past still fires after one second.
            jobRequestBuilder.setExact(Math.max(1000L, time - System.currentTimeMillis()));
            jobRequestBuilder.setExtras(extras);

            jobRequestBuilder.build().schedule();
            LOG.info("personal reminders = " + personalRemindersNumber
                    + " linked_reminders = " + linkedRemindersNumber + " alarm set for:" + new Date(time), null);
            LOG.info("scheduleJob time = " + new Date(time).toString(), null);
        }
    }

    /**
     * Unwraps a service intent carried inside a broadcast and passes it to enqueue, so a
     * broadcast, for example one from a notification, can start this service's work.
     */
    public static final class StartReminderServiceReceiver extends BroadcastReceiver {

        private static final String EXTRA_INTENT = "EXTRA_INTENT";

        /**
         * Wraps the given service intent as an extra in an explicit broadcast aimed at this
         * receiver.
         */
        public static Intent createIntent(Intent intent) {
            return new Intent(Evernote.getAppContext(), StartReminderServiceReceiver.class)
                    .putExtra(EXTRA_INTENT, intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null broadcast, or one without the wrapped intent, is ignored; the second case is
            // logged.
            if (intent == null) {
                return;
            }

            Intent serviceIntent = intent.getParcelableExtra(EXTRA_INTENT);
            if (serviceIntent == null) {
                LOG.error("Intent didn't contain the service intent", null);
                return;
            }

            // Enqueue throws if this service has no job id registered, and that exception would
            // propagate out of onReceive.
            ReminderService.enqueue(serviceIntent);
        }
    }
}

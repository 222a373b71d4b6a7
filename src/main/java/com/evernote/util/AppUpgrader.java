/*
 * Runs the one-time migration steps needed when the installed app moves from an older version code
 * to a newer one. onAppUpgrade reads the current account and its info once, then walks a fixed
 * series of independent blocks in source order, each gated by comparing prevVersionCode with a
 * threshold. A user who skips several releases therefore gets every step whose threshold lies
 * above their old code. The steps rewrite or remove shared preferences, set per-account
 * background-task flags, cancel alarms left by older builds and reschedule the ones still needed,
 * and clear search indexes and databases, with cancelAlarm and putAllPreferences as shared
 * helpers.
 */
package com.evernote.util;

import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_DATE_CREATED_19;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_DATE_CREATED_91;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_DATE_UPDATED_19;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_DATE_UPDATED_91;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_NOTEBOOK_AZ;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_NOTE_SIZE;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_REMINDER_DATE_SECTIONS;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_TASK_DATE_19;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_TASK_DUE_DATE_19;
import static com.evernote.ui.helper.NoteListCache.SortOrder.BY_TITLE_AZ;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import app.notes.cleanup.LinkedNoteCleaner;

import comm.CommEngineState;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LegacyPollingService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenScheduler;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NoteListCache.SortOrder;
import com.evernote.ui.widgetfle.WidgetFleActivity;

import intents.NoteListIntents;

import app.log.AppLogger;

import pdtoast.PdToastManager;

import pendingintent.PendingIntentFlags;

import app.gate.StartupChecker;

import app.text.DrawingUtils;

import workspace.WorkspaceBackfill;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUpgrader {

  /**
   * Tagged with the simple class name; every step below logs through it.
   */
  protected static final AppLogger log = new AppLogger(AppUpgrader.class.getSimpleName(), null);

  /**
   * Cancels both the alarm held by the manager and the PendingIntent token itself. It returns true
   * only when pi was non-null, so callers that looked pi up with FLAG_NO_CREATE can tell whether
   * an old alarm existed and reschedule only in that case.
   */
  private static boolean cancelAlarm(AlarmManager mgr, PendingIntent pi) {
    if (pi != null) {
      mgr.cancel(pi);
      pi.cancel();
      return true;
    }
    return false;
  }

  /**
   * Copies a map such as SharedPreferences.getAll() into pref. A null or empty map returns without
   * opening an editor. Values of any type other than the six handled are skipped. A Set value is
   * cast to Set<String> unchecked, because putStringSet accepts only string sets.
   */
  public static void putAllPreferences(SharedPreferences pref, Map<String, ?> values) {
    if (values == null || values.isEmpty()) {
      return;
    }

    // One editor for all keys, committed by a single asynchronous apply, so readers see either
    // none or all of the copied values.
    SharedPreferences.Editor editor = pref.edit();
    for (String key : values.keySet()) {
      Object val = values.get(key);
      if (val instanceof Integer) {
        editor.putInt(key, (Integer) val);
      } else if (val instanceof Boolean) {
        editor.putBoolean(key, (Boolean) val);
      } else if (val instanceof String) {
        editor.putString(key, (String) val);
      } else if (val instanceof Float) {
        editor.putFloat(key, (Float) val);
      } else if (val instanceof Long) {
        editor.putLong(key, (Long) val);
      } else if (val instanceof Set) {
        editor.putStringSet(key, (Set<String>) val);
      }
    }
    editor.apply();
  }

  /**
   * Assumes the account manager returns a non-null account, since account is dereferenced without
   * a check; currentVersionCode is only logged. For example, prevVersionCode 1073500 runs the
   * blocks below 1074000, at or below 1074000, below 1075000 and later, but skips those below
   * 1073000 or 1072000.
   */
  public static void onAppUpgrade(int prevVersionCode, int currentVersionCode) {
    Context context = Evernote.getAppContext();
    Account account = Global.accountManager().getAccount();
    // info is null whenever the account is inactive; every block that uses info checks this first.
    AppAccountInfo info = account.isActive() ? account.getInfo() : null;

    StartupChecker.getInstance().ensureSetup();

    log.logDebug("onAppUpgrade() " + prevVersionCode + " -> " + currentVersionCode, null);

    // Makes the next sync refresh user info; the same flag is set again below for codes under
    // 1079000.
    if (prevVersionCode < 1070300) {
      AppPreferences.getGlobalPrefs()
          .edit().putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true).apply();
    }

    // Derives both service URLs from the web prefix. A prefix "abc" becomes "abc/", giving
    // "abc/edam/user" and "abc/utility". A null prefix leaves the URLs unchanged.
    if (prevVersionCode < 1070300 && info != null) {
      String webApiUrl = info.getWebPrefixUrl();
      if (webApiUrl != null) {
        // Ensure a trailing "/"
        if (!webApiUrl.endsWith("/")) {
          webApiUrl += "/";
        }
        info.setUserStoreUrl(webApiUrl + "edam/user");
        info.setUtilityUrl(webApiUrl + "utility");
      }
    }

    if (prevVersionCode < 1072030 && info != null) {
      info.setLastSeenUpdateCount(0, true);
    }

    // Removes all eight TSD keys from the global prefs in one apply; keys that are absent are a
    // no-op.
    if (prevVersionCode < 1070580) {
      log.logDebug("Upgrading to TSD API verson", null);
      SharedPreferences pref = AppPreferences.getGlobalPrefs();
      pref.edit().remove("TSD_IS_NEW_USER")
          .remove("shoul_show_tsd_for_app_upgrade")
          .remove("TSD_SHOWN_COUNT")
          .remove("TSD_LAST_SHOWN_TIME")
          .remove("TSD_ALREADY_SHOWN")
          .remove("TSD_30_DAYS_ALREADY_SHOWN")
          .remove("TSD_45_DAYS_ALREADY_SHOWN")
          .remove("TSD_3_DAYS_ALREADY_SHOWN")
          .apply();
    }

    // Uses <= while the next block uses <, so a user coming from exactly 1074000 loses
    // "hasLaunchedClipper2" but keeps "show_market".
    if (prevVersionCode <= 1074000) {
      AppPreferences.getGlobalPrefs().edit().remove("hasLaunchedClipper2").apply();
    }

    if (prevVersionCode < 1074000) {
      AppPreferences.getGlobalPrefs().edit().remove("show_market").apply();
    }

    if (prevVersionCode < 1070700) {
      PrefStore launches = new PrefStore(new PrefStoreBackend());
      launches.reset("global_num_launches");
    }

    // The widget FLE is flagged only when there is an active account, but the no-widget marker in
    // WidgetFle.pref is written either way.
    if (prevVersionCode < 1072000) {
      log.logDebug("Upgrading from a no-widget build (7.2)", null);
      if (info != null) {
        WidgetFleActivity.setFleNeeded(context, true);
      }

      SharedPreferences pref = context.getSharedPreferences("WidgetFle.pref", Context.MODE_PRIVATE);
      pref.edit().putBoolean("upgrading_from_nowidget_build", true).apply();
    }

    // syncIfNeeded runs on a new thread so the upgrade does not wait on it. The task is marked
    // done only when it returns true; on false the flag stays unset.
    if (prevVersionCode < 1075000) {
      if (info != null && !info.isUpgradeTaskDone()) {
        new Thread() {
          @Override
          public void run() {
            if (info.getAccount().getMessageUtil().syncIfNeeded(true)) {
              info.setUpgradeTaskDone(true);
            }
          }
        }.start();
      }
    }

    // Each sub-block rebuilds the exact intent and request code an older build used, because
    // FLAG_NO_CREATE returns an existing PendingIntent only when action, data, component and
    // request code match; extras do not count. The catch around all of them stops any failure from
    // aborting the rest of onAppUpgrade.
    if (prevVersionCode < 1073000) {
      final Context ctx = Evernote.getAppContext();
      try {
        // Cancel alarms registered by earlier versions and reschedule the ones still needed
        log.logDebug("cancel past alarms", null);
        final AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        {
          // Billing alarm, broadcast with request code 0; rescheduled through the billing helper
          // only if it existed and an account is present.
          final Intent intent = new Intent();
          intent.setComponent(new ComponentName(ctx, "com.evernote.billing.BillingHelper$BillingAlarmReceiver"));
          PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          if (pi != null) {
            cancelAlarm(mgr, pi);
            final Account actInfo = Global.accountManager().getAccount();
            if (actInfo != null) {
              actInfo.getBillingUtil().getBillingHelper().setAlarm(ctx);
            }
          }
        }

        {
          // Message sync alarm with request code 1. If it existed, it is replaced by a fresh
          // schedule for the current account.
          final Intent intent = new Intent(ctx, MessageSyncService.class);
          intent.setAction("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
          final PendingIntent pi = PendingIntent.getService(ctx, 1, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          if (pi != null) {
            cancelAlarm(mgr, pi);
            MessageSyncService.scheduleSync(Global.accountManager().getAccount());
          }
        }

        {
          // Service looked up by class-name string with request code 8451; rescheduled through
          // RevokedAuthTokenScheduler if found.
          final Intent intent = new Intent();
          intent.setComponent(new ComponentName(ctx, "com.evernote.client.RevokedAuthTokenService"));
          final PendingIntent pi = PendingIntent.getService(ctx, 8451, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          if (pi != null) {
            cancelAlarm(mgr, pi);
            RevokedAuthTokenScheduler.schedule(account);
          }
        }

        {
          // The data URI is part of intent matching, so it must match the old registration; the
          // null extra does not affect matching. If found, the onboarding notification is
          // rescheduled with a delay of 86400000 ms, which is 24 hours.
          final Intent intent = new Intent("com.obnevio.action.ACTION_DELAYED_NOTIFICATION");
          intent.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
          intent.setData(Uri.parse("notificationId:16"));
          PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          if (pi != null) {
            cancelAlarm(mgr, pi);
            NotificationUtil.scheduleOnboardingNotification(account, Evernote.getAppContext(), false, 86400000L);
          }
        }

        {
          // Reminder alarm under request code Integer.MAX_VALUE, cancelled without rescheduling;
          // cancelAlarm accepts the null returned when none exists.
          final Intent intent = new Intent(ctx, ReminderService.class);
          intent.putExtra("REMINDER_ALARM_NOTIFICATION", true);
          cancelAlarm(mgr, PendingIntent.getService(ctx, Integer.MAX_VALUE, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false)));
        }

        {
          // Full-sync alarm, cancelled only, with no replacement.
          final Intent intent = new Intent(ctx, SyncService.class);
          intent.setAction("com.obnevio.action.FULL_SYNC");
          cancelAlarm(mgr, PendingIntent.getService(ctx, 1, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false)));
        }

        {
          // Storage-migration alarm, cancelled only.
          final Intent intent = new Intent();
          intent.setComponent(new ComponentName(ctx, "com.evernote.client.StorageMigrationService"));
          PendingIntent pi = PendingIntent.getService(ctx, 101, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          cancelAlarm(mgr, pi);
        }

        // The same intent was registered under request codes 1, 2 and 3; the loop cancels each,
        // then cancelAll clears what the service itself tracks.
        final Intent intent = new Intent(ctx, LegacyPollingService.class);
        for (int i = 1; i < 4; ++i) {
          PendingIntent pi = PendingIntent.getService(ctx, i, intent, PendingIntentFlags.of(PendingIntent.FLAG_NO_CREATE, false));
          cancelAlarm(mgr, pi);
        }
        LegacyPollingService.cancelAll();
      } catch (Throwable e) {
        log.logError("could not cancel old alarms", e);
      }
    }

    // Queues a linked-notebook sync as a per-account background task.
    if (prevVersionCode < 1077000 && info != null) {
      info.setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
    }

    // Uses <=, so code 1076070 itself is included; the cleaner runs on its own thread and is not
    // awaited.
    if (prevVersionCode <= 1076070) {
      new Thread(new AnnouncementsCleaner()).start();
    }

    if (prevVersionCode < 1077100 && info != null) {
      info.setFlag(AppAccountInfo.BackgroundTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
    }

    // Clears all three shown counters unconditionally; the block below 1079400 clears them only
    // when they are above 5.
    if (prevVersionCode < 1078000) {
      AppPrefs.DIALOG_SHOWN_COUNT.clear();
      AppPrefs.CARD_SHOWN_COUNT.clear();
      AppPrefs.TIP_SHOWN_COUNT.clear();
    }

    // Forces a user-info refresh again and drops QuotaFormatter state.
    if (prevVersionCode < 1079000) {
      AppPreferences.getGlobalPrefs()
          .edit().putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true).apply();

      AppPreferences.QuotaFormatter.clear();
    }

    if (prevVersionCode < 1079400) {
      // Reset counters whose value is above 5
      AppPrefs.IntPref[] pList = new AppPrefs.IntPref[]{AppPrefs.DIALOG_SHOWN_COUNT, AppPrefs.CARD_SHOWN_COUNT, AppPrefs.TIP_SHOWN_COUNT};
      for (AppPrefs.IntPref p : pList) {
        // For example, a counter at 7 is cleared, while one at 5 is kept.
        if (p.get() > 5) {
          p.clear();
        }
      }

      // These keys are removed from the per-app prefs from getPrefs, not from the global prefs;
      // absent keys are ignored and all removals share one apply.
      final SharedPreferences.Editor editor = AppPreferences.getPrefs(context).edit();
      for (String key : new String[]{
          "PromoUpgrade",
          "AccountStatus",
          "WebClipper",
          "AddAccount",
          "SearchedNotesListView",
          "SearchedNotesListSortOrder",
          "SearchedNotesListAscending",
          "searchStorageScreen",
          "reminderScreen",
          "lastUpdateTime",
          "InstallationCanceledForRevision",
          "otherOptionsScreen",
          "general",
          "offline_nb",
          "premium_settings",
          "category_app_settings",
          "video_category",
          "subscription_reminder_shown_timestamp",
          "OfflineNotebooks",
          "navigation",
          "business_library",
          "UpsellDesktop",
          "camera_settings",
          "reminder_email_digest_setting",
          "TutorialLoginState",
          "TUTORIAL_STATE_MSG_OB_MAIN",
          "TUTORIAL_STATE_MSG_OB_SEND",
          "TUTORIAL_STATE_WC_OB_EXISTING",
          "lastLinkedInContactSyncTime",
          "multiTierEnabled",
          "NEW_NOTE_BUTTON_CUSTOMIZATION"
      }) {
        editor.remove(key);
      }
      editor.apply();
    }

    // Turns offline search on for everyone. The existing index and search DB are cleared only for
    // an active account, and indexing is not requested here.
    if (prevVersionCode < 1079530) {
      log.logDebug("Upgrading to Version 8.0, enable searchindex", null);

      List<String> intialPrefKeys = OfflineSearchPrefs.INITIAL_KEYS;

      AppPreferences.getPrefs(Evernote.getAppContext())
          .edit()
          .putBoolean("ENABLE_OFFLINE_SEARCH", true)
          .apply();

      if (account.isActive()) {
        SearchIndexManager.INSTANCE.clearSearchIndex(account);
        OfflineSearchQueries.cleanSearchDb(account);
      }
    }

    if (prevVersionCode < 1079600) {
      AppPreferences.QuotaFormatter.clear();
    }

    SharedPreferences sharedPreferences = AppPreferences.getPrefs(Evernote.getAppContext());
    // Runs only when at least one tag-specific key is missing, yet it then writes both new keys,
    // overwriting one that already existed. Values are stored as SortOrder ordinals, so reordering
    // that enum changes the meaning of saved settings.
    if (prevVersionCode < 1079760 && (
        !sharedPreferences.contains(SortOrder.getPrefKeyForTag("NoteListFragment")) ||
            !sharedPreferences.contains(SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")))) {
      // convert one off settings to SortOrder tag specific settings
      List<Pair<String, String>> oldKeys = new ArrayList<>(2);
      oldKeys.add(new Pair<>("NoteListFragmentSORT_BY", SortOrder.getPrefKeyForTag("NoteListFragment")));
      oldKeys.add(new Pair<>("NoteListFragmentREMINDER_SORT_BY", SortOrder.getPrefKeyForTag("NoteListFragmentREMINDER")));

      for (int i = 0; i < oldKeys.size(); i++) {
        Pair<String, String> pair = oldKeys.get(i);
        // A missing old key reads as -1, which falls to the default case below.
        int oldSortOrder = sharedPreferences.getInt(pair.first, -1);
        // The old key is removed before the new value is written; each edit is applied on its own.
        sharedPreferences.edit().remove(pair.first).apply();
        switch (oldSortOrder) {
          // Old codes 1 and 2 both map to title order, and 7 and 8 both map to notebook order. For
          // example, a stored 4 becomes the ordinal of BY_DATE_CREATED_91 under the new key.
          case 1:
          case 2:
            sharedPreferences.edit().putInt(pair.second, BY_TITLE_AZ.ordinal()).apply();
            break;
          case 3:
            sharedPreferences.edit().putInt(pair.second, BY_DATE_CREATED_19.ordinal()).apply();
            break;
          case 4:
            sharedPreferences.edit().putInt(pair.second, BY_DATE_CREATED_91.ordinal()).apply();
            break;
          case 5:
            sharedPreferences.edit().putInt(pair.second, BY_DATE_UPDATED_19.ordinal()).apply();
            break;
          case 6:
            sharedPreferences.edit().putInt(pair.second, BY_DATE_UPDATED_91.ordinal()).apply();
            break;
          case 7:
          case 8:
            sharedPreferences.edit().putInt(pair.second, BY_NOTEBOOK_AZ.ordinal()).apply();
            break;
          case 13:
            sharedPreferences.edit().putInt(pair.second, BY_TASK_DUE_DATE_19.ordinal()).apply();
            break;
          case 14:
            sharedPreferences.edit().putInt(pair.second, BY_TASK_DATE_19.ordinal()).apply();
            break;
          case 15:
            sharedPreferences.edit().putInt(pair.second, BY_REMINDER_DATE_SECTIONS.ordinal()).apply();
            break;
          case 16:
            sharedPreferences.edit().putInt(pair.second, BY_REMINDER_NOTEBOOK.ordinal()).apply();
            break;
          case 22:
            sharedPreferences.edit().putInt(pair.second, BY_NOTE_SIZE.ordinal()).apply();
            break;
          default:
            // Unknown or missing values get BY_DATE_UPDATED_91 for the note list (i == 0) and
            // BY_REMINDER_NOTEBOOK for the reminder list.
            sharedPreferences.edit().putInt(pair.second, (i == 0 ? BY_DATE_UPDATED_91 : BY_REMINDER_NOTEBOOK).ordinal()).apply();
        }

        // Resets both list view options to the default view option; this runs once per pair.
        AppPrefs.ValuePref noteListOption = AppPrefs.NOTE_LIST_VIEW_OPTION;
        AppPrefs.DefaultPref defaultOption = AppPrefs.DEFAULT_VIEW_OPTION;
        noteListOption.set(defaultOption.get());
        AppPrefs.REMINDER_LIST_VIEW_OPTION.set(defaultOption.get());
      }

      // Reset only when the sort-order conversion actually ran.
      if (info != null) {
        info.setLastSeenUpdateCount(0, true);
      }
    }

    // remove test preferences on non-internal builds
    if (prevVersionCode < 1079900 && !Global.features().isInternalBuild()) {
      log.logDebug("onAppUpgrade - removing test preferences on non-internal build", null);
      AppPrefs.clearTestPreferences();
    }

    if (prevVersionCode < 1079910) {
      log.logDebug("onAppUpgrade - wiping all CommEngine state", null);
      // Runs for every code below 1079910, with or without an account.
      CommEngineState.wipe();
    }

    // Moves state from global prefs into the account. Each background-task flag is copied only
    // when it is true there, and the global entries are left in place. Premium expiration is
    // copied only if its key exists.
    if (prevVersionCode < 1080000 && info != null) {
      SharedPreferences pref = AppPreferences.getGlobalPrefs();
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.EMPTY_TRASH.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.EMPTY_TRASH);
      }
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
      }
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.MOVE_SNIPPET_TO_DB.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.MOVE_SNIPPET_TO_DB);
      }
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
      }
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.SYNC_SAVED_SEARCHES.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.SYNC_SAVED_SEARCHES);
      }
      if (pref.getBoolean(AppAccountInfo.BackgroundTask.BIZ_SYNC_UPGRADE_V_583.getPrefString(), false)) {
        info.setFlag(AppAccountInfo.BackgroundTask.BIZ_SYNC_UPGRADE_V_583);
      }

      if (pref.contains("PREMIUM_EXPIRED_TIME")) {
        info.setPremiumExpiration(pref.getLong("PREMIUM_EXPIRED_TIME", -1), true);
      }

      AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      Intent intent = new Intent();
      intent.setComponent(new ComponentName(context, "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup"));
      // The desktop-education follow-up is rescheduled only when an old alarm was actually found
      // and cancelled.
      if (cancelAlarm(mgr, PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.of
          (PendingIntent.FLAG_NO_CREATE, false)))) {
        UpsellHelper.DesktopEducation.scheduleFollowup(account);
      }

      // The count is copied only when the old key exists, so a new account keeps its own default.
      if (pref.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
        account.getPreferenceHelper().desktopEducationFollowupEmailSentCount.set(pref.getInt(
            "DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0));
      }

      // A missing usn_change_time becomes 0.
      info.setLastUsnChange(pref.getLong("usn_change_time", 0));

      // Migrate user information
      try {
        // Copies root/.usercache/user.dat to the per-account-type user file. Any exception,
        // including a missing source file, is logged and the migration continues.
        String oldUserDatFilePath = Global.file().getRootDir() + File.separator + ".usercache" +
            File.separator + "user.dat";
        FileUtils.copyFile(new File(oldUserDatFilePath),
            EvernoteSession.getUserObjectFile(info.getAccountType()));

      } catch (Exception e) {
        log.logError("upgradeToBoba error", e);
      }

      // Migrate billing
      info.getAccount().getBillingUtil().getBillingPref()
          .loadAll(context.getSharedPreferences("billing", Context.MODE_PRIVATE).getAll());

      // Migrate postit settings.
      final SharedPreferences PostItSp = context.getSharedPreferences("postit", Context.MODE_PRIVATE);
      // Copies the old "postit" prefs into the account's PostIt settings through
      // putAllPreferences, which skips unsupported types.
      putAllPreferences(PostItSettingsActivity.getSettings(account), PostItSp.getAll());

      // Refreshes remote state once the migrated values are in place.
      account.getRemoteHelper().refresh();
    }

    // Not tied to any version: it runs on every upgrade for a signed-in account with info.
    if (info != null && account.isSignedIn()) {
      PdToastManager.getInstance().onAppUpgraded();
    }

    // Unlike the 8.0 block, this one also requests a fresh index build after clearing.
    if (prevVersionCode < 1080200 && account.isActive()) {
      SearchIndexManager.INSTANCE.clearSearchIndex(account);
      OfflineSearchQueries.cleanSearchDb(account);
      OfflineSearchQueries.requestSearchIndexing(account);
    }

    if (prevVersionCode < 1080900) {
      // Schedule the workspace backfill for every account with workspaces enabled
      Iterator iterator = DrawingUtils.accountIterator();
      while (iterator.hasNext()) {
        Account act = (Account) iterator.next();
        if (Global.features().isEnabled(FeatureFlags.Feature.WORKSPACES, act)) {
          // Each account has its own try, so a failing database or scheduler skips only that
          // account.
          try {
            SQLiteDatabase db = act.getDatabaseHelper().getWritableDatabase();
            WorkspaceBackfill.Scheduler.schedule(act, db);
            log.logDebug("onAppUpgrade(): Backfill scheduled", null);
          } catch (Exception e) {
            log.logError("onAppUpgrade(): Failed to schedule backfill.", e);
          }
        }
      }
    }

    // Applies only to local accounts and only while NoteListIntents is disabled. A failure on
    // one account is logged and the loop continues.
    if (prevVersionCode <= 1081210 && !NoteListIntents.isEnabled()) {
      List<Account> accounts = Global.accountManager().getAccounts(true);
      for (Account act : accounts) {
        if (act.isLocal()) {
          try {
            // blockingAwait holds the calling thread until the deletion finishes, so onAppUpgrade
            // does not return before every local account has been cleaned.
            new LinkedNoteCleaner()
                    .deleteLinkedNotes(act.getDatabaseHelper().getWritableDatabase())
                    .blockingAwait();
          } catch (Exception e) {
            log.logError("Couldn't clean up database", e);
          }
        }
      }
    }
  }
}

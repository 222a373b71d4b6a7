/*
 * Groups the per-account preference objects. Each public field but one is an AppPrefs object built
 * from a key string, a default value and this instance. The exception is canAccessWorkspace, which
 * wraps such a BooleanPref with a one-day duration and computes its value from the account's
 * session. The instance keeps its Account, and both getPreferences and clearPreferences act on
 * whatever account.createPreferences() returns. The constructor is package-private, so instances
 * are created only within com.evernote.client.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.AppPrefs;

import app.requests.FeatureFlag;

import java.util.concurrent.TimeUnit;

/**
 * Declares the {@link AppPrefs} preferences which are account specific.
 */
public class AccountPreferences {
  /**
   * PerAccount: whether the current user has access to Workspace features
   */
  public final AppPrefs.ExpiringPref<Boolean> canAccessWorkspace = new AppPrefs.ExpiringPref<Boolean>(
      new AppPrefs.BooleanPref("CAN_ACCESS_WORKSPACE", false, this), TimeUnit.DAYS.toMillis(1)) {
    // Asks EvernoteService for the session of account and returns whether that session has
    // FeatureFlag.WORKSPACES enabled; any exception from the lookup propagates, as the throws
    // clause allows.
    @Override
    public Boolean computeValue() throws Exception {
      return EvernoteService.getSessionForAccount(account).isFeatureEnabled(FeatureFlag.WORKSPACES);
    }
  };

  /**
   * PerAccount: whether to wait for the SSO cache to be updated
   */
  public final AppPrefs.BooleanPref waitForSsoCacheUpdate = new AppPrefs.BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);

  /**
   * Defaults to the string "[]" rather than null, unlike tempTaskInfo and the nickname prefs
   * further down, which default to null.
   */
  public final AppPrefs.StringPref pendingBlockedUsers = new AppPrefs.StringPref("PENDING_BLOCKED_USERS", "[]", this);

  public final AppPrefs.BooleanPref aggressiveMessagePolling = new AppPrefs.BooleanPref("aggressiveMessagePolling", false, this);

  public final AppPrefs.BooleanPref aggressiveMessagePollingLong = new AppPrefs.BooleanPref("aggressiveMessagePollingLong", false, this);

  /**
   * Defaults to -1 rather than 0, so a stored 0 stays distinct from the default.
   */
  public final AppPrefs.IntegerPref messagePollSyncIteration = new AppPrefs.IntegerPref("messagePollSyncIteration", -1, this);

  public final AppPrefs.LongPref firstNotifiedMsgId =
      new AppPrefs.LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);
  public final AppPrefs.LongPref lastNotifiedMsgId =
      new AppPrefs.LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);
  /** The newest chat thread when the chat list was last shown. */
  public final AppPrefs.LongPref lastThreadIdPref = new AppPrefs.LongPref("LAST_THREAD_ID", 0L, this);
  public final AppPrefs.LongPref lastNoteIdPref = new AppPrefs.LongPref("LAST_NOTE_ID", 0L, this);
  /** Once set, the chat's info page no longer shows how to attach a note or notebook. */
  public final AppPrefs.BooleanPref attachHintDisabled = new AppPrefs.BooleanPref("ATTACH_HINT_DISABLED", false, this);

  public final AppPrefs.BooleanPref userRegisteredThroughMessaging =
      new AppPrefs.BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);

  public final AppPrefs.BooleanPref inMessageThread =
      new AppPrefs.BooleanPref("IN_MESSAGE_THREAD", false, this);

  public final AppPrefs.BooleanPref firstTimeMessageFleShown =
      new AppPrefs.BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);

  public final AppPrefs.AppSettings firstMsgSentTimestampMs =
      new AppPrefs.AppSettings("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);

  public final AppPrefs.BooleanPref showedMsgIntroMessageAfterNvShare =
      new AppPrefs.BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);

  public final AppPrefs.BooleanPref showedFullNameCard =
      new AppPrefs.BooleanPref("SHOWED_FULL_NAME_CARD", false, this);

  public final AppPrefs.BooleanPref attachedNoteOrNotebookInWorkChat = new AppPrefs.BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);

  public final AppPrefs.BooleanPref messageInviteChecked =
      new AppPrefs.BooleanPref("message_invite_checked", false, this);

  public final AppPrefs.IntegerPref desktopEducationFollowupEmailSentCount =
      new AppPrefs.IntegerPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);

  public final AppPrefs.LongPref lastUserProfileSyncMs =
      new AppPrefs.LongPref("last_user_profile_sync_ms", 0L, this);

  /**
   * This pref and the task, task-list and task-repeat pay-wall prefs below all default to -1L,
   * which keeps 0 distinct from the default; each plan tier has its own key.
   */
  public final AppPrefs.LongPref currentTaskAvailableCheckedMs =
      new AppPrefs.LongPref("current_task_available", -1L, this);
  public final AppPrefs.LongPref currentTaskListAvailableCheckedMs =
      new AppPrefs.LongPref("current_task_list_available", -1L, this);
  public final AppPrefs.LongPref taskPayWallBasic =
      new AppPrefs.LongPref("task_pay_wall_basic", -1L, this);
  public final AppPrefs.LongPref taskPayWallPlus =
      new AppPrefs.LongPref("task_pay_wall_plus", -1L, this);
  public final AppPrefs.LongPref taskPayWallPremium =
      new AppPrefs.LongPref("task_pay_wall_premium", -1L, this);
  public final AppPrefs.LongPref taskPayWallPro =
      new AppPrefs.LongPref("task_pay_wall_pro", -1L, this);
  public final AppPrefs.LongPref taskListPayWallBasic =
      new AppPrefs.LongPref("task_list_pay_wall_basic", -1L, this);
  public final AppPrefs.LongPref taskListPayWallPlus =
      new AppPrefs.LongPref("task_list_pay_wall_plus", -1L, this);
  public final AppPrefs.LongPref taskListPayWallPremium =
      new AppPrefs.LongPref("task_list_pay_wall_premium", -1L, this);
  public final AppPrefs.LongPref taskListPayWallPro =
      new AppPrefs.LongPref("task_list_pay_wall_pro", -1L, this);
  public final AppPrefs.LongPref taskRepeatPayWallBasic =
      new AppPrefs.LongPref("task_repeat_pay_wall_basic", -1L, this);
  public final AppPrefs.LongPref taskRepeatPayWallPlus =
      new AppPrefs.LongPref("task_repeat_pay_wall_plus", -1L, this);
  public final AppPrefs.LongPref taskRepeatPayWallPremium =
      new AppPrefs.LongPref("task_repeat_pay_wall_premium", -1L, this);
  public final AppPrefs.LongPref taskRepeatPayWallPro =
      new AppPrefs.LongPref("task_repeat_pay_wall_pro", -1L, this);
  /**
   * Defaults to null, so a read before any write gets null rather than an empty string; the two
   * nickname prefs below do the same.
   */
  public final AppPrefs.StringPref tempTaskInfo =
      new AppPrefs.StringPref("temp_task_info", null, this);

  public final AppPrefs.StringPref userWechatNickname =
          new AppPrefs.StringPref("user_wechat_nickname", null, this);
  public final AppPrefs.StringPref userAppleidNickname =
          new AppPrefs.StringPref("user_appleid_nickname", null, this);
  public final AppPrefs.LongPref snPaywallInfoUpdateTs =
      new AppPrefs.LongPref("sn_paywall_info_update_time", -1L, this);




  /**
   * Set once by the constructor and used by both preference accessors below.
   */
  private final Account account;

  /**
   * Clears every entry of the SharedPreferences from account.createPreferences(). apply() writes
   * to disk asynchronously, so the call returns before the write finishes, though the in-memory
   * view is cleared at once.
   */
  public void clearPreferences() {
	  account.createPreferences().edit().clear().apply();
  }

  /**
   * Calls account.createPreferences() on each call instead of keeping the result.
   */
  public SharedPreferences getPreferences() {
    return account.createPreferences();
  }

  AccountPreferences(Account account) {
    this.account = account;
  }
}

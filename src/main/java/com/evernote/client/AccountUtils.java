package com.evernote.client;

import app.note.ServiceLevel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import component.ComponentRegistry;
import app.log.AppLogger;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.provider.NotebookProvider;
import com.evernote.util.Global;
import app.context.EvernoteBroadcasts;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import io.reactivex.functions.Function;

/**
 * Various utilities concerning accounts.
 */
public final class AccountUtils {

  protected static final AppLogger LOGGER = new AppLogger(AccountUtils.class.getSimpleName(), null);

  /**
   * Regex pattern used to identify email addresses
   */
  private static final Pattern EMAIL_PATTERN = Pattern.compile
      ("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+" +
          "(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*" +
          "@[A-Za-z0-9-]+" +
          "(\\.[A-Za-z0-9-]+)*\\." +
          "([A-Za-z]{2,})");

  /**
   * Orders accounts by user id. For the same user id the non-restricted account comes first.
   */
  public static final Comparator<Account> ACCOUNT_COMPARATOR = new Comparator() {
    // Equal accounts give 0. With the same user id, a restricted account sorts after the other
    // one. Otherwise accounts sort by ascending user id, e.g. ids 5 and 9 give -1.
    @Override
    public int compare(Object lhs, Object rhs) {
      Account lAcc = (Account) lhs;
      Account rAcc = (Account) rhs;

      // The equality check comes first, so an account compared with itself gives 0 rather than the
      // result of the restricted check.
      if (lAcc.equals(rAcc)) {
        return 0;
      } else if (lAcc.getUserId() == rAcc.getUserId()) {
        return lAcc.isRestricted() ? 1 : -1;
      } else {
        // Ids are compared rather than subtracted, so ids far apart cannot overflow the result.
        return lAcc.getUserId() < rAcc.getUserId() ? -1 : 1;
      }
    }
  };
  /**
   * Returns sync key dependent on restriction status of account.
   */
  public static final Function<Account, String> SYNC_KEY_MAPPER = new Function<Account, String>() {
    @Override
    public String apply(Account account) throws Exception {
      // Restricted accounts keep a sync key separate from the normal one.
      boolean isRestricted = account.isRestricted();
      AppAccountInfo info = account.getInfo();
      return isRestricted ? info.getRestrictedSyncKey() : info.getSyncKey();
    }
  };

  /**
   * No instances allowed.
   */
  private AccountUtils() {
    throw new UnsupportedOperationException();
  }

  /**
   * One failing close is logged and the loop goes on with the remaining accounts.
   */
  public static synchronized void closeAllDatabases() {
    for (Account account : Global.accountManager().getAllAccounts()) {
      try {
        account.getDatabaseHelper().close();
      } catch (Exception e) {
        LOGGER.logError("Error while closing all DBs", e);
      }
    }
  }

  /**
   * Set the latest-account extra for the new intent.
   *
   * @param prevIntent the intent to get the latest-account extra from
   * @param opens      the new intent to be used to open an activity
   */
  public static void transferAccount(@Nullable Intent prevIntent, @Nullable Intent opens) {
    Account account = Global.accountManager().getAccountFromIntent(prevIntent);
    Global.accountManager().putAccount(opens, account);
  }

  @Nullable
  public static synchronized Account findRestrictedAccount() {
    // Returns the first restricted account in getAccounts(false) order, or null when there is
    // none.
    for (Account account : Global.accountManager().getAccounts(false)) {
      if (account.isRestricted()) {
        return account;
      }
    }

    return null;
  }

  /**
   * Finds restricted version of account.
   *
   * @param account individual account
   * @return restricted version or passed account.
   */
  @Nullable
  public static synchronized Account getRestrictedVersion(@Nullable Account account) {
    // Null and already-restricted accounts are returned unchanged.
    if (account == null || account.isRestricted()) {
      return account;
    }

    // An account whose upload is not paused has no restricted version. A paused one with no
    // restricted sibling of the same user id returns itself.
    if (!account.getInfo().isUploadPaused()) {
      return null;
    }

    for (Account acc : Global.accountManager().getAccounts(false)) {
      if (acc.getUserId() == account.getUserId() && acc.isRestricted()) {
        return acc;
      }
    }

    return account;

  }

  /**
   * Finds local version of account.
   *
   * @param account individual account
   * @return local version of upload paused account. If given account is not upload paused it will return null. Return passed account if is local.
   */
  @Nullable
  public static synchronized Account getLocalVersion(@Nullable Account account) {
    // Null and already-local accounts are returned unchanged. The other rules match
    // getRestrictedVersion.
    if (account == null || account.isLocal()) {
      return account;
    }
    if (!account.getInfo().isUploadPaused()) {
      return null;
    }

    for (Account acc : Global.accountManager().getAccounts(false)) {
      if (acc.getUserId() == account.getUserId() && acc.isLocal()) {
        return acc;
      }
    }

    return account;
  }

  /**
   * Get signed user Id.
   *
   * @param account account to read the user id from
   * @return signed user Id. Id is negative for a local account whose upload is paused.
   */
  public static int getSignedUserId(Account account) {
    // Null gives 0. A paused local account gets the negated id, e.g. 42 becomes -42, so it never
    // shares a signed id with the other account of that user.
    if (account == null) {
      return 0;
    }

    if (account.isLocal() && account.getInfo().isUploadPaused()) {
      return -account.getUserId();
    } else {
      return account.getUserId();
    }
  }

  /**
   * User is considered recently logged in when they used the app within the last 7 days.
   * @param account account to be checked
   */
  /** A free trial is offered to an account that pays for nothing and never did. */
  public static boolean isFreeTrialEligible(Account account) {
    AppAccountInfo info = account.getInfo();
    return !info.isPayingUser() && info.getPreviousServiceLevel() == ServiceLevel.BASIC;
  }

  /** A client of the utility service of the account's session. */
  public static app.requests.UserStoreClient getUserStoreClient(Account account) throws Exception {
    EvernoteSession session = EvernoteService.getSessionForAccount(account);
    return com.evernote.android.edam.EdamClientFactory.utilityClient(session.mUtilityUrl, session.getUserAgent());
  }

  public static boolean isRecentlyLoggedIn(Account account) {
    final long currentTimestampMilis = System.currentTimeMillis();
    // A last-used time in the future gives a negative difference and counts as recent. A
    // difference of exactly 604,800,000 ms (7 days) does not.
    final long timeDifference = currentTimestampMilis - account.getInfo().getLoginDate();
    return timeDifference < TimeUnit.DAYS.toMillis(7);
  }

  /**
   * Map Accounts to AppAccountsInfo.
   *
   * @param list List of accounts to map
   * @return Mapped info list.
   */
  @NonNull
  public static List<AppAccountInfo> toInfoList(@Nullable Iterable<? extends Account> list) {
    // Null input gives an empty list, never null.
    List<AppAccountInfo> result = new ArrayList<>();
    if (list != null) {
      for (Account account : list) {
        result.add(account.getInfo());
      }
    }
    return result;
  }


  public static String getPasswordError(Activity activity, String password, boolean isSignUp) {
    final String invalidPassword = activity.getString(R.string.invalid_password) +
        " " + activity.getString(R.string.please_try_again);
    // Null is rejected before trimming, which would otherwise throw.
    if (password == null) {
      return invalidPassword;
    }

    // After trimming, leading and trailing spaces count toward neither the length nor the
    // character check.
    password = password.trim();

    final PluralFormatter formatter = ComponentRegistry.INSTANCE.get(activity, PluralFormatterProvider.class).getPluralFormatter();

    // The minimum of 6 applies only on sign-up, while the maximum of 64 always applies. E.g. a
    // 5-character password on sign-in passes both length checks.
    if (isSignUp && (TextUtils.isEmpty(password) || password.length() < 6)) {
      return formatter.format(R.string.plural_password_too_short,
          "N",
          Integer.toString(6));
    } else if (password.length() > 64) {
      return formatter.format(R.string.plural_password_too_long,
          "N",
          Integer.toString(64));
    } else if (!app.text.TextJoinHelper.matchesPattern("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$", password)) {
      // If the character check fails on sign-in, a password shorter than 6 gives null. Only
      // sign-up, or a length of at least 6, reports it as invalid.
      if (isSignUp || !TextUtils.isEmpty(password) && password.length() >= 6) {
        return invalidPassword;
      }
    } else {
      return null;
    }

    // Null means no error.
    return null;
  }

  /**
   * An upsell is shown at most once a session: the session count saved under the key when the
   * last one showed must differ from the current one, and the global cool-down must be over.
   */
  public static boolean isOkayToShowUpsell(Account account, String sessionCountKey) {
    int shownAtSession = com.evernote.AppPreferences.getInt(sessionCountKey, -1);
    return shownAtSession != account.getRemoteHelper().getSessionCount() && hasElapsedGlobalCoolDown();
  }

  /** A day has passed since the last upsell was shown. */
  public static boolean hasElapsedGlobalCoolDown() {
    long lastShown = com.evernote.AppPrefs.SEARCH_UPSELL_SHOWN.value();
    return System.currentTimeMillis() - lastShown >= TimeUnit.DAYS.toMillis(1);
  }

  /** Which variant of the search upsell the list shows. */
  public static int upsellVariant;

  /** Gives an account without a default notebook its first one, and syncs it when asked. */
  public static void setupAccount(Activity activity, Account account, boolean syncNow) {
    NotebookProvider.Result result = account.getProviderHelper().findNotebookForNote(activity.getString(R.string.default_notebook), false);
    account.getInfo().setDefaultNotebookGuid(result.guid);
    if (result.intent != null) {
      EvernoteBroadcasts.sendOrderedEvernoteBroadcast(activity, result.intent);
    }
    if (syncNow) {
      SyncService.startSync(activity.getApplicationContext(), null, "setupAccount");
    }
  }

  /** Searching inside attachments comes with a premium or higher account. */
  public static boolean isAttachmentSearchEnabled() {
    return Global.accountManager().getAccount().getInfo().isPremiumOrHigher();
  }

  /** Upsells show only to an account that can still buy an upgrade. */
  public static boolean isUpsellAllowed() {
    return Global.accountManager().getAccount().getInfo().canPurchaseAny();
  }
}

package com.evernote.client;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.help.ClickThrottle;
import com.evernote.util.Global;

import app.api.UserStoreClient;
import app.log.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * Version checker. Checks whether the server still supports this client version.
 */
public class VersionChecker {
  protected static final AppLogger log = AppLogger.forClass(VersionChecker.class);

  /**
   * Shared by all callers in the process, so the server is asked at most once per day.
   */
  private static ClickThrottle versionCheckThrottle
    = new ClickThrottle(TimeUnit.DAYS.toMillis(1));

  /**
   * Starts true, so before any check the client is reported as supported.
   */
  private static boolean lastSupportedResult = true;

  public static class UnsupportedClientVersionException extends Exception {
    public UnsupportedClientVersionException(String message) {
      super("Client version " + message + " not supported.");
    }
  }

  /**
   * Checks if the client version has been marked unsupported by the server. If the server indicates it is
   * unsupported the user should be notified that they need to upgrade.
   *
   * @param implicitSession The implicit session
   * @param implicitAuth The implicit auth
   * @throws UnsupportedClientVersionException If the client version is considered unsupported, the using
   * should be notified about it.
   */
  public static void checkSupported(final UserStoreClient implicitSession,
                                     final String implicitAuth) throws UnsupportedClientVersionException {
    // Within the day after a check this returns without throwing, even if the last result was
    // unsupported.
    if (versionCheckThrottle.isReady()) {
      boolean versionSupported = true;
      Exception err = null;
      log.logDebug("checkForUnsupportedVersion - checking version", null);
      // An exception leaves versionSupported true, so a failed check counts as supported and does
      // not throw.
      try {
        log.logDebug("checkForUnsupportedVersion - version = 1.28", null);
        versionSupported = isVersionSupported(implicitSession, implicitAuth);
      } catch (Exception e) {
        log.logError("checkForUnsupportedVersion - exception thrown: ", e);
        err = e;
      } finally {
        // Marked in finally, so a failed check also waits a full day before the next attempt.
        versionCheckThrottle.markUsed();
        log.logDebug("checkForUnsupportedVersion - versionSupported = " + versionSupported, null);
      }
      lastSupportedResult = versionSupported;
      if (!versionSupported) {
        String message = "";
        if (err != null) {
          message = err.getMessage();
        }
        throw new UnsupportedClientVersionException(message);
      }
    }
  }

  private static boolean isVersionSupported(UserStoreClient userStoreClient, String implicitAuth)
          throws com.evernote.thrift.TException {
    // Debug overrides apply only when no migration check is needed and debug options are enabled.
    // The after-login override also needs a logged-in account.
    if (!Evernote.needsMigrationCheck() && Global.features().isDebugOptionsEnabled()) {
      if (Global.accountManager().isLoggedIn() && AppPrefs.DebugPrefs.FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN.value()) {
        log.logWarn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false", null);
        return false;
      }
      if (AppPrefs.DebugPrefs.FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN.value()) {
        log.logWarn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false", null);
        return false;
      }
    }
    // Major 1, minor 28; this must match the version logged above.
    return userStoreClient.checkVersion(implicitAuth, (short) 1, (short) 28);
  }

  /**
   * Clears the throttle so the check runs now. Errors are discarded, so the outcome is visible
   * only through getLastSupportedResult.
   */
  public static void forceRefresh() {
    if (Evernote.needsMigrationCheck()) {
      log.logDebug("forceRefreshStatus - called on public build; aborting", null);
      return;
    }

    log.logDebug("forceRefreshStatus - resetting and refreshing", null);
    versionCheckThrottle.reset();
    if (!Evernote.needsMigrationCheck()) {
      try {
        EvernoteSession session = EvernoteService.getSession();
        checkSupported(session.getUserStoreClient(), session.getUserAgent());
      } catch (Exception e) {
        // We will ignore the error
      }
    }
  }

  /**
   * Returns the answer that we got to the last
   * checkSupported() call.
   *
   * @return the result of the last check.
   */
  public static boolean getLastSupportedResult(){
    log.logDebug("lastSupportedResult - returning " + lastSupportedResult, null);
    return lastSupportedResult;
  }
}

/*
 * Handles a URL opened from an activity and returns true when something acted on it. A sync query
 * parameter starts a sync and is then stripped. Links handled by billing may finish the activity.
 * Known deep links launch an in-app intent. Anything else falls through to a generic VIEW intent.
 */
package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.util.Global;
import com.evernote.util.UrlUtil;

public class UrlHandler {

  public static boolean handleUrl(Activity activity, String url, @Nullable Account intentAccount, @NonNull int flags, @NonNull AppLogger logger) {
    // With no account given, the default account from the account manager is used for deep link
    // intents.
    final Account intentAccount1 = intentAccount == null ? Global.accountManager().getAccount() : intentAccount;
    if (UrlUtil.urlContainsQueryParam(url, "sync")) {
      logger.logDebug("handleUrl - url contains sync query param so starting a sync and stripping query param out of url", null);
      // The sync reason combines text derived from the flags with the full URL, before the
      // parameter is removed.
      SyncService.requestSync(activity, null, app.text.ValueTextHelper.syncReasonText(flags) + ":" + url);
      // Stripping happens before the later matching, so billing and deep link checks see the URL
      // without the sync parameter.
      url = UrlUtil.removeQueryParamsFromUrl(url, "sync");
    }

    // Only action 1 ends handling here. Actions 2 to 4 are just logged and fall through to the
    // checks below.
    if (DeepLinkHelper.isHandledByBilling(url, null, null, flags)) {
      int action = DeepLinkHelper.getActionForLink(url, null, null, flags);

      // 1 is FINISH_ACTIVITY
      switch (action) {

        case 1:
          logger.logDebug("handleUrl - FINISH_ACTIVITY received; finishing activity", null);
          activity.finish();
          return true;

        case 2:
        case 3:
        case 4:
          logger.logDebug(new StringBuilder("handleUrl - unsupported action passed = ").append(com.evernote.util.EditionHelper.linkActionName(action)).toString(), null);
          break;

        default:
          break;
      }
    }

    // known deep links are turned into in-app intents.
    if (DeepLinkHelper.isKnownDeepLinkForFlags(url, flags)) {
      Intent intent = DeepLinkHelper.getIntentForDeepLink(intentAccount1, activity, url);

      if (intent != null) {
        activity.startActivity(intent);
        return true;
      }
      // Update URLs count as handled even when no intent is produced.
      if (DeepLinkHelper.isUpdateUrl(url)) {
        return true;
      }
      logger.logError("handleUrl - deep link branch returned a null intent", null);
    }

    // Last resort for any URL not handled above. If starting the activity throws, the error is
    // logged and the method returns false.
    try {
      activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      return true;
    } catch (Exception e) {
      logger.logError("handleUrl - exception thrown starting activity for ACTION_VIEW", e);
    }

    return false;
  }
}

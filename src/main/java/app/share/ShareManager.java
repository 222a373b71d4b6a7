/*
 * Picks a share handler for a requested share target and runs the share through it, and answers
 * whether sharing features are enabled. The chosen handler is kept in a field so a later
 * onNewIntent call can deliver the returned intent to the handler that started the share. Also
 * provides an MD5 hex digest helper for strings.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.util.EditionHelper;

import app.remoteconfig.ConfigManager;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import share.ActiveActivityShareHandler;
import share.EmailShareHandler;
import share.LinkShareHandler;
import share.NotInstalledShareHandler;
import share.ShareHandler;
import share.ShareTarget;
import share.SmsShareHandler;
import share.WeChatShareChannel;

public class ShareManager {

  private ShareHandler shareHandler;

  /**
   * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance
   * to other threads.
   */
  private volatile static ShareManager instance;

  public static ShareManager getInstance() {
    if (instance == null) {
      synchronized (ShareManager.class) {
        if (instance == null) {
          instance = new ShareManager();
        }
      }
    }
    return instance;
  }

  /**
   * True only when all three hold: the China edition is active, the remote flag is on (off if
   * unset), and the current account is not restricted.
   */
  public boolean isStopSharingEnabled() {
    return EditionHelper.isChinaEdition()
            && ConfigManager.getInstance().getValue("stopSharingEnabled", Boolean.FALSE)
            && !Global.accountManager().getAccount().isRestricted();
  }

  /**
   * Same three-part check as isStopSharingEnabled, keyed on the publicShareEnabled flag.
   */
  public boolean isPublicShareEnabled() {
    return EditionHelper.isChinaEdition()
            && ConfigManager.getInstance().getValue("publicShareEnabled", Boolean.FALSE)
            && !Global.accountManager().getAccount().isRestricted();
  }

  /**
   * Returns "" for null or empty input and when MD5 is unavailable; otherwise 32 lowercase hex
   * characters.
   */
  public String md5Hex(String input) {
    if (TextUtils.isEmpty(input)) {
      return "";
    }
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      StringBuilder sb = new StringBuilder();
      byte md5Bytes[] = md5.digest(input.getBytes());
      for (byte b : md5Bytes) {
        // Masks to 0..255 so negative bytes do not sign-extend; byte -1 becomes 255, giving "ff".
        int i = b & 0xff;
        String hex = Integer.toHexString(i);
        // Pads single digits so each byte gives exactly two characters; byte 10 gives "a", stored
        // as "0a".
        if (hex.length() == 1) {
          hex = "0" + hex;
        }
        sb.append(hex);
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Forwards the intent to whichever handler the last share call set; nothing happens if no share
   * has run yet.
   */
  public void onNewIntent(Intent intent) {
    if (shareHandler != null) {
      shareHandler.onActivityResult(intent);
    }
  }

  public void shareByCopyLink(Activity activity, ShareTarget shareTarget, ShareInfo shareInfo) {
    shareHandler = new LinkShareHandler();
    // Points the share at the copy URL before handing it to the link handler.
    shareInfo.targetUrl = shareInfo.shareCopyUrl;
    shareHandler.share(activity, shareTarget, shareInfo);
  }

  /**
   * Replaces the stored handler with one matching the target, then shares through it.
   */
  public void share(Activity activity, ShareTarget shareTarget, ShareInfo shareInfo) {
    switch (shareTarget) {
      case Email:
        shareHandler = new EmailShareHandler();
        break;
      case WECHAT:
        // WECHAT, MOMENTS and WECHAT_FAVORITE use the same channel class with different int
        // arguments.
        shareHandler = new WeChatShareChannel(0);
        break;
      case WECHAT_FAVORITE:
        shareHandler = new WeChatShareChannel(2);
        break;
      case QZONE:
        shareHandler = new NotInstalledShareHandler();
        break;
      case QQ:
        shareHandler = new NotInstalledShareHandler();
        break;
      case CopyLink:
        shareHandler = new LinkShareHandler();
        break;
      case SMS:
        shareHandler = new SmsShareHandler();
        break;
      case MOMENTS:
        shareHandler = new WeChatShareChannel(1);
        break;
      case WEIBO:
        shareHandler = new ActiveActivityShareHandler();
        break;
      default:
        break;
    }
    shareHandler.share(activity, shareTarget, shareInfo);
  }
}

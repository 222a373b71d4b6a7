package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import app.log.AppLogger;

import java.util.List;

/**
 * Reports how many accessibility services are enabled on the device.
 */

public class AccessibilityHelper {
  /**
   * @param context used to obtain the {@link AccessibilityManager}
   * @return the number of enabled accessibility services of any feedback type, or 0 if they could not be read
   */
  public static int getEnabledAccessibilityServiceCount(Context context) {
    // Determine accessibility services that are enabled
    final int enabledAccessibilityServiceTypes = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
    List<AccessibilityServiceInfo> accessibilityServiceList = null;

    // Any exception from the service lookup or the query is logged and not rethrown, so the count
    // falls back to 0.
    try {
      AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService((Context.ACCESSIBILITY_SERVICE));
      accessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(enabledAccessibilityServiceTypes);
    } catch (Exception e) {
      log.logError("accessibilityFeatureEnabled - exception thrown: ", e);
    }

    // A null list, left when the lookup threw, counts as zero enabled services.
    return accessibilityServiceList != null ? accessibilityServiceList.size() : 0;
  }

  protected static final AppLogger log = new AppLogger(AccessibilityHelper.class.getSimpleName(), null);
} // class

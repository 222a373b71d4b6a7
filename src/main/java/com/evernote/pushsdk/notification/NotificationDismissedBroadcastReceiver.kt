/*
 * Tracks a dismissed push notification as a "dismiss" event built from the intent's category,
 * action and label extras.
 */
package com.evernote.pushsdk.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.pushsdk.PushSdk
import tracking.TrackingEvent

class NotificationDismissedBroadcastReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {

    val category = intent.getStringExtra("category")
    val action = intent.getStringExtra("action")
    val label = intent.getLongExtra("label", 0)

    // Skipped unless category and action are both non-blank; label falls back to 0.
    if (!category.isNullOrBlank() && !action.isNullOrBlank()) {
      PushSdk.getInstance().getTracker().track(
        TrackingEvent(category, action, "dismiss", label)
      )
    }
  }
}

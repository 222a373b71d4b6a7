/*
 * Tracks Android activity lifecycle callbacks for the whole application and turns them into
 * app-level state. It keeps the resumed activity, the resumed paywall dialog activity, and a count
 * of started activities. When that count goes from zero to one, it runs foreground work and tells
 * the listener. When the count falls back to zero, it runs background work. Messages and offers
 * are refreshed at most once per foreground period, and only when the account is logged in and the
 * reporter is not forked.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.breadcrumb.ActionLog;
import com.evernote.client.StorageMigrationJob;
import com.evernote.messages.CardManager;
import com.evernote.widget.EvernoteWidgetListService;
import com.obnevio.lightnote.paywall.LightPaywallDialogActivity;
import com.obnevio.utils.ActivityTracker;
import visibility.VisibilityHolder;
import app.log.AppLogger;
import app.calvafen.CalvafenOfferController;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, VisibilityHolder {
  /**
   * Shared with other classes in the package, since the field is package-private.
   */
  static final AppLogger LOGGER = new AppLogger(ActivityLifecycleTracker.class.getSimpleName(), null);

  /**
   * Set on every resume and cleared on every pause. It is null while the app is in the background,
   * and also during the short gap between one activity pausing and the next resuming.
   */
  private Activity currentActivity;
  /**
   * Points to the most recently resumed LightPaywallDialogActivity. It is cleared when any paywall
   * activity is destroyed, not only when this particular instance is.
   */
  private LightPaywallDialogActivity paywallActivity;

  /**
   * number of activities that are in a "started" state
   */
  private int startedCount;

  /**
   * Makes the refresh in onActivityStarted run once per foreground period. onActivityStopped
   * clears it when the started count reaches zero.
   */
  private boolean messagesRefreshed;

  /** The application, when it wants to hear of the app coming to the foreground or going to the background. */
  private final Listener listener;

  /**
   * Implemented by the Application itself, which the constructor detects with instanceof.
   */
  public interface Listener {
    void onAppForeground();

    void onAppBackground();
  }

  /**
   * Registers before the listener is assigned. If the application does not implement Listener,
   * foreground and background events are tracked but nobody is notified.
   */
  public ActivityLifecycleTracker(Application application) {
    application.registerActivityLifecycleCallbacks(this);
    listener = application instanceof Listener ? (Listener) application : null;
  }

  @Override
  @Nullable
  public synchronized Activity getCurrentActivity() {
    return currentActivity;
  }

  @Override
  public boolean isAppVisible() {
    // Not synchronized, unlike the getters. A started but paused activity still counts as visible.
    return startedCount > 0;
  }

  @Nullable
  public synchronized LightPaywallDialogActivity getPaywallActivity() {
    return paywallActivity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Registers the activity with the global ActivityTracker. The matching removal happens in
    // onActivityDestroyed.
    ActivityHelper.trackCreated(activity);
    ActivityTracker.getInstance().addActivity(activity);
    ActionLog.logCreate(ActivityHelper.getName(activity), savedInstanceState);
    AppLogger focusLogger = FocusLogHolder.logger;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Cleared only when the tracker already holds a paywall activity and the destroyed activity is
    // one too.
    if (paywallActivity != null && activity instanceof LightPaywallDialogActivity) {
      paywallActivity = null;
    }
    ActivityHelper.trackDestroyed(activity);
    ActivityTracker.getInstance().removeActivity(activity);
    ActionLog.logDestroy(ActivityHelper.getName(activity));
    AppLogger focusLogger = FocusLogHolder.logger;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Cleared without checking which activity paused. The following resume sets the next activity
    // again.
    currentActivity = null;
    ActionLog.logPause(ActivityHelper.getName(activity));
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
    ActivityTracker.getInstance().setCurrentActivity(activity);
    if (activity instanceof LightPaywallDialogActivity) {
      paywallActivity = (LightPaywallDialogActivity) activity;
    }
    // Runs on every resume, so the offer controller gets a chance to show its dialog on each
    // screen change.
    CalvafenOfferController.INSTANCE.showOfferDialog(activity);

    ActionLog.logResume(ActivityHelper.getName(activity));
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    ActionLog.logSavedState(ActivityHelper.getName(activity));
  }

  @Override
  public void onActivityStarted(Activity activity) {
    ActionLog.logStart(ActivityHelper.getName(activity));

    StorageMigrationJob.onActivityStarted(activity);

    // Increments before comparing. For example, A starts (count becomes 1, foreground work runs),
    // B starts (count becomes 2), then A stops (count becomes 1). No background event fires,
    // because one activity is still started.
    if (++startedCount == 1) {
      StorageMigrationJob.onAppForegrounded();
      Global.foregroundSync().syncForeground(Global.accountManager().getAccount());
      if (listener != null) {
        listener.onAppForeground();
      }
    }

    // 刷新消息
    if (!messagesRefreshed && !ErrorReporter.getInstance().getForked() && Global.accountManager().getAccount(activity.getIntent()).isLoggedIn()) {
      // The flag is set before the refresh is attempted. If the refresh throws, it is not retried
      // until the app has gone to the background and come back.
      messagesRefreshed = true;
      try {
        LOGGER.info("Refreshing TSDProducer on ActivityLifeCycle", null);
        CardManager.getInstance().refreshMessages(true, false);
        CalvafenOfferController.INSTANCE.requestOffer();
      } catch (Exception e) {
        LOGGER.error("Failure while refreshing messages", e);
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    ActionLog.logStop(ActivityHelper.getName(activity));

    // The count is decremented only when it is positive. A stop with no matching recorded start
    // therefore cannot push it below zero, and it cannot trigger a spurious background event.
    if (startedCount > 0 && --startedCount == 0) {
      messagesRefreshed = false;
      StorageMigrationJob.onAppBackgrounded();
      EvernoteWidgetListService.onAppBackgrounded();
      if (listener != null) {
        listener.onAppBackground();
      }
    }
  }
}

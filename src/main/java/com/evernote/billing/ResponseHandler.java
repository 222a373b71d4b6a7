/*
 * Relays billing outcomes to whichever PurchaseObserver was last registered, held in one static
 * field. handleError reports at once on the calling thread and raises a failure notification for
 * purchase-service errors. purchaseResponse does its work on a new background thread while holding
 * the class lock that register and unregister also hold. It then broadcasts
 * ACTION_PURCHASE_STATE_CHANGED with a success flag.
 */
package com.evernote.billing;

import app.text.CommonUtils;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import app.context.EvernoteBroadcasts;

import app.log.AppLogger;

/**
 * Forwards billing responses and errors to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {

  protected static final AppLogger LOGGER = AppLogger.forClass(ResponseHandler.class);

  /**
   * The observer hears about every exception. Only an ENPurchaseServiceException also triggers a
   * failure notification, and its ALREADY_PREMIUM code additionally requests a sync.
   */
  public static void handleError(Context context, final AppAccountInfo accountInfo, Exception ex) {
    if (sPurchaseObserver != null) {
      sPurchaseObserver.onError(ex);
    }

    if (ex instanceof ENPurchaseServiceException) {
      ENPurchaseServiceException ensEx = (ENPurchaseServiceException) ex;
      if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(ensEx.getErrorCode())) {
        Context appContext = Evernote.getAppContext();
        SyncService.SyncOptions options = new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP);
        app.text.InfoLogHelper.requestSyncFrom(ResponseHandler.class,
            CommonUtils.newStringBuilder("user already premium,"), appContext, options);
      }
      NotificationUtil.notifyPurchaseFailure(context, accountInfo.getAccount(), ex);
    }
  }

  public static void purchaseResponse(final Context context,
                                      final AppAccountInfo accountInfo,
                                      final Consts.PurchaseState purchaseState,
                                      final String productId,
                                      final String orderId,
                                      final long purchaseTime,
                                      final String developerPayload,
                                      final String responseCode) {

    // Each response gets its own thread; locking on the class stops concurrent responses and
    // register or unregister calls from interleaving.
    new Thread(new Runnable() {
      public void run() {
        synchronized (ResponseHandler.class) {
          if (sPurchaseObserver != null) {
            // The quantity is always reported as 1.
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload,
                responseCode);
          }

          // Local bookkeeping happens only when the account's billing util reports billing as
          // unsupported; then PURCHASED or PENDING records the completion time and starts a sync.
          if (!accountInfo.getAccount().getBillingUtil().isBillingSupported(context)) {
            if (Consts.PurchaseState.PURCHASED == purchaseState || Consts.PurchaseState.PENDING == purchaseState) {
              LOGGER.logInfo("purchase was successfully sent to server", null);

              if (accountInfo != null) {
                accountInfo.setLastPurchaseCompleted(System.currentTimeMillis());
              } else {
                LOGGER.logWarn("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
              }

              SyncService.sync(Evernote.getAppContext(),
                  new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                  "billing successful," + getClass().getName());
            }
          }

          // Sent for every response regardless of state; the success flag comes from the response
          // code.
          Intent intent = new Intent("com.obnevio.action.ACTION_PURCHASE_STATE_CHANGED");
          intent.putExtra("success", ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));
          EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
        }
      }
    }).start();
  }

  /**
   * Observer that receives purchase state changes and errors.
   */
  protected static PurchaseObserver sPurchaseObserver;
  /**
   * Replaces any earlier observer, since only one is held at a time.
   */
  public static synchronized void register(PurchaseObserver purchaseObserver) {
    sPurchaseObserver = purchaseObserver;
  }

  /**
   * Clears the observer whatever argument is passed.
   */
  public static synchronized void unregister(PurchaseObserver purchaseObserver) {
    sPurchaseObserver = null;
  }
}

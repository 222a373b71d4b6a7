/*
 * Activates a promo or takes an already known result on whichever thread runs this task, then
 * posts a Runnable to the owner's activity that updates dialogs, analytics, notifications and
 * account state from that result. The owner PromoUtil is shared mutable state: the task reads its
 * promoActivity and promoManager and writes its promoTag and promoCode fields for display. Email
 * promos skip activation and only mark the promo used. Everything that touches views runs inside
 * the posted Runnable.
 */
package com.evernote.util;

import android.content.Context;

import engine.EngineFlags;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.HelpPreferences;
import com.evernote.notifications.ENNotificationsBuilder;
import com.obnevio.lightnote.R;

/**
 * A task to activate or check an activation code.
 */
class PromoActivationTask implements Runnable {
    /**
     * Zero means no result is known yet, so run() asks promoManager to activate the promo; any
     * other value is reported as given.
     */
    final int resultCode;
    final PCodeManager.Promo promo;

    /**
     * Shared PromoUtil whose promoActivity, promoManager, promoTag and promoCode are read and
     * written by this task.
     */
    final PromoUtil owner;

    /**
     * Builds the points success text; it is used only when the promo has points.
     */
    final PluralFormatter pluralFormatter;

    PromoActivationTask(final PromoUtil owner, final PCodeManager.Promo promo, final int resultCode, final PluralFormatter pluralFormatter) {
        this.owner = owner;
        this.promo = promo;
        this.resultCode = resultCode;
        this.pluralFormatter = pluralFormatter;
    }

    public void run() {
        final Context appContext = owner.promoActivity.getApplicationContext();

        // Email promos are not activated. Otherwise a given result code is used as is,
        // and the promo is activated when there is none.
        int actResultCode = 0;
        if (!promo.isEmail) {
            // For example, resultCode 0 on a non-email promo gives actResultCode =
            // activate(promo), while resultCode 3 stays 3 and activate is not called.
            actResultCode = (0 == resultCode) ? owner.promoManager.activate(promo) : resultCode;
        }

        // We define final local variables so that we can use this object
        // inside the runnable we will run on the UI thread
        final Context localContext = appContext;
        final int localResultCode = actResultCode;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // A fresh application context is used for string lookups and the notification,
                // while localContext is used for the help preference marks.
                final Context c = Evernote.getAppContext();
                // Dialog 828 is removed only while the activity is alive, and any exception from
                // the removal is swallowed so the result handling below still runs.
                try {
                    if (owner.promoActivity != null && !owner.promoActivity.isActivityDestroyed()
                            && !owner.promoActivity.isFinishing()) {
                        owner.promoActivity.removeDialog(828);
                    }
                } catch (Exception e) {
                }

                // Email promos arrive here with localResultCode 0, so this branch must come before
                // the zero check; they mark the promo used, clear the cache, mark the help key and
                // refresh the account, and no result dialog is shown.
                if (promo.isEmail) {
                    PromoUtil.LOG.logDebug("email flow, no need to activate, just hide dialogs", null);
                    promo.markUsed();
                    owner.promoManager.clearCache();
                    HelpPreferences.mark(Evernote.getAppContext(), HelpPreferences.forKey(promo.getPromoFullKey()));
                    owner.promoActivity.updateAccount(Global.accountManager().getAccount().getInfo());
                    return;
                }

                // No result to report
                if (localResultCode == 0) {
                    return;
                }

                // Points promos get their title and body texts before the switch; the success case
                // posts them in a notification, and the listed failure cases overwrite promoTag.
                if (promo.hasPoints()) {
                    owner.promoTag = pluralFormatter.format(R.string.plural_promo_success_points,
                            "N",
                            Integer.toString(promo.pointValue));

                    owner.promoCode = c.getString(R.string.redeemed_points);
                }

                // The result code becomes an enum ordinal and then a case number through
                // PromoUtil.ResultSwitchMap.indices, so the case labels are entries of that table,
                // not raw result codes.
                int[] resultOrder = PromoUtil.ResultSwitchMap.indices;
                switch (resultOrder[EngineFlags.ordinal(localResultCode)]) {
                    // Network failure only sets promoTag; the promo is not marked used, so it can
                    // be tried again.
                    case 5:
                        AnalyticsTracker.trackEvent("promotion", "partnership_offer", "Retry", 1L);

                        owner.promoTag = c.getString(R.string.network_is_unreachable);

                        break;
                    // Success marks the promo used and clears the cache before the account
                    // refresh; points promos post a notification, the others set the static
                    // promoChecked flag, and a sync is started.
                    case 6:
                        AnalyticsTracker.trackEvent("promotion", "partnership_offer", "activate_success", 0L);
                        PromoUtil.trackPromoUpgrade(promo, "started_promotion", true);
                        promo.markUsed();
                        owner.promoManager.clearCache();
                        if (promo.hasPoints()) {
                            NotificationUtil.postNotification(c, owner.promoActivity.getAccount(),
                                    1, new ENNotificationsBuilder(c)
                                            .setContentTitle(owner.promoCode)
                                            .setContentText(owner.promoTag)
                                            .build());
                        } else {
                            PromoUtil.promoChecked = true;
                        }

                        HelpPreferences.mark(localContext, HelpPreferences.forKey(promo.getPromoFullKey()));

                        SyncService.kickOff(c, new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "promo activated," + getClass().getSimpleName());

                        owner.promoActivity.updateAccount(Global.accountManager().getAccount().getInfo());
                        break;
                    // Every other result, including ones the inner switch does not list, marks the
                    // promo used and clears the cache; the inner switch only picks the plus or
                    // premium message and the analytics label.
                    default:
                        switch (resultOrder[EngineFlags.ordinal(localResultCode)]) {
                            case 2:
                                AnalyticsTracker.trackEvent("promotion", "partnership_offer", "Ineligible", 1L);

                                owner.promoTag = c.getString(promo.isPlus() ? R.string.promo_failed_ineligible_plus : R.string.promo_failed_ineligible_premium);
                                break;
                            case 3:
                                AnalyticsTracker.trackEvent("promotion", "partnership_offer", "InUse", 1L);

                                owner.promoTag = c.getString(promo.isPlus() ? R.string.promo_fail_inuse_plus : R.string.promo_fail_inuse_premium);
                                break;
                            case 4:
                                AnalyticsTracker.trackEvent("promotion", "partnership_offer", "Error", 1L);

                                owner.promoTag = c.getString(promo.isPlus() ? R.string.promo_error_plus : R.string.promo_error_premium);
                                break;
                            // Unlisted results keep whatever promoTag already holds.
                            default:
                                break;
                        }

                        // Mark this key as used
                        HelpPreferences.mark(localContext, HelpPreferences.forKey(promo.getPromoFullKey()));
                        promo.markUsed();
                        owner.promoManager.clearCache();
                        break;
                }

                // The result dialog 827 is shown for any non-zero result except 1, and only while
                // the activity is alive.
                if (localResultCode != 1) {
                    if (owner.promoActivity != null && !owner.promoActivity.isActivityDestroyed()
                            && !owner.promoActivity.isFinishing()) {
                        owner.promoActivity.showDialog(827);
                    }
                }
            }
        };

        // run() returns right after posting, and all result handling happens later on the
        // activity's UI thread.
        owner.promoActivity.runOnUiThread(r);
    }
}

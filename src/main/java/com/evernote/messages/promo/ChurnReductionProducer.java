/*
 * Decides whether to prompt a user whose paid subscription is about to expire or has recently
 * lapsed. The prompt is offered as a popup that launches a renewal activity and as notification
 * cards keyed by churn type. The static helpers compute the days left, the plan the user lapsed
 * from, and the seven-day window after expiry. Test preferences can override the days left and the
 * service level. The popup path needs wantToShow to run first: it stores a launch intent in
 * mIntent, which showDialog then starts, reports and clears. A static flag lets callers switch the
 * popup off until it is set back.
 */
package com.evernote.messages.promo;

import app.note.ServiceLevel;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import android.widget.Toast;
import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.AppPrefs;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.NotificationCardProducer;
import com.evernote.messages.PopupProducer;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import com.evernote.util.DateTimeUtils;
import com.evernote.util.ToastUtils;

public class ChurnReductionProducer implements PopupProducer, NotificationCardProducer {
    /**
     * Number of days after the account's expiry time that a lapsed subscription still counts as
     * recently expired; isExpiredTimePeriodOver compares against it.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;
    /**
     * Largest days-left value, inclusive, that subscriptionAboutToExpire treats as about to
     * expire, so 0 through 8 days qualify.
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;
    protected static final AppLogger LOGGER = AppLogger.forClass(ChurnReductionProducer.class);
    /**
     * Process-wide switch shared by every instance; while it is true, the popup wantToShow returns
     * false.
     */
    private static boolean sDontShowChurnReduction = false;
    /**
     * Launch intent chosen by the popup wantToShow and consumed by showDialog; null means nothing
     * is queued.
     */
    private Intent mIntent = null;

    /**
     * Returns the whole days until the subscription expiration date, converted by
     * DateTimeUtils.millisToDays from the remaining milliseconds, or -1 once that date has been
     * reached or passed.
     */
    public static int daysLeftOfSubscription(Account account) {
        // A tester-entered value overrides the real remaining days
        String testDaysLeft = AppPrefs.Test.TEST_DAYS_LEFT.get();
        if (!TextUtils.isEmpty(testDaysLeft)) {
            try {
                // Non-digits are stripped before parsing, so "5 days" gives 5 and "-3" gives 3.
                // Input with no digits, or with too many digits to fit an int, throws; after a
                // toast the method falls through to the real calculation.
                return Integer.parseInt(testDaysLeft.replaceAll("[^0-9]", ""));
            } catch (Throwable unused) {
                ToastUtils.showToastText("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }
        long timeInMillis = System.currentTimeMillis();
        long subscriptionEndTime = account.getInfo().getSubscriptionExpirationDate() - timeInMillis;
        // Exactly zero milliseconds remaining also gives -1, so callers can treat any negative
        // result as expired.
        if (subscriptionEndTime > 0) {
            return (int) DateTimeUtils.millisToDays(subscriptionEndTime);
        }
        return -1;
    }

    public static void dontShowChurnReductionForThisSession(boolean z) {
        sDontShowChurnReduction = z;
    }

    /**
     * Returns the plan the user lapsed from, or null when premium is still active or no recent
     * lapse applies. The test service level preference forces PLUS for 0 and PREMIUM for 1; any
     * other number uses the account's real data.
     */
    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull Account account) {
        if (account.getInfo().isPremiumActive()) {
            return null;
        }
        ServiceLevel serviceLevel = null;
        switch (Integer.parseInt(AppPrefs.Test.TEST_SERVICE_LEVEL.get())) {
            case 0:
                serviceLevel = ServiceLevel.PLUS;
                break;
            case 1:
                serviceLevel = ServiceLevel.PREMIUM;
                break;
            default:
                // A previous service level is reported only for an account that has synced at
                // least once and whose expiry falls within the last seven days; in any other case
                // the result stays null.
                if (NetworkUtils.getSyncStatus(account.getInfo()).lastSyncTime != -1 && !isExpiredTimePeriodOver(account)) {
                    serviceLevel = account.getInfo().getPreviousServiceLevel();
                    LOGGER.debug("subscription has expired. Previous service level = " + serviceLevel.name(), null);
                }
                break;
        }
        return serviceLevel;
    }

    /**
     * Returns true when no expiry time is recorded (-1), when that time is still ahead, or when
     * seven days or more have passed. For example, an expiry three days ago gives false and one
     * eight days ago gives true.
     */
    public static boolean isExpiredTimePeriodOver(Account account) {
        long expiredTimestamp = account.getInfo().getAccountExpiredTime();
        if (expiredTimestamp == -1) {
            return true;
        }
        long limit = DateTimeUtils.daysToMillis(EXPIRED_DAYS_LIMIT);
        long currentTimeMillis = System.currentTimeMillis();
        // An expiry time in the future is treated as over
        if (currentTimeMillis < expiredTimestamp) {
            return true;
        }
        return currentTimeMillis - expiredTimestamp >= limit;
    }

    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }

    /**
     * Reads the current account from the account manager rather than taking one as a parameter. It
     * returns false for an inactive account, for a plan other than serviceLevel, or when a
     * cancellation is pending.
     */
    public static boolean subscriptionAboutToExpire(ServiceLevel serviceLevel) {
        Account activeAccount = AppComponents.accountManager().getAccount();
        if (!activeAccount.isActive() || activeAccount.getInfo().getServiceLevel() != serviceLevel || activeAccount.getInfo().isSubscriptionCancellationPending()) {
            return false;
        }
        int daysLeftOfSubscription = daysLeftOfSubscription(activeAccount);
        String testDaysLeft = AppPrefs.Test.TEST_DAYS_LEFT.get();
        // Without auto-renew the result is false unless a test days-left value is set. Otherwise
        // it is true only for 0 to 8 days left, so -1 (already expired) and 9 or more give false.
        return ((activeAccount.getInfo().isAutoRenew() ^ true) && TextUtils.isEmpty(testDaysLeft)) ? false : daysLeftOfSubscription <= EXPIRING_DAYS_LIMIT && daysLeftOfSubscription >= 0;
    }

    /**
     * Maps each churn type to an expiring or downgrade notification for its own plan; any other
     * type yields null.
     */
    @Override
    public Notification buildNotification(Context context, Account account, Cards.ChurnType churnType) {
        switch (churnType) {
            case PRO_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PRO);
            case PRO_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PRO);
            case PREMIUM_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PREMIUM);
            case PREMIUM_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PREMIUM);
            case PLUS_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PLUS);
            case PLUS_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PLUS);
            default:
                return null;
        }
    }

    /**
     * Records an accepted upsell, tagged with a context string for the churn type; a type outside
     * the six cases leaves the tag null.
     */
    @Override
    public void contentTapped(Context context, Account account, Cards.ChurnType churnType) {
        String str = "accepted_upsell";
        String str2 = null;
        switch (churnType) {
            case PRO_EXPIRING:
                str2 = "ctxt_professionalChurn_notification_expiring";
                break;
            case PRO_EXPIRED:
                str2 = "ctxt_professionalChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                str2 = "ctxt_premiumChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRED:
                str2 = "ctxt_premiumChurn_notification_expired";
                break;
            case PLUS_EXPIRING:
                str2 = "ctxt_plusChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                str2 = "ctxt_plusChurn_notification_expired";
                break;
        }
        AnalyticsTracker.trackUpsell(AnalyticsTracker.getInstance(), str, str2);
    }

    /**
     * Starts the intent queued by wantToShow, then reports an upsell view whose offer code depends
     * on the renewal activity the intent targets and on its service level extra, which defaults to
     * PREMIUM when absent. Returns false when there is no account or no queued intent.
     */
    @Override
    public boolean showDialog(Context context, Account account, Cards.PopupType.Action action) {
        if (account == null) {
            LOGGER.debug("showDialog(): accountInfo is null", null);
            return false;
        } else if (this.mIntent == null) {
            return false;
        } else {
            context.startActivity(this.mIntent);
            String str = null;
            // An offer code is looked up only when the intent names a component and carries the
            // service level extra.
            if (!(this.mIntent.getComponent() == null || (!this.mIntent.hasExtra("EXTRA_SERVICE_LEVEL") && !this.mIntent.hasExtra("EXTRA_SERVICE_LEVEL")))) {
                String className = this.mIntent.getComponent().getClassName();
                // Matching on the end of the class name picks the expired or the expiring renewal
                // screen; any other target leaves the code null, so nothing is tracked.
                if (className != null && className.endsWith(RenewExpiredActivity.class.getName())) {
                    str = RenewExpiredActivity.getOfferCode(ServiceLevel.findByValue(this.mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                } else if (className != null && className.endsWith(RenewExpiringActivity.class.getName())) {
                    str = RenewExpiringActivity.getOfferCode(ServiceLevel.findByValue(this.mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                }
            }
            if (str != null) {
                AnalyticsTracker.trackUpsell(AnalyticsTracker.getUpsellTracker(account.getInfo()), "saw_upsell", str);
            }
            // Clearing the intent means a second showDialog with no new wantToShow in between
            // returns false.
            this.mIntent = null;
            return true;
        }
    }

    /**
     * Marks a churn card NOT_SHOWN once it no longer applies. An expiring card is hidden when the
     * account is not premium or not about to expire at its current service level; an expired card
     * is hidden when the account is premium again. Null accounts and non-ChurnType identifiers are
     * ignored.
     */
    @Override
    public void updateStatus(CardManager cardManager, Account account, Cards.Identifier identifier, Context context) {
        if (account != null && (identifier instanceof Cards.ChurnType)) {
            switch ((Cards.ChurnType) identifier) {
                case PRO_EXPIRING:
                    if (!account.getInfo().isPremium() || !subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PRO_EXPIRED:
                    if (account.getInfo().isPremium()) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PREMIUM_EXPIRING:
                    if (!account.getInfo().isPremium() || !subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PREMIUM_EXPIRED:
                    if (account.getInfo().isPremium()) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PLUS_EXPIRING:
                    if (!account.getInfo().isPremium() || !subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                case PLUS_EXPIRED:
                    if (account.getInfo().isPremium()) {
                        cardManager.setState(identifier, Cards.State.NOT_SHOWN, false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only an ACTIVITY_RESULT trigger, while online and while the session switch is on, can queue
     * a popup. On success mIntent holds the renewal intent that showDialog will start.
     */
    @Override
    public boolean wantToShow(Context context, Account account, PopupProducer.Trigger trigger) {
        if (account == null) {
            LOGGER.debug("launchChurnReductionCarouselIfNeeded(): accountInfo is null", null);
            return false;
        }
        if (!PopupProducer.Trigger.ACTIVITY_RESULT.equals(trigger)) {
            return false;
        } else if (NetworkUtils.isOfflineMode(context)) {
            return false;
        } else {
            if (!shouldShowChurnReductionForThisSession()) {
                return false;
            }
            // A non-premium account is offered the expired renewal screen for the plan it lapsed
            // from, and a premium account is offered the expiring screen when it is near expiry.
            // Neither screen is offered once its alreadyShown check reports true.
            if (!account.getInfo().isPremium()) {
                ServiceLevel expiredSubscriptionLevel = getExpiredSubscriptionLevel(account);
                if (expiredSubscriptionLevel == null) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): is a free user, returning false", null);
                    return false;
                } else if (RenewExpiredActivity.alreadyShown()) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown", null);
                    return false;
                } else {
                    Intent launchIntent = RenewExpiredActivity.getLaunchIntent(expiredSubscriptionLevel, account);
                    if (launchIntent != null) {
                        this.mIntent = launchIntent;
                        // Queuing the intent also sets the CHURN_REDUCTION popup state to
                        // NOT_SHOWN in the shared card manager.
                        CardManager.getInstance().setState(Cards.PopupType.CHURN_REDUCTION, Cards.State.NOT_SHOWN, false);
                        LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiredActivity", null);
                        return true;
                    }
                }
            } else if (subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                if (RenewExpiringActivity.alreadyShown()) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown", null);
                    return false;
                }
                Intent launchIntent2 = RenewExpiringActivity.getLaunchIntent(account.getInfo().getServiceLevel(), account);
                if (launchIntent2 != null) {
                    LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity", null);
                    this.mIntent = launchIntent2;
                    CardManager.getInstance().setState(Cards.PopupType.CHURN_REDUCTION, Cards.State.NOT_SHOWN, false);
                    return true;
                }
            }
            // Reached when no launch intent could be built or a premium account is not near
            // expiry; mIntent is left as it was.
            return false;
        }
    }

    /**
     * Applies only to active accounts while online. Each expiring type asks
     * subscriptionAboutToExpire about its own plan, and that check reads the manager's current
     * account rather than the one passed in. Each expired type compares the lapsed plan with its
     * own, so only the card for the matching plan is wanted.
     */
    @Override
    public boolean wantToShow(Context context, Account account, Cards.ChurnType churnType) {
        if (NetworkUtils.isOfflineMode(context) || account == null || !account.isActive()) {
            return false;
        }
        switch (churnType) {
            case PRO_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PRO);
            case PRO_EXPIRED:
                return ServiceLevel.PRO == getExpiredSubscriptionLevel(account);
            case PREMIUM_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PREMIUM);
            case PREMIUM_EXPIRED:
                return ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(account);
            case PLUS_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PLUS);
            case PLUS_EXPIRED:
                return ServiceLevel.PLUS == getExpiredSubscriptionLevel(account);
            default:
                return false;
        }
    }
}

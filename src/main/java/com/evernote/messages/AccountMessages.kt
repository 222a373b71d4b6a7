/*
 * Supplies the text, visibility decisions, buttons and analytics for account-related in-app cards:
 * storage-quota warnings, subscription expiry upsells, a promo bundle offer, a PIN lock tutorial,
 * an app update prompt, a quick-note notification offer, notebook sharing notices and a
 * set-password card. Each CardProducer callback takes a Cards.CardType and branches on it,
 * returning null, false or nothing for types it does not handle. updateStatus writes show flags
 * and states into CardManager, and wantToShow answers per type. getTitle, getBody and getIcon
 * supply content, while getCardActions builds buttons whose handlers launch screens and move cards
 * to COMPLETE, SHOWN or USER_DISMISSED. shown and dismissed only report analytics events.
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import component.ComponentRegistry
import app.log.AppLogger
import app.note.ServiceLevel
import paywall.PaywallConfig
import com.evernote.AppPrefs
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.common.util.AppStoreUtil
import com.evernote.engine.oem.OEMEngine
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.AnalyticsUtil
import com.evernote.util.BillingCycleUtil
import com.evernote.util.DateTimeUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.PCodeManager
import com.evernote.util.PromoUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import java.util.Locale

/**
 * Holds no instance fields, so no state carries between calls. Every callback works from the
 * Account, CardManager and app-wide singletons passed in or looked up.
 */
class AccountMessages : CardProducer {
    /**
     * Body text is built only for the three near-quota types and the promo card. A null account or
     * any other type yields null.
     */
    override fun getBody(context: Context, account: Account?, type: Cards.CardType): String? {
        if (account == null) return null
        val res = context.resources
        // Quota figures come from the account info. percentUsed feeds the basic and plus
        // near-quota text below.
        val qi = NetworkUtils.getQuotaInfo(account.info)
        // The plural formatter fills named placeholders such as N and PARTNER into plural string
        // resources. It is fetched on every call, even for types that never use it.
        val formatter = ComponentRegistry.INSTANCE.get(context, PluralFormatterProvider::class.java).pluralFormatter
        when (type) {
            // Both tiers share one format resource, and String.format substitutes percentUsed into
            // it using the default locale.
            Cards.CardType.NEAR_QUOTA_BASIC, Cards.CardType.NEAR_QUOTA_PLUS -> return String.format(
                context.getString(R.string.card_near_quota_body),
                qi.percentUsed()
            )
            Cards.CardType.NEAR_QUOTA_PREMIUM -> {
                // With 0 billing days left, the text names the reset through the account label
                // instead of a day count. Otherwise N gets the count: 5 remaining days gives N =
                // "5" and the plural form chosen for 5.
                val remainingDays: Int = BillingCycleUtil.getRemainingBillingDays(account)
                return if (remainingDays == 0) {
                    res.let {
                        String.format(
                            it.getString(R.string.premium_near_quota_alert_with_reset_time),
                            BillingCycleUtil.getAccountLabel(context, account.info)
                        )
                    }
                } else {
                    formatter.format(
                        R.string.plural_premium_near_quota_alert_msg,
                        "N", Integer.toString(remainingDays)
                    )
                }
            }
            Cards.CardType.ACTIVATE_BUNDLE_DEAL -> {
                val pm: PCodeManager = PCodeManager.getInstance(context)
                // Only the first unused applicable promo is described. An empty list falls back to
                // the generic unknown string rather than null.
                val promoList: ArrayList<PCodeManager.Promo> =
                    pm.getUnusedApplicablePromos(account) as ArrayList<PCodeManager.Promo>
                if (promoList.size == 0) {
                    return res.getString(R.string.unknown)
                }
                val promo: PCodeManager.Promo = promoList.get(0)
                val count: Int = promo.premiumMonths
                val sPartnerName: String? = try {
                    // The partner name is looked up as a string resource named after the promo
                    // title, lowercased, with spaces turned into underscores; a title "Acme Phone"
                    // becomes acme_phone. getIdentifier returns 0 when no such resource exists,
                    // getString(0) then throws, and the catch falls back to the raw title.
                    val id: Int = res.getIdentifier(
                        promo.title.lowercase(Locale.getDefault()).replace(" ", "_"), "string",
                        context.packageName
                    )
                    res.getString(id)
                } catch (e: Exception) {
                    promo.title
                }
                // Points promos state the point value, and other promos state the number of
                // premium months. Both include the partner name, which orEmpty turns into an empty
                // string if it is null.
                return if (promo.hasPoints()) {
                    formatter.format(
                        R.string.plural_card_activate_deal_body_points,
                        "N", Integer.toString(promo.pointValue), "PARTNER", sPartnerName.orEmpty()
                    )
                } else {
                    formatter.format(
                        R.string.plural_card_activate_deal_body_months,
                        "N", Integer.toString(count), "PARTNER", sPartnerName.orEmpty()
                    )
                }
            }
            else -> {}
        }
        return null
    }

    /**
     * No card from this producer has highlightable body text.
     */
    override fun getHighlightableBodyText(context: Context, account: Account?, type: Cards.CardType): String? {
        return null
    }

    /**
     * The icon is the one attached to the card type itself, with no per-account variation.
     */
    override fun getIcon(context: Context, account: Account?, type: Cards.CardType): Int {
        return type.icon
    }

    /**
     * Only the promo card has a title here; every other type returns null. account is dereferenced
     * with !!, so callers must pass a non-null account for ACTIVATE_BUNDLE_DEAL.
     */
    override fun getTitle(context: Context, account: Account?, type: Cards.CardType): String? {
        when (type) {
            Cards.CardType.ACTIVATE_BUNDLE_DEAL -> {
                val res: Resources = context.resources
                val promoList: ArrayList<PCodeManager.Promo> =
                    PCodeManager.getInstance(context).getUnusedApplicablePromos(account!!) as ArrayList<PCodeManager.Promo>
                if (promoList.size == 0) {
                    return res.getString(R.string.unknown)
                }
                val promo: PCodeManager.Promo = promoList.get(0)
                // A points promo takes precedence over the plus/premium split. Otherwise isPlus
                // selects between the plus and premium titles.
                if (promo.hasPoints()) {
                    return context.getString(R.string.offer_education_title_points)
                }
                return context.getString(
                    if (promo.isPlus()) R.string.card_activate_deal_title_plus
                    else R.string.card_activate_deal_title_premium
                )
            }
            else -> return null
        }
    }

    /**
     * Recomputes whether the quota, promo, tutorial and pin-lock cards should show, writing
     * through CardManager.setShouldShow or cardManager.setState. A null account leaves everything
     * unchanged.
     */
    override fun updateStatus(
        cardManager: CardManager,
        account: Account?,
        cardType: Cards.Identifier,
        context: Context
    ) {
        if (account == null) {
            return
        }
        val quotaInfo: NetworkUtils.QuotaInfo = NetworkUtils.getQuotaInfo(account.info)
        val now: Long = System.currentTimeMillis()
        var daysToReset = 0
        if (quotaInfo.resetTime > 0) {
            // Whole days until the quota reset, truncated toward zero: a reset 36 hours away gives
            // 1, and one 20 hours ago gives 0. With no reset time (0 or less) the value stays 0,
            // so the 0..31 window checks below still pass. A reset more than a day in the past
            // goes negative and fails them.
            daysToReset = ((quotaInfo.resetTime - now) / DateTimeUtils.daysToMillis(1)).toInt()
        }
        // Only CardType keys are handled. Any other identifier leaves the card state untouched.
        if (cardType is Cards.CardType) {
            val type: Cards.CardType = cardType as Cards.CardType
            // The state is read before branching because the promo and crossgrade cases both
            // depend on it.
            val currState: Cards.State? = cardManager.getState(cardType)
            when (type) {
                Cards.CardType.ACTIVATE_BUNDLE_DEAL -> {
                    // A completed promo card is never re-enabled here. Neither is a dismissed one
                    // whose shown count equals its maxCount, which is the same test as
                    // isCompletedOrMaxCountReached.
                    if (currState === Cards.State.COMPLETE) {
                        LOGGER.debug("updateStatus/ABD - state is COMPLETE; aborting", null)
                        return
                    }
                    if ((currState === Cards.State.DISMISSED || currState === Cards.State.USER_DISMISSED) &&
                        cardManager.getShownCount(cardType) == type.maxCount
                    ) {
                        LOGGER.debug("updateStatus/ABD - other conditions not met; aborting", null)
                        return
                    }

                    // hide message for business users
                    if (account.info.isBusinessUser()) {
                        LOGGER.debug("updateStatus/ABD - business user; aborting", null)
                        return
                    }
                    val pm: PCodeManager = PCodeManager.getInstance(context)
                    // This path only ever raises the show flag to true. When no verified promo is
                    // left, or the OEM engine blocks native promos, the existing flag is left as
                    // it was.
                    val unused: Boolean = pm.hasUnusedVerifiedApplicablePromo(account)
                    if (unused) {
                        val blockCard: Boolean = OEMEngine.getInstance().isNativePromoBlocked()
                        if (blockCard) {
                            LOGGER.debug("updateStatus/ABD - block card returned true", null)
                            return
                        } else {
                            LOGGER.debug("updateStatus/ABD - setting message to enabled", null)
                            CardManager.setShouldShow(cardType, unused)
                        }
                    } else {
                        LOGGER.debug("updateStatus/ABD - boolean is false so no work to do", null)
                    }
                }
                // Basic (non-plus) accounts get the reached card at 97% used within 31 days of
                // reset. With 98% used and 10 days to reset, the card turns on. The flag is
                // written on every call, so falling below the threshold turns it off again.
                Cards.CardType.QUOTA_REACHED_BASIC -> CardManager.setShouldShow(
                    cardType,
                    !account.info.isPlus() && daysToReset in 0..31 && quotaInfo.percentUsed() >= 97
                )
                // The plus variant needs 99% used and excludes business users, within the same
                // 0..31 day window.
                Cards.CardType.QUOTA_REACHED_PLUS -> CardManager.setShouldShow(
                    cardType,
                    !account.info.isBusinessUser() && daysToReset in 0..31 && quotaInfo.percentUsed() >= 99
                )
                // A completed crossgrade tutorial is reset to NOT_SHOWN only when the account has
                // business info; otherwise its state is untouched.
                Cards.CardType.CROSSGRADE_TUTORIAL -> if (currState === Cards.State.COMPLETE) {
                    if (account.info.getBusinessInfo() != null) {
                        cardManager.setState(cardType, Cards.State.NOT_SHOWN, false)
                    }
                }
                // Pin lock state goes through the companion helper, which callers outside this
                // producer can also reach through the context-only overload.
                Cards.CardType.TUTORIAL_PIN_LOCK -> refreshPinLockCard(cardManager, type, context)
                // Both near-quota cards turn on at 75% used, within the same 0..31 day window. The
                // basic card is for non-plus accounts and the plus card for premium accounts.
                Cards.CardType.NEAR_QUOTA_BASIC -> CardManager.setShouldShow(
                    cardType, !account.info.isPlus() && daysToReset in 0..31 && quotaInfo.percentUsed() >= 75
                )
                Cards.CardType.NEAR_QUOTA_PLUS -> CardManager.setShouldShow(
                    cardType, account.info.isPremium() && daysToReset in 0..31 && quotaInfo.percentUsed() >= 75
                )
                else -> {}
            }
        }
    }

    /**
     * Gives a per-type yes or no on showing the card now. Unlike updateStatus, quota cards here
     * use the quota helper's isOverQuota and isNearQuota predicates rather than fixed percentages.
     * A null account or unlisted type gives false.
     */
    override fun wantToShow(context: Context, account: Account?, type: Cards.CardType): Boolean {
        if (account == null) {
            return false
        }
        val quotaInfo: NetworkUtils.QuotaInfo = NetworkUtils.getQuotaInfo(account.info)
        when (type) {
            Cards.CardType.CROSSGRADE_TUTORIAL -> return account.info.getBusinessInfo() != null
            Cards.CardType.QUOTA_REACHED_BASIC -> return !account.info.isPayingUser() && quotaInfo.isOverQuota(
                account.info
            )
            Cards.CardType.QUOTA_REACHED_PLUS -> return account.info.isPremium() && quotaInfo.isOverQuota(account.info)
            // Near-quota cards exclude accounts already over quota, so for the same tier a near
            // card and a reached card are never both wanted.
            Cards.CardType.NEAR_QUOTA_BASIC -> return !account.info.isPayingUser() && quotaInfo.isNearQuota(
                account.info
            ) && !quotaInfo.isOverQuota(account.info)
            Cards.CardType.NEAR_QUOTA_PLUS -> return account.info.isPremium() && quotaInfo.isNearQuota(account.info) && !quotaInfo.isOverQuota(
                account.info
            )
            // less than 250 MB left
            Cards.CardType.NEAR_QUOTA_PREMIUM -> return account.info.isPremiumActive() && (quotaInfo.limit - quotaInfo.used < 262144000L)
            // The tutorial stays wanted until a PIN exists.
            Cards.CardType.TUTORIAL_PIN_LOCK -> return !PinLockHelper.isPinSet(context)
            Cards.CardType.ACTIVATE_BUNDLE_DEAL -> {
                val pm: PCodeManager = PCodeManager.getInstance(context)
                val unused: Boolean = pm.hasUnusedVerifiedApplicablePromo(account)
                // Both conditions are read on every call, even when the promo check already fails,
                // so the debug line always logs both.
                val blockCard: Boolean = OEMEngine.getInstance().isNativePromoBlocked()

                LOGGER.debug("updateStatus/ABD - unused = $unused; blockCard = $blockCard", null)

                // hide the card if there's no unused promo, or if OEM says we should block the card
                return unused && !blockCard
            }
            Cards.CardType.UPDATE_TO_LATEST -> {
                // Requires an available update and a last showing of the app update dialog more
                // than 14 days ago. A showing 10 days ago gives false; 15 days ago gives true.
                return NetworkUtils.canShowAppUpdate(context) &&
                        System.currentTimeMillis() - CardManager.getInstance()
                            .getLastShownTime(Cards.Setting.APP_UPDATE_DIALOG) > DateTimeUtils.daysToMillis(14)
            }
            // Always wanted here. Its button count drops to zero once the widget is enabled (see
            // size in getCardActions).
            Cards.CardType.QUICK_NOTE_NOTIFICATION_CARD -> return true
            else -> return false
        }
    }

    /**
     * Builds the buttons for a card as an anonymous Card.Action: size gives the button count,
     * getLabel the text for an index, and onAction runs the handler and returns a boolean to the
     * caller. Types without buttons get null.
     */
    override fun getCardActions(activity: Activity, account: Account, type: Cards.CardType): Card.Action? {
        when (type) {
            Cards.CardType.QUOTA_REACHED_BASIC, Cards.CardType.QUOTA_REACHED_PLUS, Cards.CardType.NEAR_QUOTA_BASIC, Cards.CardType.NEAR_QUOTA_PLUS -> return object :
                Card.Action {
                override fun size(): Int {
                    return 1
                }

                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        // Near-quota types report the over-75 trigger and over-quota types the
                        // exceeded trigger. The same string goes to both analytics calls and the
                        // tier intent.
                        val triggerType: String =
                            if (type == Cards.CardType.NEAR_QUOTA_BASIC || type == Cards.CardType.NEAR_QUOTA_PLUS) "ctxt_nearquota_card_over75" else "ctxt_overquota_card_exceeded"
                        AnalyticsTracker.trackEvent(
                            AnalyticsTracker.getCategoryFor(account.info),
                            "accepted_upsell",
                            triggerType
                        )

                        AnalyticsUtil.logEvent(
                            activity,
                            "acctInfoMainPanelQuota",
                            triggerType
                        )
                        // Opens the tier screen at PREMIUM with the quota feature highlighted.
                        // Indices other than 0 do nothing, and every index returns false.
                        val intent: Intent = DisplayUtil.createTierIntent(
                            account, activity, ServiceLevel.PREMIUM, triggerType
                        )
                        TierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL")
                        activity.startActivity(intent)
                    }
                    return false
                }

                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> {
                            // For the two reached-quota types, a non-empty paywall text from
                            // PaywallConfig replaces the default upgrade label. Near-quota types
                            // always use the default.
                            if (type == Cards.CardType.QUOTA_REACHED_BASIC || type == Cards.CardType.QUOTA_REACHED_PLUS) {
                                val freecodeTriggerText: String? =
                                    PaywallConfig.getText("paywall_discount_quota")
                                if (!TextUtils.isEmpty(freecodeTriggerText)) {
                                    return freecodeTriggerText
                                }
                            }
                            return activity.getString(R.string.upgrade_account)
                        }
                    }
                    return null
                }
            }
            Cards.CardType.NEAR_QUOTA_PREMIUM -> return object : Card.Action {
                override fun size(): Int {
                    return 2
                }

                // Index 0 marks the card USER_DISMISSED and returns true. Index 1 tracks the
                // upsell and opens the premium upsell, then falls through to return false.
                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            CardManager.getInstance().setState(type, Cards.State.USER_DISMISSED, false)
                            return true
                        }
                        1 -> {
                            AnalyticsTracker.trackEvent(
                                "upgrade_premium",
                                "accepted_upsell",
                                "ctxt_nearquota_card_premium"
                            )
                            NetworkUtils.launchPremiumUpsell(activity)
                        }
                    }
                    return false
                }

                override fun getLabel(index: Int): String? {
                    when (index) {
                        // Any index other than 0 gets the learn-more label, not null.
                        0 -> return activity.getString(R.string.ok)
                        else -> return activity.getString(R.string.learn_more)
                    }
                }
            }
            Cards.CardType.PREMIUM_ABOUT_TO_EXPIRE, Cards.CardType.PREMIUM_EXPIRED -> return object : Card.Action {
                override fun size(): Int {
                    return 1
                }

                // Only index 0 launches renewal and tracks analytics, but every index marks the
                // card COMPLETE and returns true.
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val triggerType: String =
                            if (type == Cards.CardType.PREMIUM_ABOUT_TO_EXPIRE) "ctxt_premiumChurn_card_expiring" else "ctxt_premiumChurn_card_expired"
                        val intent: Intent = DisplayUtil.createTierIntent(
                            account, activity, ServiceLevel.PREMIUM, triggerType
                        )
                        activity.startActivity(intent)
                        AnalyticsTracker.trackEvent(
                            AnalyticsTracker.getUpsellCategory(),
                            "accepted_upsell",
                            triggerType
                        )
                    }
                    CardManager.getInstance().setState(type, Cards.State.COMPLETE, false)
                    return true
                }

                override fun getLabel(index: Int): String? {
                    if (index == 0) {
                        return activity.getString(R.string.renew_premium)
                    }
                    return null
                }
            }
            Cards.CardType.PLUS_ABOUT_TO_EXPIRE, Cards.CardType.PLUS_EXPIRED -> return object :
                Card.Action {
                // Unlike the other expiry cards, both buttons launch a screen. Index 0 opens the
                // tier screen at PLUS, any other index at PREMIUM, and either marks the card
                // COMPLETE.
                override fun onAction(index: Int): Boolean {
                    val triggerType: String =
                        if (type == Cards.CardType.PLUS_ABOUT_TO_EXPIRE) "ctxt_plusChurn_card_expiring" else "ctxt_plusChurn_card_expired"
                    val level: ServiceLevel = if (index == 0) ServiceLevel.PLUS else ServiceLevel.PREMIUM
                    val intent: Intent = DisplayUtil.createTierIntent(account, activity, level, triggerType)
                    activity.startActivity(intent)
                    CardManager.getInstance().setState(type, Cards.State.COMPLETE, false)
                    AnalyticsTracker.trackEvent(
                        AnalyticsTracker.getUpsellCategory(),
                        "accepted_upsell",
                        triggerType
                    )
                    return true
                }

                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.renew_plus)
                        // The second label reads explore_premium once plus has expired, and
                        // upgrade_to_premium while it is only about to expire.
                        1 -> return activity.getString(
                            if (type == Cards.CardType.PLUS_EXPIRED) R.string.explore_premium
                            else R.string.upgrade_to_premium
                        )
                    }
                    return null
                }

                override fun size(): Int {
                    return 2
                }
            }
            Cards.CardType.PRO_ABOUT_TO_EXPIRE, Cards.CardType.PRO_EXPIRED -> return object : Card.Action {
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val triggerType: String =
                            if (type == Cards.CardType.PRO_ABOUT_TO_EXPIRE) "ctxt_proChurn_card_expiring" else "ctxt_proChurn_card_expired"
                        // No service level is passed here, unlike the plus and premium expiry
                        // cards.
                        val intent: Intent = DisplayUtil.createTierIntent(account, activity, null, triggerType)
                        activity.startActivity(intent)
                        AnalyticsTracker.trackEvent(
                            AnalyticsTracker.getUpsellCategory(),
                            "accepted_upsell",
                            triggerType
                        )
                    }
                    CardManager.getInstance().setState(type, Cards.State.COMPLETE, false)
                    return true
                }

                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.renew_pro)
                    }
                    return null
                }

                override fun size(): Int {
                    return 1
                }
            }
            Cards.CardType.TUTORIAL_PIN_LOCK -> return object : Card.Action {
                override fun onAction(index: Int): Boolean {
                    // The PIN could have been set within the notepad, so don't allow a double-set
                    if (PinLockHelper.isPinSet(activity)) {
                        ToastUtils.showToast(R.string.pin_lock_already_set)
                        return true
                    }
                    // Opens PinLockActivity with the value 2 under MODE. The handler returns true
                    // whether it opens the screen or only shows the toast.
                    val ib: IntentBuilder = IntentBuilder(PinLockActivity::class.java)
                    ib.putSerializableExtra("MODE", 2)
                    ib.start(activity)
                    return true
                }

                override fun getLabel(index: Int): String? {
                    if (index == 0) {
                        return activity.getString(R.string.card_pinlock_paying_user_action)
                    }
                    return null
                }

                override fun size(): Int {
                    return 1
                }
            }
            Cards.CardType.ACTIVATE_BUNDLE_DEAL -> return object : Card.Action {
                // The label and the action each re-read the promo list, so both reflect whichever
                // promo is first at the moment of the call.
                override fun getLabel(index: Int): String? {
                    if (index == 0) {
                        val res: Resources = activity.resources
                        val promoList: ArrayList<PCodeManager.Promo> = PCodeManager.getInstance(
                            activity
                        ).getUnusedApplicablePromos(account) as ArrayList<PCodeManager.Promo>
                        if (promoList.size == 0) {
                            // this shouldn't be possible
                            return res.getString(R.string.unknown)
                        }
                        val promo: PCodeManager.Promo = promoList.get(0)
                        return if (promo.hasPoints()) {
                            activity.getString(R.string.get_points)
                        } else {
                            activity.getString(R.string.activate)
                        }
                    }
                    return null
                }

                override fun size(): Int {
                    return 1
                }

                override fun onAction(index: Int): Boolean {
                    val promoList: ArrayList<PCodeManager.Promo> =
                        PCodeManager.getInstance(activity).getUnusedApplicablePromos(account) as ArrayList<PCodeManager.Promo>
                    if (promoList.size == 0) {
                        // this shouldn't be possible
                        return true
                    } else {
                        val promo: PCodeManager.Promo = promoList.get(0)
                        PromoUtil.launchPromoIntent(activity, promo)
                        // After the first promo is launched, a list with more than one entry sets
                        // the card back to SHOWN so a later promo can be offered. With exactly one
                        // entry, no state change is made here.
                        if (promoList.size > 1) {
                            // more deals to come, so bring back the card later
                            val cardManager: CardManager = CardManager.getInstance()
                            cardManager.setState(
                                Cards.CardType.ACTIVATE_BUNDLE_DEAL,
                                Cards.State.SHOWN, false
                            )
                        }
                    }
                    return false
                }
            }
            Cards.CardType.UPDATE_TO_LATEST -> return object : Card.Action {
                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.update_later)
                        1 -> return activity.getString(R.string.update_now)
                    }
                    return null
                }

                // Index 0 marks the card USER_DISMISSED. Index 1 records the update tap against
                // the card id, opens the app store and returns false. Any other index just returns
                // true.
                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            CardManager.getInstance().setState(type, Cards.State.USER_DISMISSED, false)
                            return true
                        }
                        1 -> {
                            AnalyticsTracker.trackEventWithValue(
                                "app_communication",
                                type.id, "update", 0L
                            )
                            AppStoreUtil.openAppStore(activity)
                            return false
                        }
                    }
                    return true
                }

                override fun size(): Int {
                    return 2
                }
            }
            Cards.CardType.QUICK_NOTE_NOTIFICATION_CARD -> return object : Card.Action {
                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.notifications_widget_card_turn_on)
                    }
                    return null
                }

                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            AnalyticsTracker.trackEventWithValue(
                                "card_intro", "notification_quick_note_widget", "turned_on",
                                0L
                            )
                            // Turns on the quick-note notification after recording the tap. The
                            // handler returns true for any index.
                            NotificationUtil.setQuickNoteNotification(
                                activity,
                                true
                            )
                        }
                    }
                    return true
                }

                override fun size(): Int {
                    // No buttons are offered once the quick-note widget preference is enabled, so
                    // the turn-on action can only be reached while it is off.
                    return if (AppPrefs.quickNoteWidget.isEnabled()) 0 else 1
                }
            }
            Cards.CardType.SHARE_NOTEBOOK_INVITE, Cards.CardType.SHARE_NOTEBOOK, Cards.CardType.SHARE_BUSINESS_NOTEBOOK, Cards.CardType.PUBLISH_BUSINESS_NOTEBOOK -> return object :
                Card.Action {
                override fun getLabel(index: Int): String? {
                    // Every index gets the same got-it label, and the single button marks the card
                    // USER_DISMISSED.
                    return activity.getString(R.string.got_it)
                }

                override fun onAction(index: Int): Boolean {
                    CardManager.getInstance().setState(type, Cards.State.USER_DISMISSED, false)
                    return true
                }

                override fun size(): Int {
                    return 1
                }
            }
            Cards.CardType.SET_PASSWORD -> return object : Card.Action {
                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.set_password)
                    }
                    return null
                }

                override fun size(): Int {
                    return 1
                }

                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            // Opens UserSetupActivity without changing the card state, then
                            // returns false.
                            val intent: Intent = Intent(activity, UserSetupActivity::class.java)
                            activity.startActivity(intent)
                        }
                    }
                    return false
                }
            }
            else -> return null
        }
    }

    /**
     * Supplies no custom card for any type, and nothing here throws the declared Exception.
     */
    @Throws(Exception::class)
    override fun getCustomCard(activity: Activity, account: Account?, type: Cards.CardType): Card? {
        return null
    }

    /**
     * Reports a saw_upsell event with a per-type trigger string for churn and quota cards. The
     * quick-note card sends its own card_intro event instead and leaves triggerType null, so no
     * upsell event follows.
     */
    override fun shown(context: Context, account: Account, type: Cards.CardType) {
        var triggerType: String? = null
        when (type) {
            Cards.CardType.PRO_EXPIRED -> triggerType = "ctxt_proChurn_card_expired"
            Cards.CardType.PRO_ABOUT_TO_EXPIRE -> triggerType = "ctxt_proChurn_card_expiring"
            Cards.CardType.PREMIUM_EXPIRED -> triggerType = "ctxt_premiumChurn_card_expired"
            Cards.CardType.PREMIUM_ABOUT_TO_EXPIRE -> triggerType = "ctxt_premiumChurn_card_expiring"
            Cards.CardType.PLUS_EXPIRED -> triggerType = "ctxt_plusChurn_card_expired"
            Cards.CardType.PLUS_ABOUT_TO_EXPIRE -> triggerType = "ctxt_plusChurn_card_expiring"
            Cards.CardType.QUOTA_REACHED_BASIC, Cards.CardType.QUOTA_REACHED_PLUS -> {
                // A non-empty code from PaywallConfig replaces the default trigger for
                // reached-quota cards, and likewise for near-quota cards below. Note that the
                // button label uses PaywallConfig.getText, not getCode.
                val freecodeTriggerText: String? =
                    PaywallConfig.getCode("paywall_discount_quota")
                triggerType =
                    if (!TextUtils.isEmpty(freecodeTriggerText)) freecodeTriggerText else "ctxt_overquota_card_exceeded"
            }
            Cards.CardType.NEAR_QUOTA_PREMIUM ->                     // uses a different tracking event than the rest.
                triggerType = "ctxt_nearquota_card_premium"
            // Without a paywall code, near-quota cards fall back to the same exceeded trigger as
            // the reached-quota cards.
            Cards.CardType.NEAR_QUOTA_BASIC, Cards.CardType.NEAR_QUOTA_PLUS -> {
                val freecodeTriggerText: String? =
                    PaywallConfig.getCode("paywall_discount_quota")
                triggerType =
                    if (!TextUtils.isEmpty(freecodeTriggerText)) freecodeTriggerText else "ctxt_overquota_card_exceeded"
            }
            Cards.CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                AnalyticsTracker.trackEventWithValue(
                    "card_intro", "notification_quick_note_widget", "shown",
                    0L
                )
            }
            else -> {}
        }
        if (triggerType != null) {
            AnalyticsTracker.trackEvent(
                AnalyticsTracker.getCategoryFor(account.info),
                "saw_upsell", triggerType
            )
        }
    }

    /**
     * Mirrors shown, using dismissed_upsell events and the same type-to-trigger mapping. When skip
     * is true, nothing is reported at all.
     */
    override fun dismissed(context: Context, account: Account, type: Cards.CardType, skip: Boolean) {
        if (skip) {
            return
        }
        var triggerType: String? = null
        when (type) {
            Cards.CardType.PRO_EXPIRED -> triggerType = "ctxt_proChurn_card_expired"
            Cards.CardType.PRO_ABOUT_TO_EXPIRE -> triggerType = "ctxt_proChurn_card_expiring"
            Cards.CardType.PREMIUM_EXPIRED -> triggerType = "ctxt_premiumChurn_card_expired"
            Cards.CardType.PREMIUM_ABOUT_TO_EXPIRE -> triggerType = "ctxt_premiumChurn_card_expiring"
            Cards.CardType.PLUS_EXPIRED -> triggerType = "ctxt_plusChurn_card_expired"
            Cards.CardType.PLUS_ABOUT_TO_EXPIRE -> triggerType = "ctxt_plusChurn_card_expiring"
            Cards.CardType.QUOTA_REACHED_BASIC, Cards.CardType.QUOTA_REACHED_PLUS -> {
                val freecodeTriggerText: String? =
                    PaywallConfig.getCode("paywall_discount_quota")
                triggerType =
                    if (!TextUtils.isEmpty(freecodeTriggerText)) freecodeTriggerText else "ctxt_overquota_card_exceeded"
            }
            Cards.CardType.NEAR_QUOTA_PREMIUM -> triggerType = "ctxt_nearquota_card_premium"
            Cards.CardType.NEAR_QUOTA_BASIC, Cards.CardType.NEAR_QUOTA_PLUS -> {
                val freecodeTriggerText: String? =
                    PaywallConfig.getCode("paywall_discount_quota")
                triggerType =
                    if (!TextUtils.isEmpty(freecodeTriggerText)) freecodeTriggerText else "ctxt_overquota_card_exceeded"
            }
            Cards.CardType.QUICK_NOTE_NOTIFICATION_CARD -> AnalyticsTracker.trackEventWithValue(
                "card_intro",
                "notification_quick_note_widget", "dismissed", 0L
            )
            else -> {}
        }
        if (triggerType != null) {
            // Sent with null extras. The quick-note card is again reported only through its own
            // card_intro event.
            AnalyticsTracker.trackEventWithExtras(
                AnalyticsTracker.getCategoryFor(account.info),
                "dismissed_upsell", triggerType, null
            )
        }
    }

    companion object {
        /**
         * One logger for the class, used by the promo-card debug lines in updateStatus and
         * wantToShow.
         */
        protected val LOGGER = AppLogger.forClass(AccountMessages::class.java)

        /**
         * True when the card is COMPLETE, or dismissed by either route with a shown count exactly
         * equal to maxCount. A count above maxCount does not match.
         */
        private fun isCompletedOrMaxCountReached(cardManager: CardManager, type: Cards.CardType) : Boolean {
            val currState: Cards.State? = cardManager.getState(type)
            val completeOrMaxCountReached = currState === Cards.State.COMPLETE ||
                    ((currState === Cards.State.DISMISSED || currState === Cards.State.USER_DISMISSED) &&
                            cardManager.getShownCount(type) == type.maxCount)
            return completeOrMaxCountReached
        }

        @JvmStatic
        fun refreshPinLockCard(context: Context) {
            refreshPinLockCard(null, null, context)
        }

        @JvmStatic
        fun refreshPinLockCard(cardManager: CardManager?, type: Cards.CardType?, context: Context) {
            val mgr: CardManager = cardManager ?: CardManager.getInstance()
            val type: Cards.CardType = type ?: Cards.CardType.TUTORIAL_PIN_LOCK
            val isPinSet: Boolean = PinLockHelper.isPinSet(context)
            if (isPinSet) {
                mgr.setState(type, Cards.State.COMPLETE, false)
            } else if (!isCompletedOrMaxCountReached(mgr, type)) {
                CardManager.setShouldShow(type, !isPinSet)
            }
        }
    }
}

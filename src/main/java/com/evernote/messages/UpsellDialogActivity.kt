/*
 * Shows an upsell dialog for either document search or storage quota, picked from the EXTRA_DIALOG
 * intent extra, and offers the static eligibility checks and producers that launch it. A producer
 * or a show helper starts the flow. onCreate checks eligibility again and finishes at once if
 * neither upsell applies. Otherwise it chooses the target service level, artwork, text and
 * analytics context, and the positive button opens TierCarouselActivity. The companion flag
 * sIsShowingDialog is shared state: the show helpers set it before showing a card and refuse to
 * show another while it is set, and both dismiss paths clear it.
 */
package com.evernote.messages

import app.note.ServiceLevel
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.log.AppLogger
import com.evernote.AppPrefs
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.android.font.FontFamily
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.dialog.MaterialLargeDialogActivity
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.widget.TextStyleSpan
import com.evernote.client.AccountUtils
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.paywall.dialog.AiPackPayWallController
import paywall.PaywallConfig

class UpsellDialogActivity : MaterialLargeDialogActivity() {

    /**
     * Set once onCreate has settled on a card type and returned by getResult; it stays null when
     * the activity finishes early.
     */
    private var upsellType: Cards.CardType? = null

    /**
     * Account type as a string, used as the user identifier in every analytics event this dialog
     * sends.
     */
    protected var userId: String? = null
    /**
     * Analytics context for saw, accepted and dismissed events; a non-empty discount code from
     * PaywallConfig replaces the default context.
     */
    protected var trackingContext: String? = null

    /**
     * Used by the "not now" button: clears the shared flag and records a tracked dismissal.
     */
    protected override fun dismissDialog() {
        super.dismissDialog()
        sIsShowingDialog = false
        AnalyticsTracker.trackEvent(userId, "dismissed_upsell", trackingContext)
    }

    override fun getResult(): Cards.CardType? {
        return upsellType
    }

    /**
     * The search upsell is chosen only when the extra names SEARCH_UPSELL and canShowSearchUpsell
     * passes. Otherwise the extra must name QUOTA_UPSELL and the quota check must pass, or the
     * activity finishes.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var str: String? = null
        if (getIntent() != null) {
            str = getIntent().getStringExtra("EXTRA_DIALOG")
            androidx.appcompat.view.a_2.logDebugWithValue("onCreate with intent EXTRA_DIALOG: ", str, LOG, null)
        }
        var cardType: Cards.CardType? = null
        // Example: the extra is "SEARCH_UPSELL" but that card was dismissed, so cardType stays
        // null; the quota test below then fails because the extra is not QUOTA_UPSELL, and the
        // activity finishes.
        if (Cards.CardType.SEARCH_UPSELL.name.equals(str)) {
            getAccount().info
            if (canShowSearchUpsell()) {
                cardType = Cards.CardType.SEARCH_UPSELL
            }
        }
        if (cardType == null) {
            // A missing intent or extra leaves str null, so this test fails and the activity
            // finishes.
            if (!Cards.CardType.QUOTA_UPSELL.name.equals(str) || !canShowQuotaUpsell(getAccount().info)) {
                LOG.logWarning("Not eligible for upsell, should not show dialog, finish activity.", null)
                finish()
                return
            }
            cardType = Cards.CardType.QUOTA_UPSELL
        }
        this.upsellType = cardType
        val isSearch = this.upsellType == Cards.CardType.SEARCH_UPSELL
        val accountInfo = getAccount().info
        // The target is PREMIUM for search, for PLUS users, or when more than 25% of quota is
        // used, and PLUS otherwise. Examples: a quota upsell at 30% used gives PREMIUM; a non-PLUS
        // account at 10% gives PLUS.
        val serviceLevel = if (isSearch || accountInfo.getServiceLevel() == ServiceLevel.PLUS || NetworkUtils.getQuotaUsage(accountInfo)
                .getPercentUsed() > 25
        ) ServiceLevel.PREMIUM else ServiceLevel.PLUS
        // Reference comparison works here because enum constants are singletons.
        val colorRes = if (ServiceLevel.PREMIUM === serviceLevel) R.color.v6_green else R.color.upsell_plus_dialog_bg
        this.userId = getAccount().info.accountType.toString()
        // Premium highlight by default; only the quota branch for a PLUS target switches it.
        var highlightRes = R.string.upsell_dialog_message_hightlight_premium
        val imageRes: Int
        val titleRes: Int
        val textRes: Int
        val discountString: String?
        val discountContext: String?
        if (isSearch) {
            imageRes = R.raw.search_docs
            titleRes = R.string.search_upsell_dialog_title
            textRes = R.string.search_upsell_dialog_text
            this.trackingContext = "ctxt_docsearch_dialog_attach"
            discountString = PaywallConfig.getText("paywall_discount_doc_search")
            discountContext = PaywallConfig.getCode("paywall_discount_doc_search")
        } else {
            titleRes = R.string.quota_upsell_dialog_title
            if (serviceLevel == ServiceLevel.PREMIUM) {
                imageRes = R.raw.upsell_quota_premium
                textRes = R.string.quota_upsell_premium_dialog_text
                this.trackingContext = "ctxt_nearquota_dialog_attach_premium"
            } else {
                imageRes = R.raw.upsell_quota_plus
                this.trackingContext = "ctxt_nearquota_dialog_attach_plus"
                textRes = R.string.quota_upsell_plus_dialog_text
                highlightRes = R.string.upsell_dialog_message_hightlight_plus
            }
            discountString = PaywallConfig.getText("paywall_discount_quota")
            discountContext = PaywallConfig.getCode("paywall_discount_quota")
        }
        // A configured discount text replaces the button label, and an empty or null text falls
        // back to the "upgrade" string.
        val buttonText: String? = if (TextUtils.isEmpty(discountString)) getString(R.string.upgrade) else discountString
        // Runs after the branch defaults, so a discount code wins over both the search and the
        // quota context.
        if (!TextUtils.isEmpty(discountContext)) {
            trackingContext = discountContext
        }
        // Cover colour follows the target level: green for PREMIUM, the plus background colour
        // otherwise.
        setCoverBackground(getResources().getColor(colorRes))
        setCoverImageResource(imageRes)
        // Overrides the cover image to fixed icon dimensions and removes its vertical margins.
        val layoutParams = coverImage.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.width = getResources().getDimension(R.dimen.upsell_icon_width).toInt()
        layoutParams.height = getResources().getDimension(R.dimen.upsell_icon_height).toInt()
        layoutParams.topMargin = 0
        layoutParams.bottomMargin = 0
        coverImage.setLayoutParams(layoutParams)
        val textView = setTitleRes(titleRes)
        textView.setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(this))
        textView.setTextAppearance(this, R.style.upsell_dialog_title)
        // The message is formatted with the quota text of the target level and styled with a
        // highlight span and a bold span.
        setMessageWithLink(
            getString(
                textRes,
                AppPreferences.QuotaFormatter.format(serviceLevel)
            ), highlightRes, TextStyleSpan(this, R.style.upsell_dialog_message),
            TextStyleSpan(this, R.style.upsell_dialog_message_bold)
        )
            .setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(this))
        // Sent only after trackingContext is final, so the discount code, when present, is the
        // recorded context.
        AnalyticsTracker.trackEvent(userId, "saw_upsell", trackingContext)
        setNegativeButtonRes(R.string.card_not_now,
            View.OnClickListener { dismissDialog() })
        // Copies into vals so the click listener captures the values fixed at creation time.
        val searchUpsell = isSearch
        val targetLevel = serviceLevel
        // Records the acceptance, opens the tier carousel for the target level with the search or
        // quota feature highlighted, then dismisses the dialog.
        setPositiveButton(
            buttonText,
            View.OnClickListener {
                AnalyticsTracker.trackEvent(
                    userId,
                    "accepted_upsell",
                    trackingContext
                )
                val highlightedFeature =
                    if (searchUpsell) "SEARCH" else "QUOTA_LEVEL"
                val intent = TierCarouselActivity.createIntent(
                    account, this
                    , true, targetLevel, trackingContext
                )
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeature)
                startActivity(intent)
                // Calls the superclass directly so the overriding dismissDialog does not record a
                // "dismissed_upsell" event after an acceptance.
                super.dismissDialog()
                // Clears the shared flag without tracking; the acceptance event was already sent.
                dismissDialog(false)
            })
    }

    /**
     * Clears the shared showing flag, and records a dismissal only when track is true.
     */
    protected fun dismissDialog(track: Boolean) {
        sIsShowingDialog = false
        if (track) {
            AnalyticsTracker.trackEvent(userId, "dismissed_upsell", trackingContext)
        }
    }

    /**
     * Popup producer for the quota upsell: it wants to show when canShowQuotaUpsell passes and
     * shows by starting this activity with the QUOTA_UPSELL extra.
     */
    class QuotaUpsellDialogProducer : PopupProducer {
        override fun showDialog(
            context: Context,
            account: Account,
            action: Cards.PopupType.Action?
        ): Boolean {
            val intentBuilder = IntentBuilder(UpsellDialogActivity::class.java)
            intentBuilder.putStringExtra(
                "EXTRA_DIALOG",
                Cards.CardType.QUOTA_UPSELL.name
            )
            intentBuilder.start(context)
            // Reports success once the start is requested, whatever onCreate later decides.
            return true
        }

        override fun wantToShow(
            context: Context,
            account: Account,
            trigger: PopupProducer.Trigger
        ): Boolean {
            return canShowQuotaUpsell(account.info)
        }

        /**
         * Nothing to update for this popup.
         */
        override fun updateStatus(mc: CardManager, a: Account, t: Cards.Identifier, context: Context) {}
    }

    /**
     * Popup producer for the search upsell; eligibility comes from canShowSearchUpsell alone,
     * without the account.
     */
    class SearchUpsellDialogProducer : PopupProducer {
        override fun showDialog(
            context: Context,
            account: Account,
            action: Cards.PopupType.Action?
        ): Boolean {
            // In the China edition the AI pack container opens on the current foreground activity
            // rather than this dialog, and the given context is not used.
            if (com.evernote.util.EditionHelper.isChinaEdition()) {
                AiPackPayWallController.openAiPackContainer(Global.visibility().getCurrentActivity())
            } else {
                val intentBuilder = IntentBuilder(UpsellDialogActivity::class.java)
                intentBuilder.putStringExtra(
                    "EXTRA_DIALOG",
                    Cards.CardType.SEARCH_UPSELL.name
                )
                intentBuilder.start(context)
            }
            return true
        }

        override fun wantToShow(
            context: Context,
            account: Account,
            trigger: PopupProducer.Trigger
        ): Boolean {
            account.info
            return canShowSearchUpsell()
        }

        /**
         * Nothing to update for this popup.
         */
        override fun updateStatus(mc: CardManager, a: Account, t: Cards.Identifier, context: Context) {}
    }

    companion object {
        /**
         * Shared across all instances; set by the show helpers before a card is shown, cleared by
         * either dismissDialog.
         */
        private var sIsShowingDialog = false
        private val LOG = AppLogger.forClass(UpsellDialogActivity::class.java)
        /**
         * Gates the verbose eligibility logging in this companion.
         */
        private val DBG = !Evernote.needsMigrationCheck()

        /**
         * Synchronized accessor for Java callers; the code in this class reads and writes the
         * field directly.
         */
        @JvmStatic
        @get:Synchronized
        val isShowingDialog: Boolean
            get() = Companion.sIsShowingDialog

        @JvmStatic
        @Synchronized
        fun setShowingDialog(showing: Boolean) {
            Companion.sIsShowingDialog = showing
        }

        /**
         * Returns true only when the QUOTA_UPSELL card is not dismissed, isUpsellEligible is
         * false, and the account has at least 10 notes. Example: 9 notes gives false even with the
         * card not dismissed.
         */
        @JvmStatic
        fun canShowQuotaUpsell(accountInfo: AppAccountInfo): Boolean {
            val cardType = Cards.CardType.QUOTA_UPSELL
            val cardState = CardManager.getInstance().getState(cardType)
            val dismissedState = Cards.State.DISMISSED
            var result = true
            val dialogStateOkay = cardState != dismissedState
            val hasOver10Notes = accountInfo.getNoteCount() >= 10
            if (DBG) {
                LOG.logInfo(
                    "showQuotaUpsell - dialogStateOkay = " + dialogStateOkay + "; isUserEligibleForPromotion = " + accountInfo.isUpsellEligible() + "; hasOver10Notes = " + hasOver10Notes,
                    null
                )
            }
            if (!dialogStateOkay || accountInfo.isUpsellEligible() || !hasOver10Notes) {
                result = false
            }
            return result
        }

        /**
         * Checks run in order: account present, no upsell already showing, session gate, then
         * quota eligibility. When all pass it saves the session count, sets the flag and shows the
         * card. It returns false on every path, including after showing.
         */
        @JvmStatic
        fun showQuotaUpsellDialog(
            context: Context,
            account: Account?,
            trigger: PopupProducer.Trigger?
        ): Boolean {
            if (account == null) {
                if (Global.features().isDebugLoggingEnabled()) {
                    LOG.logInfo("showQuotaUpsellDialog - account info is null", null)
                }
                return false
            }
            val okayToShow: Boolean
            if (sIsShowingDialog) {
                if (DBG) {
                    LOG.logInfo(
                        "okayToShowUpsell - sIsShowingDialog is true; returning false",
                        null
                    )
                }
                okayToShow = false
            } else {
                // Passes the same preference key under which the session count is saved when this
                // upsell is shown.
                okayToShow = AccountUtils.isOkayToShowUpsell(account, "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL")
            }
            if (!okayToShow) {
                if (Global.features().isDebugLoggingEnabled()) {
                    LOG.logInfo(
                        "showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting",
                        null
                    )
                }
                return false
            }
            val cardManager = CardManager.getInstance()
            if (canShowQuotaUpsell(account.info)) {
                // Saves the current session count under the key passed to isOkayToShowUpsell.
                AppPreferences.saveValue(
                    "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL",
                    account.remoteHelper.sessionCount
                )
                // Set before showCard so that a nested or repeated call is refused while the card
                // is up.
                sIsShowingDialog = true
                if (DBG) {
                    LOG.logInfo("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog", null)
                }
                cardManager.showCard(
                    context,
                    account,
                    Cards.CardType.QUOTA_UPSELL,
                    trigger
                )
                return false
            }
            if (DBG) {
                LOG.logInfo(
                    "showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell",
                    null
                )
            }
            return false
        }

        /**
         * Returns true only when the SEARCH_UPSELL card is not dismissed and
         * AiPackPayWallController.shouldShowUpsell is false.
         */
        @JvmStatic
        fun canShowSearchUpsell(): Boolean {
            val cardType = Cards.CardType.SEARCH_UPSELL
            val cardState = CardManager.getInstance().getState(cardType)
            val dismissedState = Cards.State.DISMISSED
            val result = false
            val dialogStateOkay = cardState != dismissedState
            if (DBG) {
                LOG.logInfo(
                    "showSearchUpsell - dialogStateOkay = " + dialogStateOkay + "; isUserEligibleForPromotion = " + !AiPackPayWallController.shouldShowUpsell(),
                    null
                )
            }
            return if (dialogStateOkay && !AiPackPayWallController.shouldShowUpsell()) true else result
        }

        /**
         * Gates run in order: account present, search upsell allowed by preference, no upsell
         * already showing, global cooldown elapsed, then search eligibility. On success it records
         * the show and picks the paywall dialog or the card, and it returns false on every path.
         */
        @JvmStatic
        fun showSearchUpsellDialog(
            context: FragmentActivity, account: Account?,
            fm: FragmentManager?, trigger: PopupProducer.Trigger?
        ): Boolean {
            if (account == null) {
                if (Global.features().isDebugLoggingEnabled()) {
                    LOG.logInfo("showSearchUpsellDialog - account info is null", null)
                }
                return false
            }
            // This preference switch can turn the search upsell off entirely, before any other
            // check runs.
            if (!AppPrefs.SEARCH_UPSELL_ALLOWED.value()) {
                return false
            }
            if (sIsShowingDialog) {
                if (DBG) {
                    LOG.logInfo("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null)
                }
                return false
            }
            if (!AccountUtils.hasElapsedGlobalCoolDown()) {
                if (DBG) {
                    LOG.logInfo("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null)
                }
                return false
            }
            account.info
            if (canShowSearchUpsell()) {
                sIsShowingDialog = true
                if (DBG) {
                    LOG.logInfo("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null)
                }
                // Marks the search upsell as shown before either display path runs.
                AppPrefs.SEARCH_UPSELL_SHOWN.update()
                // The choice uses the account from the global account manager, not the account
                // argument; on the paywall path fm must be non-null, or !! throws.
                if (Global.accountManager().getAccount().info.usesPaywallDialog()) {
                    AiPackPayWallController.showDeepSearchDialog(
                        context,
                        fm!!,
                        null,
                        "ctxt_docsearch_dialog_attach"
                    )
                } else {
                    CardManager.getInstance().showCard(
                        context,
                        account,
                        Cards.CardType.SEARCH_UPSELL,
                        trigger
                    )
                }
                return false
            }
            if (DBG) {
                LOG.logInfo(
                    "showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell",
                    null
                )
            }
            return false
        }
    }
}

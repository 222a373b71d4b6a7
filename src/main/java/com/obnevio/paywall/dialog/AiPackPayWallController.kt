/*
 * Decides whether the current account should see an AI upsell dialog and, if so, builds and shows
 * one with PayWallDialog.PayWallBuilder. Each show method returns false without showing anything
 * when its gate passes (AI access, the context feature flag, or shouldShowUpsell). Otherwise it
 * logs, tracks "saw_upsell" and wires the dialog buttons. Those buttons route to the tier carousel
 * or the multi-tab payment screen through runIfActivityAlive and track the matching event. Every
 * check reads the live account from Global.accountManager() on each call, so nothing is cached
 * between calls.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import androidx.fragment.app.FragmentManager
import app.note.ServiceLevel
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.FeatureFlags
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.paywall.model.FeatureInfo
import payment.PaymentStrategy
import pack.PackType
import logging.Logger
import android.util.Log

/**
 * 提供AI付费拦截弹窗公共展示方案
 */
object AiPackPayWallController {

    /**
     * Runs the action only when the activity is non-null and neither finishing nor destroyed;
     * otherwise it silently does nothing.
     */
    private fun runIfActivityAlive(activity: Activity?, action: (activity: Activity) -> Unit) {
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { action(it) }
    }

    /**
     * Recomputed on every call, so an event fired from a button click uses the account state at
     * click time, not at dialog creation.
     */
    private fun accountTrackingId(): String = AnalyticsTracker.accountCategory(Global.accountManager().account.info())

    /**
     * Opens the carousel at the PRO level, with offerCode passed through as the offer for the
     * purchase flow.
     */
    private fun openTierCarousel(activity: Activity?, offerCode: String) {
        runIfActivityAlive(activity) {
            it.startActivity(
                NewTierCarouselActivity.createOpaqueIntent(
                    Global.accountManager().account,
                    activity,
                    true,
                    ServiceLevel.PRO,
                    offerCode
                )
            )
        }
    }

    /**
     * Starts the payment screen with two strategies sharing one offer code, the AI pack first and
     * super VIP second; a null or dying activity opens nothing.
     */
    fun openPaymentForOffer(activity: Activity?, offerCode: String) {
        if (activity != null) {
            runIfActivityAlive(activity) {
                MultiTabPaymentActivity.start(
                    activity,
                    PaymentStrategy.PaymentStrategyBuilder().apply {
                        setPackType(PackType.AI_PACK)
                        setOfferCode(offerCode)
                    }.build(),
                    PaymentStrategy.PaymentStrategyBuilder().apply {
                        setPackType(PackType.SUPER_VIP)
                        setOfferCode(offerCode)
                    }.build()
                )
            }
        }
    }

    /**
     * Launches the container with a fixed source label whatever the caller is.
     */
    fun openAiPackContainer(activity: Activity?) {
        if (activity != null) {
            runIfActivityAlive(activity) { AiPackPayWallContainerActivity.launch(it, "ctxt_docsearch_dialog_attach") }
        }
    }

    /**
     * The message is prefixed with the controller tag and only written when the logger accepts
     * INFO level.
     */
    private fun logInfo(message: String) {
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "【AiPackPayWallController】 $message")
        }
    }

    /**
     * 是否有AI访问权限，AI等级高于BASIC不需要付费
     */
    fun hasAiAccess() =
        Global.accountManager().account.info().hasAiPack() || Global.accountManager().account.info().aiLevel.value > ServiceLevel.BASIC.value

    /**
     * Checks the CONTEXT feature flag for the current account using the application context, so no
     * activity is needed.
     */
    fun isContextFeatureEnabled() =
        Global.features().canUseFeature(Evernote.getEvernoteApplicationContext(), FeatureFlags.Feature.CONTEXT, Global.accountManager().account)

    /**
     * 为true时不展示深度搜索付费拦截弹窗
     */
    fun shouldShowUpsell(): Boolean {
        // With AI enabled this is true when the user has AI access or deep search is not limited.
        // Without AI it depends only on the limit. For example, AI enabled, no pack, level BASIC
        // and deep search limited gives false, so the dialog is shown.
        return if (Global.accountManager().account.info().isAiEnabled()) {
            hasAiAccess() || !Global.accountManager().account.info().isDeepSearchLimited()
        } else {
            !Global.accountManager().account.info().isDeepSearchLimited()
        }
    }

    /**
     * 深度搜索付费拦截弹窗
     */
    fun showDeepSearchUpsell(activity: Activity?, manager: FragmentManager, trackerLabel: String) =
        showDeepSearchDialog(activity, manager, null, trackerLabel)

    /**
     * AI智能标签弹窗
     */
    fun showSmartTagsDialog(activity: Activity?, manager: FragmentManager): Boolean {

        // A false return tells the caller no dialog was shown, so it can go on with the feature
        // itself.
        if (hasAiAccess()) return false

        logInfo("showSmartTags")
        AnalyticsTracker.trackEvent("auto_tags", "saw_upsell", "auto_tags", null)
        // All builder calls must happen before build(); show() attaches the dialog to manager
        // under the tag "auto_tags".
        PayWallDialog.PayWallBuilder().iconRes(R.drawable.ic_ai_tag)
            .titleRes(R.string.ai_paywall_smart_tags_title)
            .subTitleRes(R.string.ai_paywall_smart_tags_sub_title)
            .titleDescRes(R.string.ai_paywall_view_all_capabilities)
            .titleDescAction {
                // Opens the AI feature list on top of the paywall through the same
                // FragmentManager.
                FeatureDialog.showForChannel(manager, FeatureInfo.FeatureChannel.AI)
                AnalyticsTracker.trackEvent("auto_tags", "show_privilege", "auto_tags", null)
            }.operateTitleRes(R.string.ai_paywall_smart_tags_operate_title)
            .operateSubTitleRes(R.string.ai_paywall_upgrade_walnut_to_unlock)
            .secondaryAction {
                openPaymentForOffer(activity, "auto_tags")
                // Unlike the summary dialog, accepting here also finishes the host activity right
                // after starting the payment screen.
                activity?.finish()
                AnalyticsTracker.trackEvent("auto_tags", "accepted_upsell_walnuts", "auto_tags", null)
            }.backAction {
                AnalyticsTracker.trackEvent("auto_tags", "dismissed_upsell", "auto_tags", null)
            }.build().show(manager, "auto_tags")
        return true
    }

    /**
     * AI结构化摘要弹窗
     */
    fun showSmartSummaryDialog(activity: Activity?, manager: FragmentManager): Boolean {

        // Same gate as smart tags: an AI pack or a level above BASIC skips the paywall.
        if (hasAiAccess()) return false

        logInfo("showSmartSummary")
        AnalyticsTracker.trackEvent("auto_summary", "saw_upsell", "summary", null)
        PayWallDialog.PayWallBuilder().iconRes(R.drawable.ic_ai_summary)
            .titleRes(R.string.ai_paywall_smart_summary_title)
            .subTitleRes(R.string.ai_paywall_smart_summary_sub_title)
            .titleDescRes(R.string.ai_paywall_view_all_capabilities)
            .titleDescAction {
                FeatureDialog.showForChannel(manager, FeatureInfo.FeatureChannel.AI)
                AnalyticsTracker.trackEvent("auto_summary", "show_privilege", "summary", null)
            }.operateTitleRes(R.string.ai_paywall_smart_summary_operate_title)
            .operateSubTitleRes(R.string.ai_paywall_upgrade_walnut_to_unlock)
            .secondaryAction {
                // The host activity stays open after the payment screen starts.
                openPaymentForOffer(activity, "summary")
                AnalyticsTracker.trackEvent("auto_summary", "accepted_upsell_walnuts", "summary", null)
            }.backAction {
                AnalyticsTracker.trackEvent("auto_summary", "dismissed_upsell", "summary", null)
            }.build().show(manager, "auto_summary")
        return true
    }

    /**
     * AI智能上下文弹窗
     */
    fun showSmartContextDialog(activity: Activity?, manager: FragmentManager, onDismiss: (() -> Unit)?, eventLabel: String): Boolean {

        // Gated by the CONTEXT feature flag rather than by AI access, so an account with an AI
        // pack can still see this dialog.
        if (this.isContextFeatureEnabled()) return false

        logInfo("showSmartContextConcernDismiss")
        // Events here use the account category as the event category and the caller's label as the
        // event label.
        AnalyticsTracker.trackEvent(accountTrackingId(), "saw_upsell", eventLabel, null)
        PayWallDialog.PayWallBuilder()
            .iconRes(R.drawable.ic_ai_summary)
            .titleRes(R.string.ai_paywall_context_title)
            .subTitleRes(R.string.ai_paywall_ai_paywall_context_title_sub_title)
            .operateTitleRes(R.string.ai_paywall_ai_paywall_context_title_operate_title)
            .operateSubTitleRes(R.string.ai_paywall_upgrade_pro_to_unlock)
            .secondaryAction {
                // The caller's eventLabel doubles as the carousel offer code.
                openTierCarousel(activity, eventLabel)
                AnalyticsTracker.trackEvent(accountTrackingId(), "accepted_upsell", eventLabel, null)
            }.extraOperateRes(R.string.ai_pay_wall_or_buy_walnut_to_unlock)
            .extraOperateAction {
                // The extra button offers the pack purchase as an alternative to upgrading to PRO,
                // reusing the same label as the offer code.
                openPaymentForOffer(activity, eventLabel)
                AnalyticsTracker.trackEvent(accountTrackingId(), "accepted_upsell_walnuts", eventLabel, null)
            }.backAction {
                AnalyticsTracker.trackEvent(accountTrackingId(), "dismissed_upsell", eventLabel, null)
            }.dismissAction(onDismiss)
            .build().show(manager, "smart_tags")

        return true
    }

    fun showDeepSearchDialog(activity: Activity?, manager: FragmentManager, onDismiss: (() -> Unit)?, eventLabel: String): Boolean {

        // A true result from shouldShowUpsell means the user may search, so no dialog is shown and
        // false is returned.
        if (shouldShowUpsell()) return false

        logInfo("showDeepSearchConcernDismiss")
        AnalyticsTracker.trackEvent(accountTrackingId(), "saw_upsell", eventLabel, null)
        PayWallDialog.PayWallBuilder()
            .iconRes(R.drawable.ic_ai_deep_search)
            .titleRes(R.string.ai_paywall_deep_search_title)
            .subTitleRes(R.string.ai_paywall_deep_search_sub_title)
            .subTitleMaxLines(2)
            .operateTitleRes(R.string.ai_paywall_deep_search_operate_title)
            .operateSubTitleRes(R.string.ai_paywall_upgrade_pro_to_unlock)
            .secondaryAction {
                // The carousel always gets the fixed "deep_search" offer code, while the payment
                // path below uses eventLabel.
                openTierCarousel(activity, "deep_search")
                AnalyticsTracker.trackEvent(accountTrackingId(), "accepted_upsell", eventLabel, null)
            }.extraOperateRes(R.string.ai_pay_wall_or_buy_walnut_to_unlock)
            .extraOperateAction {
                openPaymentForOffer(activity, eventLabel)
                AnalyticsTracker.trackEvent(accountTrackingId(), "accepted_upsell_walnuts", eventLabel, null)
            }.backAction {
                AnalyticsTracker.trackEvent(accountTrackingId(), "dismissed_upsell", eventLabel, null)
            }.dismissAction(onDismiss)
            .build().show(manager, "deep_search")

        return true
    }
}

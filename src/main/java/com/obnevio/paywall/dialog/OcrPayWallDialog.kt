/*
 * Shows a bottom-sheet paywall for the OCR feature whose title and subtitle depend on
 * DialogConfig.payWallFor, and offers three exits: upgrading, buying an offer through
 * AiPackPayWallController, or cancelling. Each exit, and the showing itself in onViewCreated,
 * records an analytics event under the "ocr" category, labelled with the config's trackingSource.
 * The config is passed to the constructor and read by the view setup and by every click handler.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.note.ServiceLevel

import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.TierCarouselActivity
import com.evernote.util.Global
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.lightnote.R

class OcrPayWallDialog(val config: DialogConfig) : BottomSheetDialogFragment() {

    companion object {

        /**
         * Launches the tier carousel from whichever activity Global reports as visible, which need
         * not be this fragment's host, and asks for the PRO level. The feature passed is
         * sourceFeature, or fallbackFeature when sourceFeature is empty. If no visible Activity is
         * found, it returns before dismissing.
         */
        private fun startUpgradeActivity(dialog: OcrPayWallDialog) {
            val visibility = Global.visibility()
            val activity = visibility.currentActivity as? Activity ?: return
            activity.startActivity(TierCarouselActivity.createIntent(Global.accountManager().account, activity, true, ServiceLevel.PRO,
                if (dialog.config.sourceFeature.isEmpty()) dialog.config.fallbackFeature else dialog.config.sourceFeature))
            dialog.dismissAllowingStateLoss()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener(BottomSheetShowListener(this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ocr_paywall, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent("show_ocr_dialog")

        //标题
        view.findViewById<TextView>(R.id.tv_pay_wall_title).setText(
            when (config.payWallFor) {
                // Only payWallFor 1 picks the insufficient title, formatted with insufficientCount
                // (a count of 3 puts 3 into the string). Every other value, including the default
                // 2, picks the reached title.
                1 -> getString(
                    R.string.ocr_dialog_basic_insufficient_title,
                    config.insufficientCount
                )
                else -> getString(R.string.ocr_dialog_basic_reached_title)
            }
        )

        //副标题
        view.findViewById<TextView>(R.id.tv_pay_wall_sub_title).setText(
            if (config.payWallFor == 1) {
                getString(R.string.ocr_dialog_basic_insufficient_message)
            } else {
                getString(R.string.ocr_dialog_basic_reached_message)
            }
        )

        //升级开通
        view.findViewById<TextView>(R.id.tv_upgrade_pro).apply {
            // An empty upgradeText keeps the text that comes from the layout.
            if (config.upgradeText.isNotEmpty()) {
                text = config.upgradeText
            }
            setOnClickListener {
                startUpgradeActivity(this@OcrPayWallDialog)
                trackEvent("click_upgrade_ocr_dialog")
                dismissAllowingStateLoss()
            }
        }

        //购买核桃
        view.findViewById<TextView>(R.id.tv_buy_walnut).setOnClickListener {
            AiPackPayWallController.openPaymentForOffer(activity, config.trackingSource)
            trackEvent("accepted_upsell_walnuts")
            dismissAllowingStateLoss()
        }

        //关闭CardView
        view.findViewById<CardView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
            trackEvent("click_cancel_ocr_dialog")
        }
    }

    /**
     * The category is "ocr", the label is the config's trackingSource and no value is sent, so all
     * events from one dialog share the same source.
     */
    fun trackEvent(action: String) {
        AnalyticsTracker.trackEvent("ocr", action, config.trackingSource, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A plain mutable holder that the caller fills before passing it to the constructor. For
     * upgradeText and sourceFeature, an empty string means not set, as the checks above show.
     */
    class DialogConfig {

        var upgradeText = ""
        var sourceFeature = ""
        var fallbackFeature = ""
        var trackingSource = ""
        //1：次数不足；其他：已达上限
        var payWallFor: Int = 2
        var insufficientCount = 0
    }

    private class BottomSheetShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {

        override fun onShow(dialogInterface: DialogInterface?) {
            // Once the sheet is shown, clears the background of its container so only the inflated
            // layout's own backgrounds are drawn. The lookup tolerates the container being absent.
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        }

    }
}

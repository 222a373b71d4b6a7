/*
 * Runs an upgrade interstitial as a loop: buttons and back press become InterstitialAction values
 * sent to the view model, and each InterstitialState it publishes comes back through render, which
 * sets the title, opens or dismisses the leave dialog, or finishes. A purchase hands off to the
 * tier carousel with the chosen SKU and closes this screen. Subclasses only swap the view model
 * class.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.note.ServiceLevel
import com.evernote.messages.InterstitialState.InterstitialStep
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.util.Global
import com.obnevio.lightnote.R

/**
 * A full-screen upgrade offer: the account's graph injects the view model factory and the offer
 * code; the view model's state decides what shows. Purchasing opens the tier screen for the
 * chosen subscription.
 */
open class InterstitialActivity : AppCompatActivity() {

    /**
     * Filled by the inject call in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    var offerCode: String = ""

    private lateinit var viewModel: FreeTrialInterstitialViewModel
    private var dialog: AlertDialog? = null

    /**
     * Resolved by ViewModelProvider in onCreate, so an override changes the whole flow; the
     * free-trial subclass returns FreeTrialInterstitialViewModel.
     */
    protected open val viewModelClass: Class<out FreeTrialInterstitialViewModel>
        get() = NoTierInterstitialViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = Global.accountManager().account
        // Injection has to come before the ViewModelProvider call below, which needs
        // viewModelFactory.
        Global.component().newAccountComponentBuilder().setAccount(account).build()
            .newBuilder().withActivity(this).build().inject(this)
        setContentView(R.layout.interstitial)
        // ViewModelProvider keeps one instance per class for this activity, so the current step
        // survives a configuration change.
        viewModel = ViewModelProvider(this, viewModelFactory).get(viewModelClass)
        findViewById<TextView>(R.id.interstitial_monthly).setOnClickListener {
            viewModel.accept(InterstitialAction.Purchase(isMonthlySubscription = true, trackCtaClick = true))
        }
        findViewById<TextView>(R.id.interstitial_yearly).setOnClickListener {
            viewModel.accept(InterstitialAction.Purchase(isMonthlySubscription = false, trackCtaClick = true))
        }
        findViewById<TextView>(R.id.interstitial_close).setOnClickListener { viewModel.accept(InterstitialAction.ShowDialog) }
        // LiveData hands a new observer its latest value, so a recreated activity renders the last
        // step again, e.g. reopens the leave dialog.
        viewModel.state.observe(this) { render(it) }
    }

    /**
     * Back never finishes directly; it asks for the leave dialog, and only that dialog's positive
     * button leads to CLOSE_INTERSTITIAL.
     */
    override fun onBackPressed() {
        viewModel.accept(InterstitialAction.ShowDialog)
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    private fun render(state: InterstitialState) {
        when (state.state) {
            InterstitialStep.SHOW_INTERSTITIAL, InterstitialStep.SHOW_INTERSTITIAL_VARIANT ->
                findViewById<TextView>(R.id.interstitial_title).setText(
                    if (state.state == InterstitialStep.SHOW_INTERSTITIAL) R.string.interstitial_title else R.string.interstitial_title_variant
                )
            InterstitialStep.PURCHASE -> {
                // The SKU from the state rides as an extra on the tier screen's intent; a null
                // subscriptionInfo puts a null extra.
                startActivity(
                    NewTierCarouselActivity.createOpaqueIntent(Global.accountManager().account, this, false, ServiceLevel.PREMIUM, offerCode)
                        .putExtra(EXTRA_SKU, state.subscriptionInfo?.sku)
                )
                finish()
            }
            InterstitialStep.CLOSE_INTERSTITIAL -> finish()
            // Each SHOW_DIALOG builds a new dialog and keeps only the latest in the field, the one
            // CLOSE_DIALOG and onDestroy dismiss.
            InterstitialStep.SHOW_DIALOG -> dialog = AlertDialog.Builder(this)
                .setMessage(R.string.interstitial_leave)
                .setPositiveButton(R.string.interstitial_leave_yes) { _, _ -> viewModel.accept(InterstitialAction.CloseInterstitial(true)) }
                .setNegativeButton(R.string.interstitial_leave_no) { _, _ -> viewModel.accept(InterstitialAction.CloseDialog) }
                .show()
            InterstitialStep.CLOSE_DIALOG -> dialog?.dismiss()
        }
    }

    companion object {
        const val EXTRA_OFFER_CODE = "OFFER_CODE_INTENT_EXTRA"
        const val EXTRA_SUBSCRIPTION = "SUBSCRIPTION_INTENT_EXTRA"
        const val EXTRA_SKU = "SKU_INTENT_EXTRA"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a context that is not an activity.
         */
        fun createIntent(context: Context, activity: Class<out InterstitialActivity>, offerCode: String, subscription: String?, sku: String?): Intent =
            Intent(context, activity)
                .putExtra(EXTRA_OFFER_CODE, offerCode)
                .putExtra(EXTRA_SUBSCRIPTION, subscription)
                .putExtra(EXTRA_SKU, sku)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

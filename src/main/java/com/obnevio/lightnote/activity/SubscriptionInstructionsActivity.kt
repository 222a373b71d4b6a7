/*
 * Shows subscription ordering instructions, where the first title and description appear only for
 * recurring purchases. For those, the description is built from a format string. The year-SKU flag
 * picks the year or month wording, and the price comes from the intent.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.lightnote.R

class SubscriptionInstructionsActivity : EvernoteFragmentActivity() {

    override fun initToolbar() {
        super.initToolbar()
        findViewById<ImageView>(R.id.toolbar_subscription_instructions_btn_close).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each extra falls back to false or an empty string. A missing recurring flag therefore
        // hides the first section, and a missing price formats as empty text.
        val isRecurring = intent?.getBooleanExtra("extra_is_recurring", false) ?: false
        val isYearSKU = intent?.getBooleanExtra("extra_is_year_sku", false) ?: false
        val price = intent?.getStringExtra("extra_price") ?: ""
        when (isRecurring) {
            true -> {
                val duration = if (isYearSKU) {
                    this.getString(R.string.yx_payment_year)
                } else {
                    this.getString(R.string.yx_payment_month)
                }
                findViewById<TextView>(R.id.ordering_instructions_desc_0).text =
                    String.format(getString(R.string.subscription_instructions_desc_0), duration, price)
                findViewById<TextView>(R.id.ordering_instructions_title_0).visibility = View.VISIBLE
                findViewById<TextView>(R.id.ordering_instructions_desc_0).visibility = View.VISIBLE
            }
            false -> {
                findViewById<TextView>(R.id.ordering_instructions_title_0).visibility = View.GONE
                findViewById<TextView>(R.id.ordering_instructions_desc_0).visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_subscription_instructions

    /**
     * Returns true, while the privilege and order history screens return false.
     */
    override fun isPinLockable() = true
}

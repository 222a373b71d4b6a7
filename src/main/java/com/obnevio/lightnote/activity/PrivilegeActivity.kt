/*
 * Privilege screen that reads the offer code from its intent and logs a show event. Tapping the
 * history link logs a click and opens the order history, forwarding the same offer code. The
 * toolbar's navigation icon finishes the activity.
 */
package com.obnevio.lightnote.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

class PrivilegeActivity : EvernoteFragmentActivity() {

    private var offerCode: String? = null

    override fun initToolbar() {
        super.initToolbar()
        findViewById<Toolbar>(R.id.toolbar_privilege_back).apply {
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read after super.onCreate, unlike in OrderHistoryActivity. A missing extra becomes an
        // empty string.
        offerCode = intent.getStringExtra("OfferCode") ?: ""

        findViewById<TextView>(R.id.goto_history).setOnClickListener {
            LightNoteTracker.track {
                category = "payment"
                action = "click_purchase_history"
                label = offerCode ?: " "
                type = "click"
            }
            // The click is tracked before the history screen starts. The extra key matches the one
            // OrderHistoryActivity reads.
            Intent(this, OrderHistoryActivity::class.java).apply {
                putExtra("OfferCode", offerCode ?: "")
                startActivity(this)
            }
        }

        // Logged on every onCreate, so a recreated activity logs the show event again.
        LightNoteTracker.track {
            category = "payment"
            action = "show_privilege"
            label = offerCode ?: " "
            type = "show"
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_privilege

    override fun isPinLockable(): Boolean = false
}

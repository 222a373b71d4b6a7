/*
 * Container activity that shows one paywall dialog, chosen by an event label passed in its intent,
 * and finishes through that dialog's callback.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.obnevio.lightnote.R
import intents.DialogHelper

class AiPackPayWallContainerActivity : FragmentActivity() {

    companion object {
        @JvmStatic
        fun launch(activity: Activity?, label: String?) {
            // Does nothing for a null, destroyed or finishing caller; otherwise the label travels
            // as the event_label extra.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }

            activity.startActivity(
                DialogHelper.createIntent(
                    activity,
                    AiPackPayWallContainerActivity::class.java,
                    arrayOf(Pair("event_label", label))
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_pack_pay_wall_container)

        val label = intent.getStringExtra("event_label")

        // Each branch passes finish as the dismissal callback together with the label. Any other
        // label, including null, shows no dialog, and nothing here closes the activity.
        when (label) {
            "perm_context_footer_settings" -> {
                AiPackPayWallController.showSmartContextDialog(
                    this,
                    supportFragmentManager,
                    { finish() },
                    label
                )
            }
            "ctxt_docsearch_dialog_attach" -> {
                AiPackPayWallController.showDeepSearchDialog(
                    this,
                    supportFragmentManager,
                    { finish() },
                    label
                )
            }
        }

    }
}

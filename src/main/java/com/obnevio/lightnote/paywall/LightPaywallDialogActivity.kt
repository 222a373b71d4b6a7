/*
 * Shows a paywall dialog whose content depends on a type string from the launch intent. onCreate
 * reads the type, wires both buttons to onClick and logs a show event. onStart then fills the
 * title, description and logo for that type, and for some types swaps a button's listener for a
 * close listener. The upgrade path picks an offer code and opens the privilege or payment screen.
 * onDestroy logs a dismissal event.
 */
package com.obnevio.lightnote.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.PrivilegeActivity
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.util.LightNoteTracker
import paywall.PaywallConfig

//商业化 - 弹窗的承载Activity
class LightPaywallDialogActivity : BetterFragmentActivity(), View.OnClickListener {
    /**
     * Set only by initExtras and null when the extra is absent. It selects the content in onStart
     * and labels every tracking event, with null sent as an empty string.
     */
    var paywallType: String? = null
        private set

    /**
     * Handles both buttons as set in onCreate. For STORAGE_PRO and quota_limited, onStart replaces
     * the upgrade view's listener, so the upgrade branch is not reached for those types.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.upgrade -> {
                LightNoteTracker.track {
                    category = "paywall"
                    action = "accepted_upsell"
                    label = paywallType ?: ""
                    type = "click"
                }
                // A configured discount code wins; when it is null or empty, the paywall type is
                // used instead. For example, an empty config value with type quota sends quota. If
                // both are null, an empty string is sent.
                var offerCode = PaywallConfig.getCode("paywall_discount_task")
                if (TextUtils.isEmpty(offerCode)) {
                    offerCode = paywallType
                }
                val evernoteSession = Global.accountManager().account
                // The two target screens read the offer code under different extra keys, and the
                // payment screen also gets an empty promo code.
                if (evernoteSession.info().isLightMember) {
                    val intent = Intent(this, PrivilegeActivity::class.java)
                    intent.putExtra("OfferCode", offerCode ?: "")
                    startActivity(intent)
                } else {
                    val intent = Intent(this, LightPaymentActivity::class.java)
                    intent.putExtra("OFFER_CODE_INTENT_EXTRA", offerCode ?: "")
                    intent.putExtra("PROMO_CODE_INTENT_EXTRA", "")
                    startActivity(intent)
                }
                // Finishing here triggers onDestroy, so the dismissal event is also logged after
                // an accepted upsell.
                finish()
            }
            else -> {
                // Covers extraOperate and any other view routed here; nothing is tracked apart
                // from onDestroy's event.
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_light_paywall)
        // Must run before onStart, which switches on paywallType.
        initExtras()
        findViewById<View>(R.id.upgrade).setOnClickListener(this)
        findViewById<View>(R.id.extraOperate).setOnClickListener(this)
        LightNoteTracker.track {
            category = "paywall"
            action = "saw_upsell"
            label = paywallType ?: ""
            type = "show"
        }
    }

    override fun onDestroy() {
        LightNoteTracker.track {
            category = "paywall"
            action = "dismissed_upsell"
            label = paywallType ?: ""
            type = "click"
        }
        super.onDestroy()
    }

    /**
     * Runs each time the activity becomes visible, and reapplying the same views and listeners is
     * harmless. A null or unknown type matches no branch, which leaves the title and description
     * empty and keeps the layout's logo and button text.
     */
    override fun onStart() {
        super.onStart()
        val logoImage = findViewById<ImageView>(R.id.logo)
        val titleText = findViewById<TextView>(R.id.title)
        val descText = findViewById<TextView>(R.id.desc)
        val upgradeText = findViewById<TextView>(R.id.upgrade)
        var title = ""
        var desc = ""
        when (paywallType) {
            "storage" -> {
                // 储存空间已满
                title = getString(R.string.light_paywall_storage_free_title)
                desc = getString(R.string.light_paywall_storage_free_desc)
                logoImage.setImageResource(R.drawable.ic_light_quota_exceed)
                upgradeText.setText(R.string.text_upgrade_now)
                findViewById<AppCompatTextView>(R.id.extraOperate).setText(R.string.maybe_later)
                findViewById<AppCompatTextView>(R.id.extraOperate)
                        .setOnClickListener(StorageCloseListener(this))
            }
            "STORAGE_PRO" -> {
                //储存空间已满
                title = getString(R.string.light_paywall_storage_pro_title)
                desc = getString(R.string.light_paywall_storage_pro_desc)
                logoImage.setImageResource(R.drawable.ic_light_quota_exceed)
                // The upgrade view becomes a close button and the secondary view is hidden, so
                // this type offers no purchase path.
                upgradeText.setText(R.string.maybe_later)
                upgradeText.setOnClickListener(ProCloseListener(this))
                val extraOperateView = findViewById<AppCompatTextView>(R.id.extraOperate)
                extraOperateView.visibility = View.GONE
            }
            "quota" -> {
                // 超过流程限制
                title = getString(R.string.light_paywall_quota_exceed_title)
                desc = getString(R.string.light_paywall_quota_exceed_desc)
                logoImage.setImageResource(R.drawable.ic_light_quota_exceed)
            }
            "quota_limited" -> {
                // 超过流量限制；1048576 字节 = 1MB
                title = getString(R.string.light_paywall_quota_limit_title)
                // Limits below QuotaUnits.unit are shown in MB and others in GB. For example, an
                // uploadLimit of 104857600 reads 100MB when that value is under the unit.
                desc = getString(R.string.light_paywall_quota_limit_desc,
                        if (account.info().uploadLimit < NetworkUtils.QuotaUnits.unit) "${account.info().uploadLimit / 1048576}MB" else "${account.info().uploadLimit / NetworkUtils.QuotaUnits.unit}GB")
                logoImage.setImageResource(R.drawable.ic_light_quota_exceed)
                upgradeText.setText(R.string.maybe_later)
                upgradeText.setOnClickListener(QuotaCloseListener(this))
                val textView = findViewById<AppCompatTextView>(R.id.extraOperate)
                textView.visibility = View.GONE
            }
            "transcription" -> {
                title = getString(R.string.light_paywall_audio_trans_title)
                desc = getString(R.string.light_paywall_audio_trans_desc)
                logoImage.setImageResource(R.drawable.ic_light_voice_trans)
            }
        }

        titleText.text = title
        descText.text = desc
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Defaults to the launch intent; a null intent leaves paywallType unchanged.
     */
    private fun initExtras(intent: Intent? = this.intent) {
        intent?.also {
            paywallType = it.getStringExtra(PAY_WALL_TYPE_EXTRA)
        }
    }

    companion object IntentFactory {
        const val PAY_WALL_TYPE_EXTRA: String = "pay_wall_type_extra"

        /**
         * The type may be null. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
         * the context is not an activity.
         */
        fun createIntent(context: Context, paywallType: String?, newTask: Boolean = false): Intent {
            val intent = Intent(context, LightPaywallDialogActivity::class.java)
            intent.putExtra(PAY_WALL_TYPE_EXTRA, paywallType)
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

}

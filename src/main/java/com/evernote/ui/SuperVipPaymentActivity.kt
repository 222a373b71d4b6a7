/*
 * Shows the premium tier screen: a tab tinted with a tier color, a list of VIP features and a
 * purchase button. The start tab index comes from extra_start_in, and the button's look comes from
 * an optional PaymentInfoModel in extra_pay_info; without that extra, the button keeps its layout
 * defaults. Clicks on the tab, the back icon and the button go to separate listener objects that
 * each receive this activity.
 */
package com.evernote.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.adapter.SuperVipFeatureItemBinder
import com.evernote.adapter.SuperVipFeatureTitleBinder
import com.evernote.adapter.SuperVipFeatureBean
import com.evernote.adapter.TitleBean
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.tiers.TierFeatures
import com.evernote.ui.new_tier.PaymentInfoModel
import com.obnevio.lightnote.R
import me.drakeet.multitype.MultiTypeAdapter
import app.util.AppUtils

class SuperVipPaymentActivity : EvernoteFragmentActivity() {
    companion object {
        const val DEFAULT_START_INDEX = 0
    }

    /**
     * A copy of the shared array of color resource ids, so changes to it do not reach
     * TierFeatures.tierColors.
     */
    private val tierColors = TierFeatures.tierColors.clone()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_vip_payment)
        AnalyticsTracker.track("payment", "show_master_detail", "android", null)
        val startIn = intent.getIntExtra("extra_start_in", DEFAULT_START_INDEX)

        // init top tab
        val tabBg = DrawableCompat.wrap(resources.getDrawable(R.drawable.ic_bg_tier_tab, null)).apply {
            // An out-of-range start index falls back to 0: with 3 colors, startIn -1 or 3 tints
            // with tierColors[0], while 2 uses tierColors[2]. The drawable is wrapped with
            // DrawableCompat so setTint also works on older API levels.
            val tabColor = ContextCompat.getColor(
                this@SuperVipPaymentActivity, tierColors[
                    if (startIn < 0 ||
                        startIn >= tierColors.size
                    ) {
                        DEFAULT_START_INDEX
                    } else {
                        startIn
                    }
                ]
            )
            setTint(tabColor)
        }

        findViewById<TextView>(R.id.tab_tier).apply {
            background = tabBg
        }
        findViewById<TextView>(R.id.tab_tier).setOnClickListener(OpenCarouselClickListener(this))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(FinishActivityClickListener(this))

        findViewById<TextView>(R.id.tv_purchase_super_vip).setOnClickListener(UpgradeTrackClickListener(this))

        // Each item class is registered with its binder, so TitleBean and SuperVipFeatureBean rows
        // from AppUtils.buildVipFeatures() are drawn by their matching binders.
        MultiTypeAdapter().apply {
            register(TitleBean::class.java, SuperVipFeatureTitleBinder())
            register(SuperVipFeatureBean::class.java, SuperVipFeatureItemBinder())
        }.also { adapter ->
            findViewById<RecyclerView>(R.id.rv_super_vip_feature).apply {
                layoutManager = LinearLayoutManager(this@SuperVipPaymentActivity)
            }
            adapter.items = AppUtils.buildVipFeatures()
            findViewById<RecyclerView>(R.id.rv_super_vip_feature).adapter = adapter
        }

        // Inside run, the flags belong to the PaymentInfoModel, while getString and findViewById
        // still resolve on the activity.
        intent.getParcelableExtra<PaymentInfoModel>("extra_pay_info")?.run {
            // Purchases made through iTunes disable the button and show a small note that names
            // the platform; the iOS text is used when both flags are set.
            if (isFromITunesIOS || isFromITunesMAC) {
                findViewById<TextView>(R.id.tv_purchase_super_vip).isEnabled = false
                findViewById<TextView>(R.id.tv_purchase_super_vip).text = getString(
                    R.string.itunes_tip,
                    getString(if (isFromITunesIOS) R.string.itunes_ios else R.string.itunes_mac))
                findViewById<TextView>(R.id.tv_purchase_super_vip).setBackgroundResource(
                    R.drawable.bg_unable_upgrade
                )
                findViewById<TextView>(R.id.tv_purchase_super_vip).setTextColor(
                    ContextCompat.getColor(this@SuperVipPaymentActivity, R.color.yxcommon_day_8affffff)
                )
                findViewById<TextView>(R.id.tv_purchase_super_vip).textSize = 11F
            } else {
                // Otherwise the button is enabled and styled as the upgrade action.
                findViewById<TextView>(R.id.tv_purchase_super_vip).isEnabled = true
                findViewById<TextView>(R.id.tv_purchase_super_vip).text = getString(R.string.upgrade_to_master)
                findViewById<TextView>(R.id.tv_purchase_super_vip).setBackgroundResource(R.drawable.bg_upgrade_super_vip)
                findViewById<TextView>(R.id.tv_purchase_super_vip).setTextColor(Color.parseColor("#F9D8A7"))
                findViewById<TextView>(R.id.tv_purchase_super_vip).textSize = 18F
            }
        }
    }

    /**
     * Tells the base activity that this screen is not pin-lockable.
     */
    override fun isPinLockable() = false
}

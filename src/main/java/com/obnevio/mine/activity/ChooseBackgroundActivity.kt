/*
 * Lets the user pick a home page background from two pages, free and VIP, and saves the pick. Each
 * page is a MaterialFragment told the current background's URL. A pick reaches the activity as a
 * bus event, which only records it; the confirm button then posts the recorded pick to the
 * discovery service. The activity is registered on the bus from onCreate until onDestroy, so picks
 * are received only in that span.
 */
package com.obnevio.mine.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.viewpager.widget.ViewPager
import bus.RxBus
import com.evernote.ui.EvernoteFragmentActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.obnevio.lightnote.R
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.mine.adapter.ChooseBackgroundPagerAdapter
import com.obnevio.mine.fragment.MaterialFragment
import com.obnevio.rxbus.RxBusSubscribe
import app.network.timeout.ErrorLogger

/**
 * Picks the background of the user's home page from the free and the VIP backgrounds, one page
 * each, and saves the pick with the discovery service.
 */
class ChooseBackgroundActivity : EvernoteFragmentActivity() {

    /**
     * This is the last pick from the bus. It stays null until one arrives, and until then confirm
     * does nothing.
     */
    private var selected: MaterialVip<ProfileBackground>? = null

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_background)
        RxBus.getDefault().register(this)
        val current = intent.getStringExtra(EXTRA_BACKGROUND_URL)
        val pager = findViewById<ViewPager>(R.id.vp_tab)
        pager.adapter = ChooseBackgroundPagerAdapter(supportFragmentManager, mutableListOf(
                MaterialFragment.newInstance("extra_free", current), MaterialFragment.newInstance("extra_vip", current)))
        val tabs = findViewById<TabLayout>(R.id.choose_background_tabs)
        // One custom tab is made per page, in the same order as the adapter's fragments: free
        // first, then VIP.
        for (title in intArrayOf(R.string.choose_background_free, R.string.choose_background_vip)) {
            val tabView = layoutInflater.inflate(R.layout.choose_background_tab, tabs, false)
            tabView.findViewById<TextView>(R.id.choose_background_tab_title).setText(title)
            tabs.addTab(tabs.newTab().setCustomView(tabView))
        }
        tabs.addOnTabSelectedListener(ChooseBackgroundTabListener(this))
        // The listener is added after the tabs exist, so the first tab's indicator is shown here
        // directly rather than by the listener.
        tabs.getTabAt(0)?.customView?.findViewById<View>(R.id.indicator)?.visibility = View.VISIBLE
        findViewById<View>(R.id.choose_background_confirm).setOnClickListener { save() }
    }

    @RxBusSubscribe
    @Keep
    fun onBackgroundPicked(vip: MaterialVip<ProfileBackground>) {
        selected = vip
    }

    private fun save() {
        val background = selected?.entity ?: return
        val request = ErrorLogger.getInstance().newPostRequest()
        request.addHeader("auth", account.info().authToken)
        request.setUrl(account.info().serviceUrl + "/third/discovery/client/restful/public/blog-user/background")
        // The body goes out as raw JSON text of the form {"background": …}, built on the next line
        // from the picked entity.
        request.setRawBody(true)
        request.setStringBody(JsonObject().apply { addProperty("background", background.background) }.toString())
        request.enqueue(BackgroundUpdateCallback(this))
    }

    override fun onDestroy() {
        // Unregistering here stops the bus from delivering picks to a destroyed activity.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BACKGROUND_URL = "EXTRA_BACKGROUND_URL"
    }
}

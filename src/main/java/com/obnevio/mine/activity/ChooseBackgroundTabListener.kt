/*
 * Keeps the tab indicators and the activity's ViewPager in step. Selecting a tab shows the
 * indicator view inside its custom view and moves the pager to that tab's position. Unselecting a
 * tab hides its indicator again.
 */
package com.obnevio.mine.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnevio.lightnote.R

class ChooseBackgroundTabListener(private val activity: ChooseBackgroundActivity) : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Do nothing
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.run {
            findViewById<View>(R.id.indicator)?.visibility = View.GONE
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.run {
            findViewById<View>(R.id.indicator)?.visibility = View.VISIBLE
        }
        // A null tab falls back to page 0.
        activity.findViewById<ViewPager>(R.id.vp_tab).setCurrentItem(tab?.position ?: 0)
    }
}

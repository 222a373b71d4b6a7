// Stand-in for the support library's ViewPager (android.support.v4.view), which the served
// PagerSlidingTabStrip takes: the AndroidX ViewPager under the support names it calls.
package android.support.v4.view

import android.content.Context
import android.util.AttributeSet

open class ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.viewpager.widget.ViewPager(context, attrs) {

    interface OnPageChangeListener : androidx.viewpager.widget.ViewPager.OnPageChangeListener

    /** Adds the listener; the tab strip sets only one. */
    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        addOnPageChangeListener(listener)
    }

    /** The AndroidX adapter as the support type, for the tab strip's calls; hidden from Java sources. */
    @JvmSynthetic
    @JvmName("getAdapter")
    fun supportAdapter(): PagerAdapter? {
        val adapter = adapter ?: return null
        return object : PagerAdapter() {
            override fun getCount() = adapter.count

            override fun getPageTitle(position: Int) = adapter.getPageTitle(position)
        }
    }
}

/*
 * Setting models rebuilds one equally weighted image view per tab, records each tab's index and
 * marks the selected child. Setting modelIndex, in code or by tapping an enabled tab, updates the
 * marks and then tells the listener. The same index again counts as a reselection; otherwise the
 * old tab hears unselected before the new one hears selected.
 */
package com.obnevio.lightnote.widget.navigationbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The editor's row of tabs (write, scan, record): one icon each, one of them selected. Tapping an
 * enabled tab selects it and tells the listener.
 */
class NavigationTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: NavigationTab?, index: Int)

        fun onTabReselected(tab: NavigationTab?, i: Int) {}

        fun onTabUnselected(model: NavigationTab?, index: Int) {}
    }

    /** A tab: its icon, the colour of its title, and the id it answers to. */
    class NavigationTab(builder: Builder) {
        val icon: Drawable? = builder.icon
        val color: Int = builder.color
        val id: Int = builder.titleRes
        var position = -1
            internal set
        /**
         * Checked at each tap, so disabling a tab after models is set still blocks its taps; the
         * view's own enabled state is copied only when models is assigned.
         */
        var isEnabled = true
            private set

        fun setEnabledState(enabled: Boolean) {
            isEnabled = enabled
        }

        class Builder(internal var icon: Drawable?, internal val color: Int) {
            internal var titleRes = 0

            fun setTitleRes(titleRes: Int) = apply { this.titleRes = titleRes }

            fun setIcon(icon: Drawable?) = apply { this.icon = icon }
        }
    }

    private var listener: OnTabSelectedListener? = null

    var models: List<NavigationTab> = emptyList()
        set(value) {
            field = value
            removeAllViews()
            value.forEachIndexed { index, tab ->
                tab.position = index
                addView(ImageView(context).apply {
                    setImageDrawable(tab.icon)
                    isEnabled = tab.isEnabled
                    setOnClickListener { if (tab.isEnabled) modelIndex = index }
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            // The current modelIndex stays marked on the new children, but no listener is told.
            refreshSelection()
        }

    /** The selected tab's index, -1 for none; selecting a tab tells the listener. */
    var modelIndex = -1
        set(value) {
            val old = field
            field = value
            refreshSelection()
            // An index outside the list, such as the initial -1, gives the listener a null tab.
            val tab = models.getOrNull(value)
            // Setting the same index again in code also counts as a reselection, not only a
            // repeated tap.
            if (old == value) {
                listener?.onTabReselected(tab, value)
            } else {
                models.getOrNull(old)?.let { listener?.onTabUnselected(it, old) }
                listener?.onTabSelected(tab, value)
            }
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setOnTabBarSelectedIndexListener(listener: OnTabSelectedListener?) {
        this.listener = listener
    }

    private fun refreshSelection() {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == modelIndex
        }
    }
}

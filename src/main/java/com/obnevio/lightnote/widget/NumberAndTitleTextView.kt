/*
 * Builds a count above a title in code. The title is read once from android:text at inflation, and
 * the count shows 0 until setCount replaces it.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A statistic: its count over its title (android:text in the layout).
 */
class NumberAndTitleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val countView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val titleView = TextView(context)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        countView.text = "0"
        addView(countView)
        addView(titleView)
    }

    /**
     * The count arrives already formatted, so the caller decides how it is written.
     */
    fun setCount(count: String) {
        countView.text = count
    }
}

package com.obnevio.lightnote.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A menu entry: an icon and its title in a row (android:src and android:text in the layout).
 */
class IconTitleClickLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    val title = TextView(context)
    private val countView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
        iconView.setImageDrawable(a.getDrawable(0))
        title.text = a.getText(1)
        a.recycle()
        addView(iconView)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(countView)
    }

    /** Shows how many items the entry leads to. */
    fun setCount(count: Int) {
        countView.text = count.toString()
    }

    /** Marks an entry that holds several items: its count is shown in bold. */
    fun setComplex() {
        countView.setTypeface(countView.typeface, Typeface.BOLD)
    }

    fun getIconView(): ImageView = iconView
}

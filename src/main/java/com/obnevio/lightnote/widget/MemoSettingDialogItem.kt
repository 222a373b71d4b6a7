/*
 * Row view for a memo settings dialog, inflated from its own layout. A tap on the row container
 * calls itemClickListener with the row's index, so the caller must set both index and
 * itemClickListener. setImage and setText set the icon and label from resource ids. setChecked
 * switches the radio image and shows the outer icon only while the row is checked.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.lightnote.R

class MemoSettingDialogItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * setting被点击后的回调
     */
    var itemClickListener: ((Int) -> Unit)? = null

    /**
     * item标志
     */
    var index: Int = 0

    init {
        inflate(context, R.layout.layout_memo_setting_dialog_item, this)
        // index is read when the tap happens, not when the listener is set, so index can be
        // assigned after inflation. When no listener is set, a tap does nothing.
        findViewById<ConstraintLayout>(R.id.cl_setting_dialog_item).setOnClickListener {
            itemClickListener?.invoke(index)
        }
    }

    fun setImage(resId: Int) {
        findViewById<ImageView>(R.id.iv_memo_setting_dialog_item_icon).setImageResource(resId)
    }

    fun setText(resId: Int) {
        findViewById<TextView>(R.id.tv_memo_setting_dialog_item).setText(resId)
    }

    /**
     * Each call looks up the views again and sets both the radio image and the outer icon's
     * visibility, so calling it repeatedly with the same value gives the same result.
     */
    fun setChecked(select: Boolean) {
        if (select) {
            findViewById<ImageView>(R.id.iv_memo_setting_dialog_item_outer_icon).visibility = VISIBLE
            findViewById<ImageView>(R.id.rb_memo_setting_dialog_item).setImageResource(R.drawable.icon_settings_checked)
        } else {
            findViewById<ImageView>(R.id.rb_memo_setting_dialog_item).setImageResource(R.drawable.icon_settings_unchecked)
            findViewById<ImageView>(R.id.iv_memo_setting_dialog_item_outer_icon).visibility = GONE
        }
    }

}

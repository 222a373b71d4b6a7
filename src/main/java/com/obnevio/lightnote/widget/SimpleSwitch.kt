package com.obnevio.lightnote.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch that tells its change listener of each change, unless told not to while the
 * code sets it.
 */
class SimpleSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    private var changeListener: ((Boolean) -> Unit)? = null
    private var needNotifyListener = true

    init {
        setOnCheckedChangeListener { _, isOn ->
            if (needNotifyListener) changeListener?.invoke(isOn)
        }
    }

    fun setChangeListener(listener: ((Boolean) -> Unit)?) {
        changeListener = listener
    }

    fun setNeedNotifyListener(notify: Boolean) {
        needNotifyListener = notify
    }

    fun setOn(on: Boolean) {
        isChecked = on
    }

    fun isOn(): Boolean = isChecked
}

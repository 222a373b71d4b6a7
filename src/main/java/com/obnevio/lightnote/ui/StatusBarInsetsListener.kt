/*
 * Moves the view below the status bar by setting its top margin to the status bar inset, so a 24
 * px inset gives topMargin 24.
 */
package com.obnevio.lightnote.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

object StatusBarInsetsListener : OnApplyWindowInsetsListener {


    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        // Throws ClassCastException if the view's layout params are not margin params.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = statusBars.top
        v.layoutParams = params
        // The insets are returned unconsumed, so children still receive them.
        return insets
    }

}

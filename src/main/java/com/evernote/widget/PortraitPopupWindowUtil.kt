/*
 * Inflates the popup layout, adds one coloured text row per user, shows it below the anchor and
 * returns it so the caller can dismiss it.
 */
package com.evernote.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.obnevio.lightnote.R

/** The popup under a note's portraits that lists everyone taking part, online first. */
object PortraitPopupWindowUtil {

    @JvmStatic
    fun showPopupWindow(context: Context, anchor: View, users: List<UserInfo>): PopupWindow {
        val content = LayoutInflater.from(context).inflate(R.layout.portrait_popup_window, null) as LinearLayout
        // Stable sort on a boolean key: online users come first, each group in the given order.
        users.sortedByDescending { it.status == AwarenessStatus.ON_LINE.ordinal }.forEach { user ->
            val row = LayoutInflater.from(context).inflate(R.layout.portrait_popup_row, content, false) as TextView
            row.text = user.userID ?: context.getString(R.string.rte_visitor)
            // The colour string must parse, e.g. "#FF8800"; Color.parseColor throws on anything
            // else.
            row.setTextColor(Color.parseColor(user.color))
            // Offline users are shown at half opacity.
            row.alpha = if (user.status == AwarenessStatus.ON_LINE.ordinal) 1f else 0.5f
            content.addView(row)
        }
        // Focusable, so it takes input focus while open.
        val popup = PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        popup.showAsDropDown(anchor)
        return popup
    }
}

package com.evernote.ui.widget

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import bus.RxBus
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.lightnote.R
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import engine.EngineFlags

/**
 * Picks what new recipients of a note may do: view or edit. The pick, the current one marked, is
 * posted on the bus as a FetchSharedEditPrivilege.
 */
class EditPrivilegePopup(activity: Activity, current: Int) : PopupWindow(
    LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    init {
        val list = contentView as LinearLayout
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(activity.resources.getColor(R.color.white))
        for ((label, value) in listOf(R.string.can_view to 1, R.string.can_edit to 2)) {
            val privilege = EngineFlags.toPrivilege(value)
            val row = TextView(activity)
            val padding = NetworkUtils.dpToPx(12f)
            row.setPadding(padding * 2, padding, padding * 2, padding)
            row.setText(label)
            row.setTypeface(null, if (privilege == current) Typeface.BOLD else Typeface.NORMAL)
            row.setOnClickListener {
                RxBus.getDefault().post(FetchSharedEditPrivilege(privilege))
                dismiss()
            }
            list.addView(row)
        }
        setBackgroundDrawable(ColorDrawable(0))
    }
}

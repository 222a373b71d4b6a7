package com.evernote.ui.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import bus.RxBus
import com.evernote.sharing.profile.EditPrivilegeAdapter
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import engine.EngineFlags

/**
 * Picks what new recipients of a note may do: edit and invite others, edit, or view (rows 0 to 2,
 * the current one marked). The pick is posted on the bus as a FetchSharedEditPrivilege.
 */
class EditPrivilegePopup(activity: Activity, current: Int) : PopupWindow(
    ListView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    init {
        val list = contentView as ListView
        list.adapter = EditPrivilegeAdapter(activity, current)
        list.setOnItemClickListener { _, _, position, _ ->
            RxBus.getDefault().post(FetchSharedEditPrivilege(EngineFlags.toPrivilege(3 - position)))
            dismiss()
        }
        setBackgroundDrawable(ColorDrawable(0))
    }
}

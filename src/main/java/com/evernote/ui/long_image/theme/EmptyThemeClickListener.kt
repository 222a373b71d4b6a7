/*
 * Marks an empty theme selected on click and hands it to the binder's listener; clicks on a
 * selected theme are ignored.
 */
package com.evernote.ui.long_image.theme

import android.view.View

internal class EmptyThemeClickListener(
    private val binder: EmptyThemeItemBinder,
    private val theme: VipThemeData
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (theme.isSelected) {
            return
        }
        theme.isSelected = true
        binder.clickListener.invoke(theme)
    }
}

/*
 * Handles the action button of a MemoSettingSelectDialog by passing the click to the dialog's
 * confirmSelection.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class MemoSettingActionListener(
    private val dialog: MemoSettingSelectDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.confirmSelection()
    }

}

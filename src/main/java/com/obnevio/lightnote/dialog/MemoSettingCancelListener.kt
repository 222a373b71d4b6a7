/*
 * Handles the cancel button of a MemoSettingSelectDialog by dismissing it, so no selection is
 * confirmed.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class MemoSettingCancelListener(
    private val dialog: MemoSettingSelectDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}

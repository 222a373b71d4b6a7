/*
 * Click listener that closes the ShareFailDialog it was given.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class ShareFailDismissListener(private val dialog: ShareFailDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

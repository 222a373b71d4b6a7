/*
 * Shows a centred notice that sharing failed, with a single button that is wired to a
 * ShareFailDismissListener.
 */
package com.obnevio.lightnote.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnevio.lightnote.R

class ShareFailDialog(context: Context) : AlertDialog(context, R.style.NotePreview) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping outside the dialog closes it as well.
        setCanceledOnTouchOutside(true)
        window?.run {
            setGravity(Gravity.CENTER)
            attributes = attributes.also {
                // The window is 80% of the screen width and wraps its content in height, the same
                // sizing as MessageDialog.
                it.width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        setContentView(R.layout.dialog_memo_share_fail)
        // The listener is attached in onCreate, after setContentView, because findViewById cannot
        // find the button before the layout is inflated.
        findViewById<TextView>(R.id.tv_confirm_share_fail)!!.setOnClickListener(ShareFailDismissListener(this))
    }
}

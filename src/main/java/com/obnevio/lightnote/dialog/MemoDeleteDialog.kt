/*
 * Centered delete-confirmation popup. onCreate sizes the window to 80% of the screen width with
 * wrapped height, inflates dialog_delete_memo, and puts the message in the tips view. It then
 * attaches cancel and confirm listener objects that each receive this dialog. The onConfirm
 * callback is required at construction and kept public, but this class does not call it.
 */
package com.obnevio.lightnote.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.app.AlertDialog
import com.obnevio.lightnote.R

class MemoDeleteDialog(
    context: Context,
    private val message: String,
    val onConfirm: () -> Unit
) : AlertDialog(context, R.style.NotePreview) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            window.setGravity(Gravity.CENTER)
            layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        setContentView(R.layout.dialog_delete_memo)
        // The message is non-null by type, so the tips view always gets real text.
        findViewById<TextView>(R.id.tv_dialog_content_tips).text = message

        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(MemoDeleteCancelListener(this))

        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(MemoDeleteConfirmListener(this))
    }
}

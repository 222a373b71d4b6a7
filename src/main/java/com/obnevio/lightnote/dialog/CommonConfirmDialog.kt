/*
 * Shows a centered confirmation popup whose text comes from either a plain or a styled message,
 * with one or two buttons depending on showCancelButton. onCreate sizes the window first, then
 * inflates dialog_common_confirm, fills the content view, and relabels or hides the buttons.
 * Button clicks go to listener objects that receive this dialog.
 */
package com.obnevio.lightnote.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.app.AlertDialog
import com.obnevio.lightnote.R

class CommonConfirmDialog(
        context: Context,
        private val message: String? = null,
        private val spannedMessage: SpannableStringBuilder? = null,
        private val showCancelButton: Boolean = false,
        val onConfirm: (() -> Unit)? = null
) : AlertDialog(context, R.style.NotePreview) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            window.setGravity(Gravity.CENTER)
            // The dialog is 80% of the screen width, so a 1080 px wide screen gives 864 px, and
            // its height follows the content.
            layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Writing the edited attributes back is what makes the window apply the new size and
            // gravity.
            window.attributes = layoutParams
        }
        setContentView(R.layout.dialog_common_confirm)
        // The styled message wins when both are given. If both are null, the content view gets
        // null text.
        if (spannedMessage == null) {
            findViewById<TextView>(R.id.tv_dialog_confirm_content).text = message
        } else {
            findViewById<TextView>(R.id.tv_dialog_confirm_content).text = spannedMessage
        }

        // In two-button mode, tv_dialog_confirm shows the cancel label, while tv_dialog_cancel
        // gets the other label and its own click listener.
        if (showCancelButton) {
            findViewById<TextView>(R.id.tv_dialog_confirm).setText(R.string.cancel)
            findViewById<TextView>(R.id.tv_dialog_cancel).setText(R.string.light_note_review_remind_setting)
            findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(CommonConfirmClickListener(this))
        } else {
            // In single-button mode, both divider lines are hidden along with the second button,
            // so only one button remains.
            findViewById<TextView>(R.id.tv_dialog_confirm).setText(R.string.wechat_review_remind_bind_dialog_confirm)
            findViewById<View>(R.id.view_line_hor).visibility = View.GONE
            findViewById<View>(R.id.view_line_ver).visibility = View.GONE
            findViewById<View>(R.id.tv_dialog_cancel).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(CommonConfirmDismissListener(this))
    }
}

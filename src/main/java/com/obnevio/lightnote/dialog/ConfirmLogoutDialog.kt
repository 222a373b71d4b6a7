/*
 * Centered two-button popup built on the AndroidX AlertDialog. onCreate sizes the window to 80% of
 * the screen width with wrapped height, inflates dialog_memo_confirm_logout, and hands each button
 * to a listener object that receives this dialog.
 */
package com.obnevio.lightnote.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnevio.lightnote.R

class ConfirmLogoutDialog(
    context: Context
) : AlertDialog(context, R.style.NotePreview) {

    /**
     * Assigned by the caller; this class only stores it and never invokes it itself.
     */
    var onConfirm: (() -> Unit)? = null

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
        setContentView(R.layout.dialog_memo_confirm_logout)
        // The AndroidX findViewById result is nullable, so a layout missing either id fails here
        // with a NullPointerException.
        findViewById<TextView>(R.id.tv_cancel_logout)!!.setOnClickListener(
            LogoutCancelListener(this)
        )
        findViewById<TextView>(R.id.tv_confirm_logout)!!.setOnClickListener(
            LogoutConfirmListener(this)
        )
    }
}

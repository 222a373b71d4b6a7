/*
 * Builds and shows the app's shared centred message dialog, with a title, optional body text and
 * an optional label for the confirm button. The factory builds the dialog, attaches the callbacks
 * and shows it, and onCreate then inflates the layout and fills in the views. Showing the dialog
 * is what triggers onCreate, so the window settings and view wiring happen there and not in the
 * factory.
 */
package com.obnevio.lightnote.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.obnevio.lightnote.R

class MessageDialogs {

    companion object MessageDialogFactory {

        /**
         * 显示消息确认弹窗，应用共用消息弹窗，可根据传参，动态样式
         */
        fun show(
            context: Context?,
            @StringRes title: Int,
            @StringRes content: Int? = null,
            @StringRes confirmText: Int? = null,
            onConfirm: (() -> Unit)? = null,
            onDismiss: DialogInterface.OnDismissListener? = null
        ) {
            // A null context returns quietly, so nothing is shown and neither callback is ever
            // called.
            if (context == null) return
            // The factory always passes null for contentText, so dialogs it shows take their body
            // only from the content resource.
            MessageDialog(context, title, content, confirmText, null).apply {
                this.onConfirm = onConfirm
                onDismiss?.let {
                    setOnDismissListener(onDismiss)
                }
            }.show()
        }
    }

    /**
     * The constructor is internal, so code outside this module has to go through
     * MessageDialogFactory.show.
     */
    class MessageDialog internal constructor(
        context: Context,
        @StringRes private val title: Int,
        @StringRes private val content: Int?,
        @StringRes private val confirmText: Int?,
        private val contentText: String?
    ) : AlertDialog(context, R.style.NotePreview) {

        /**
         * Read by MessageDialogConfirmListener when the confirm button is clicked; it stays null
         * when no callback was given.
         */
        var onConfirm: (() -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Tapping outside the dialog closes it without calling onConfirm.
            setCanceledOnTouchOutside(true)
            window?.run {
                setGravity(Gravity.CENTER)
                attributes = attributes.apply {
                    // The width is 80% of the screen width, so a 1080 px wide screen gives 864 px.
                    width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            setContentView(R.layout.dialog_memo_msg)
            findViewById<TextView>(R.id.tv_msg)!!.setText(title)
            // A body resource takes precedence over contentText, and with neither set the body
            // view is hidden so it takes no space.
            when {
                content != null -> {
                    val tvContent = findViewById<TextView>(R.id.tv_content)!!
                    tvContent.setText(content)
                    tvContent.visibility = View.VISIBLE
                }
                contentText != null -> {
                    val tvContent = findViewById<TextView>(R.id.tv_content)!!
                    tvContent.text = contentText
                    tvContent.visibility = View.VISIBLE
                }
                else -> {
                    findViewById<TextView>(R.id.tv_content)!!.visibility = View.GONE
                }
            }

            // Without a confirmText the confirm button keeps the label defined in the layout.
            confirmText?.let {
                findViewById<TextView>(R.id.tv_confirm)!!.setText(confirmText)
            }
            // The listener is attached whether or not confirmText was given, so the confirm button
            // always runs onConfirm and closes the dialog.
            findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener(
                MessageDialogConfirmListener(this)
            )
        }

    }
}

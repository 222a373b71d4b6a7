package com.evernote.android.ce.event

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * Shows an action notification as a snackbar over view; onAnswer is told once, true when the
 * action was tapped and false when the snackbar went away otherwise.
 */
class SnackbarActionNotificationFactory(private val view: View) {

    fun show(request: ActionNotificationRequest, onAnswer: (Boolean) -> Unit) {
        val snackbar = Snackbar.make(view, request.message, Snackbar.LENGTH_LONG)
        if (request.action != null) {
            snackbar.setAction(request.action) { }
        }
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(bar: Snackbar, event: Int) {
                onAnswer(event == DISMISS_EVENT_ACTION)
            }
        })
        snackbar.show()
    }
}

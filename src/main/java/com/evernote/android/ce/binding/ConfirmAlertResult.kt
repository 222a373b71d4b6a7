package com.evernote.android.ce.binding

/** The user's answer to the editor page's confirm alert. */
enum class ConfirmAlertResult {
    CONFIRM,
    CANCEL
}

package com.evernote.android.ce.event

/**
 * The editor page asks the app to show message with an action button labelled action, and to
 * answer whether the user took it.
 */
data class ActionNotificationRequest(
    val id: String,
    val message: String,
    val action: String?
) : CeEvent()

/** The answer to the request id: whether the user tapped the action. */
data class ActionNotificationResponse(
    val id: String,
    val actionTaken: Boolean
) : CeEvent()

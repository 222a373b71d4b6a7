package com.evernote.android.ce.event

/**
 * An event of the common editor's JavaScript bridge: one the editor page sends to the app, or one
 * the app answers it with.
 */
abstract class CeEvent

/**
 * The name an event class goes under in the bridge's messages: its simple name, less an "Event"
 * or "CeEvent" ending, with a lower-case first letter, e.g. "contentChanged".
 */
fun messageId(eventClass: Class<out CeEvent>): String =
    eventClass.simpleName.removeSuffix("Event").removeSuffix("Ce").replaceFirstChar { it.lowercase() }

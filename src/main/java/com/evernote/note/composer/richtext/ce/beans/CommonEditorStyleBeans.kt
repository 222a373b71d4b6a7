package com.evernote.note.composer.richtext.ce.beans

/*
 * The editor page's style report in three sections, read by Gson from its "state", "value" and
 * "enabled" objects: which styles are on at the selection, their values, and which may be used.
 * No listener reads a field yet, so the sections keep none.
 */

class CommonEditorStyleState

class CommonEditorStyleValue

class CommonEditorStyleEnabledState

package com.evernote.ui.note.bean

import androidx.annotation.Keep

/** The server's page of a note's versions, newest first. */
@Keep
data class NoteVersionResponse(val data: List<NoteVersion>? = null)

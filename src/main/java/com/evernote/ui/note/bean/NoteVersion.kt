package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo

/** One saved version of a note: when it was saved and by whom (user id to their edit count). */
@Keep
data class NoteVersion(
    var versionId: Long = 0,
    var updated: Long = 0,
    var uids: Map<String, Int> = emptyMap(),
    var userInfos: MutableList<UserInfo> = mutableListOf()
)

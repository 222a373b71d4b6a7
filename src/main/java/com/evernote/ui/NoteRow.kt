package com.evernote.ui

/** A note's size fields, as the account dump logs them. */
internal class NoteRow(val task: DumpAccountThread) {
    var guid: String? = null
    var title: String? = null
    var size = 0L
    var sizeDelta = 0L
    var dirty = false
}

/** A notebook's size, as the account dump logs it. */
internal class NotebookRow(val task: DumpAccountThread) {
    var guid: String? = null
    var name: String? = null
    var size = 0L
}

package com.evernote.android.ce.binding

/**
 * The apps the editor page can run; id is the name the page knows each by.
 */
enum class CeApp(val id: String) {
    CE("ce"),
    PESO("peso"),
    TEMPLATE_MANAGER("templatemanager")
}

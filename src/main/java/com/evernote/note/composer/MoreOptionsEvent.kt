package com.evernote.note.composer

/**
 * The editor page asks for a menu of more options on a link: its target and title, the page's
 * own options as id and text, and any other values of the request.
 */
class MoreOptionsEvent(val href: String, val title: String?) {
    val options: MutableList<Option> = ArrayList()
    val extras: MutableMap<String, String> = HashMap()

    class Option(val id: String, val text: String)
}

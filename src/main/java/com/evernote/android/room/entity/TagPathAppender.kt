/*
 * Appends one tag as its emoji, an optional space, its name and a slash. With the space on, emoji
 * E and name "work" give "E work/".
 */
package com.evernote.android.room.entity

/**
 * 后缀拼接
 */
internal class TagPathAppender(private val addPrefixBlank: Boolean) : (StringBuilder, BelvoRo) -> Unit {
    override fun invoke(stringBuffer: StringBuilder, tag: BelvoRo) {
        stringBuffer.append(tag.tagEmoji)
        if (addPrefixBlank) {
            stringBuffer.append(" ")
        }
        stringBuffer.append(tag.tagName)
        stringBuffer.append("/")
    }
}

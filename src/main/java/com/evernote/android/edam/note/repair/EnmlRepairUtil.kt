package com.evernote.android.edam.note.repair

/**
 * What ENML allows: XHTML without scripts, forms, frames or styles of their own, plus the en-*
 * elements, and no event, id or class attributes.
 */
object EnmlRepairUtil {

    private val forbiddenTags = setOf(
        "applet", "base", "basefont", "bgsound", "blink", "body", "button", "dir", "embed", "fieldset",
        "form", "frame", "frameset", "head", "html", "iframe", "ilayer", "input", "isindex", "label",
        "layer", "legend", "link", "marquee", "menu", "meta", "noframes", "noscript", "object",
        "optgroup", "option", "param", "plaintext", "script", "select", "style", "textarea", "xml"
    )

    private val forbiddenAttributes = setOf("id", "class", "accesskey", "data", "dynsrc", "tabindex")

    @JvmStatic
    fun isAllowedTag(tag: String): Boolean = tag.lowercase() !in forbiddenTags

    @JvmStatic
    fun isAllowedAttribute(tag: String, attribute: String): Boolean {
        val name = attribute.lowercase()
        return name !in forbiddenAttributes && !name.startsWith("on")
    }

    /** True for text with characters that XML can't hold, such as control characters. */
    @JvmStatic
    fun hasIllegalContent(text: String): Boolean =
        text.any { it < ' ' && it != '\t' && it != '\n' && it != '\r' || it == '\uFFFE' || it == '\uFFFF' }
}

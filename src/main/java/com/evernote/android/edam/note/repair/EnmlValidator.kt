package com.evernote.android.edam.note.repair

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Checks that a note's content is ENML, and repairs content that is not by dropping the elements
 * and attributes that ENML forbids; the text inside a dropped element stays.
 */
object EnmlValidator {

    /** Which elements and attributes repair keeps. */
    class Rules(
        val keepTag: (String) -> Boolean,
        val keepAttribute: (String, String) -> Boolean
    )

    @JvmStatic
    fun defaultRules() = Rules(EnmlRepairUtil::isAllowedTag, EnmlRepairUtil::isAllowedAttribute)

    /**
     * True when the file is well-formed XML with an en-note root and only allowed elements. Strict
     * validation also refuses forbidden attributes; lenient validation lets them pass.
     */
    @JvmStatic
    fun validate(file: File, lenient: Boolean): Boolean = try {
        file.inputStream().use { input ->
            val parser = parser(input)
            var root = true
            var valid = true
            while (valid && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    val tag = parser.name
                    valid = (!root || tag == "en-note") && EnmlRepairUtil.isAllowedTag(tag) &&
                        (lenient || (0 until parser.attributeCount).all { EnmlRepairUtil.isAllowedAttribute(tag, parser.getAttributeName(it)) })
                    root = false
                }
            }
            valid && !root
        }
    } catch (e: Exception) {
        false
    }

    /** Copies the content from input to output, leaving out what the rules don't keep. */
    @JvmStatic
    fun repair(input: InputStream, output: OutputStream, rules: Rules) {
        val parser = parser(input)
        val out: XmlSerializer = Xml.newSerializer()
        out.setOutput(output, "UTF-8")
        out.startDocument("UTF-8", null)
        out.docdecl(" en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"")
        val kept = ArrayDeque<Boolean>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    val tag = parser.name
                    val keep = rules.keepTag(tag)
                    kept.addLast(keep)
                    if (keep) {
                        out.startTag(null, tag)
                        for (i in 0 until parser.attributeCount) {
                            val name = parser.getAttributeName(i)
                            if (rules.keepAttribute(tag, name)) out.attribute(null, name, parser.getAttributeValue(i))
                        }
                    }
                }
                XmlPullParser.END_TAG -> if (kept.removeLast()) out.endTag(null, parser.name)
                XmlPullParser.TEXT -> out.text(parser.text.filterNot { EnmlRepairUtil.hasIllegalContent(it.toString()) })
            }
        }
        out.endDocument()
    }

    private fun parser(input: InputStream): XmlPullParser = Xml.newPullParser().apply {
        setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false)
        setInput(input, null)
        defineEntityReplacementText("nbsp", "\u00a0")
    }
}

package com.evernote.note.composer.richtext;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import enml.ContentProcessor;

/**
 * Tells whether a note's ENML holds only what the native editor edits as it is: paragraphs, text
 * styles, links, lists, to-dos, rules, media, tables and encrypted text.
 */
public final class RichTextParser {
    private static final Set<String> SIMPLE = new HashSet<>(Arrays.asList(
            "en-note", "div", "p", "br", "span", "b", "strong", "i", "em", "u", "s", "strike", "del",
            "sup", "sub", "a", "font", "ul", "ol", "li", "hr", "en-todo", "en-media", "en-crypt",
            "table", "thead", "tbody", "tr", "td", "th", "blockquote"));

    private RichTextParser() {
    }

    /**
     * True when the content is simple. Otherwise the result names the first element the editor
     * does not take, with source id 1. Content that is not well-formed XML fails as an IOException.
     */
    public static boolean parse(Reader in, ContentProcessor.ContentResult result) throws IOException {
        try {
            return parseSimple(in, result);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static boolean parseSimple(Reader in, ContentProcessor.ContentResult result)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        // Android's parser reads the DOCTYPE, and then takes no entity definitions of the caller's.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(in);
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && !SIMPLE.contains(parser.getName().toLowerCase())) {
                result.sourceId = 1;
                result.sourceDescription = "element " + parser.getName();
                return false;
            }
        }
        return true;
    }
}

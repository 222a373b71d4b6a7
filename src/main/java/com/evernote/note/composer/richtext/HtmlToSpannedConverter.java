package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Xml;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Stack;

/**
 * Turns a note's ENML into styled text. Inline tags become spans; block tags end their text with a
 * line break. Every start and end tag is also handed to a {@link TagHandler}, with the element on
 * top of the stack, so the caller can cut the text into blocks and take media, lists and tables
 * itself.
 */
public class HtmlToSpannedConverter {

    public interface TagHandler {
        void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack) throws SAXException;
    }

    /** An open element: its tag, its attributes as name, value pairs and where its text starts. */
    public static class Element {
        public final String tag;
        public final String[] attributes;
        public int start;

        Element(String tag, String[] attributes, int start) {
            this.tag = tag;
            this.attributes = attributes;
            this.start = start;
        }

        String attribute(String name) {
            if (attributes != null) {
                for (int i = 0; i + 1 < attributes.length; i += 2) {
                    if (name.equalsIgnoreCase(attributes[i])) {
                        return attributes[i + 1];
                    }
                }
            }
            return null;
        }
    }

    /** Markup the editor cannot edit, written back to the note as it was read. */
    public static class UnsupportedSpan implements EvernoteCustomSpan {
        public final String markup;

        public UnsupportedSpan(String markup) {
            this.markup = markup;
        }

        public UnsupportedSpan(Parcel parcel) {
            this(parcel.readString());
        }

        @Override
        public int getCustomSpanId() {
            return 1005;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(markup);
        }
    }

    private static final String BLOCK_TAGS = " div p li h1 h2 h3 h4 h5 h6 blockquote tr ";

    private boolean decryptMode;

    /** Set when converting the content of a decrypted block, which is not itself a note. */
    public void setDecryptMode(boolean decryptMode) {
        this.decryptMode = decryptMode;
    }

    /** The attributes of the parser's current start tag, as name, value pairs; null if none. */
    public static String[] readAttributes(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        if (count <= 0) {
            return null;
        }
        String[] attributes = new String[count * 2];
        for (int i = 0; i < count; i++) {
            attributes[2 * i] = parser.getAttributeName(i);
            attributes[2 * i + 1] = parser.getAttributeValue(i);
        }
        return attributes;
    }

    public Spanned convert(String enml, TagHandler handler) throws Exception {
        SpannableStringBuilder out = new SpannableStringBuilder();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        String source = decryptMode && !enml.contains("<en-note") ? "<en-note>" + enml + "</en-note>" : enml;
        // Android's parser reads the DOCTYPE, and then takes no entity definitions of the caller's.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(new StringReader(source));
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        Stack<Element> stack = new Stack<>();
        for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    String tag = parser.getName().toLowerCase();
                    stack.push(new Element(tag, readAttributes(parser), out.length()));
                    if ("br".equals(tag)) {
                        out.append('\n');
                    }
                    if (handler != null) {
                        handler.handleTag(true, tag, parser, out, stack);
                    }
                    // A handler that read the whole element leaves the parser on its end tag.
                    if (parser.getEventType() == XmlPullParser.END_TAG && tag.equalsIgnoreCase(parser.getName())) {
                        stack.pop();
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (stack.isEmpty()) {
                        break;
                    }
                    Element element = stack.peek();
                    end(element, out);
                    if (handler != null) {
                        handler.handleTag(false, element.tag, parser, out, stack);
                    }
                    stack.pop();
                    break;
                }
                case XmlPullParser.TEXT:
                case XmlPullParser.ENTITY_REF:
                    // Whitespace between the note's top-level blocks is layout, not text.
                    if (stack.size() > 1 || event != XmlPullParser.TEXT || !parser.isWhitespace()) {
                        out.append(parser.getText());
                    }
                    break;
                default:
                    break;
            }
        }
        return out;
    }

    private void end(Element element, SpannableStringBuilder out) {
        int start = Math.min(element.start, out.length());
        int end = out.length();
        String tag = element.tag;
        Object span = null;
        if ("b".equals(tag) || "strong".equals(tag)) {
            span = new StyleSpan(Typeface.BOLD);
        } else if ("i".equals(tag) || "em".equals(tag)) {
            span = new StyleSpan(Typeface.ITALIC);
        } else if ("u".equals(tag)) {
            span = new UnderlineSpan();
        } else if ("s".equals(tag) || "strike".equals(tag) || "del".equals(tag)) {
            span = new StrikethroughSpan();
        } else if ("sup".equals(tag)) {
            span = new SuperscriptSpan();
        } else if ("sub".equals(tag)) {
            span = new SubscriptSpan();
        } else if ("a".equals(tag) && element.attribute("href") != null) {
            span = new URLSpan(element.attribute("href"));
        } else if ("blockquote".equals(tag)) {
            span = new EvernoteBlockQuoteSpan();
        } else if ("span".equals(tag) && String.valueOf(element.attribute("style")).contains("background-color")) {
            span = SpanUtils.createHighlightSpan();
        } else if ("en-crypt".equals(tag)) {
            String cipherText = out.subSequence(start, end).toString();
            String length = element.attribute("length");
            out.replace(start, end, "\u2022\u2022\u2022\u2022\u2022\u2022");
            end = out.length();
            out.setSpan(new EvernoteEncryptedTextSpan(cipherText, element.attribute("cipher"),
                    length == null ? 0 : Integer.parseInt(length), element.attribute("hint")),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = new EvernoteReadOnlySpan();
        }
        if (span != null && end > start) {
            out.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (BLOCK_TAGS.contains(" " + tag + " ") && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
    }
}

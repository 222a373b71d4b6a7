/*
 * Walks a Spanned from start to end. Each encrypted block is written whole at its start position;
 * all other text is cut at span transitions, so each slice lies under one fixed set of spans.
 * appendRun opens tags for the character styles that cover a slice, escapes the text with newlines
 * written as br, and closes the tags in reverse order. tagOf maps span types to tag names, and
 * spans it does not know are left out. All output goes into the caller's StringBuilder.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * Writes styled text as ENML body markup: each run of text inside the tags of the spans that cover
 * it, line breaks as br, and encrypted blocks as the en-crypt elements they were read from.
 */
public final class EnmlWriter {
    private EnmlWriter() {
    }

    public static void appendSpans(Spanned text, StringBuilder sb) {
        int length = text.length();
        int i = 0;
        while (i < length) {
            // Only a block that starts exactly at i is written here, and its stored cipher text
            // replaces whatever characters the span covers.
            EvernoteEncryptedTextSpan[] crypt = text.getSpans(i, i + 1, EvernoteEncryptedTextSpan.class);
            if (crypt.length > 0 && text.getSpanStart(crypt[0]) == i) {
                EvernoteEncryptedTextSpan span = crypt[0];
                sb.append("<en-crypt");
                if (span.mHint != null) {
                    sb.append(" hint=\"").append(EnmlEscaper.escape(span.mHint)).append('"');
                }
                if (span.mCipher != null) {
                    sb.append(" cipher=\"").append(EnmlEscaper.escape(span.mCipher)).append('"');
                }
                if (span.mCipherLen > 0) {
                    sb.append(" length=\"").append(span.mCipherLen).append('"');
                }
                sb.append('>').append(EnmlEscaper.escape(span.mEncryptedText)).append("</en-crypt>");
                // Jumps past the block's text; the max guards against a zero-length span, so the
                // loop still moves ahead by at least one character.
                i = Math.max(text.getSpanEnd(span), i + 1);
                continue;
            }
            int next = text.nextSpanTransition(i, length, Object.class);
            // Ends the run early at a later encrypted block start, so that block is written by the
            // branch above instead of as plain text.
            int cryptStart = nextCryptStart(text, i, next);
            next = Math.min(next, cryptStart);
            appendRun(text, i, next, sb);
            i = next;
        }
    }

    private static int nextCryptStart(Spanned text, int from, int to) {
        int result = to;
        for (EvernoteEncryptedTextSpan span : text.getSpans(from, to, EvernoteEncryptedTextSpan.class)) {
            int start = text.getSpanStart(span);
            // start > from leaves out a block that starts at from, which the caller has already
            // handled, and any block that began earlier.
            if (start > from && start < result) {
                result = start;
            }
        }
        return result;
    }

    private static void appendRun(Spanned text, int start, int end, StringBuilder sb) {
        CharacterStyle[] spans = text.getSpans(start, end, CharacterStyle.class);
        StringBuilder close = new StringBuilder();
        for (CharacterStyle span : spans) {
            // Spans that only touch the run at its edges are skipped, so a style that ends where
            // the run starts is not opened again.
            if (text.getSpanStart(span) >= end || text.getSpanEnd(span) <= start) {
                continue;
            }
            String tag = tagOf(span);
            if (tag == null) {
                continue;
            }
            if (span instanceof URLSpan) {
                sb.append("<a href=\"").append(EnmlEscaper.escape(((URLSpan) span).getURL())).append("\">");
            } else if (span instanceof EvernoteHighlightSpan) {
                // A highlight is always written with this one background colour, whatever colour
                // the span holds.
                sb.append("<span style=\"background-color: rgb(255, 250, 165);\">");
            } else {
                sb.append('<').append(tag).append('>');
            }
            // Putting each closer in front of the earlier ones closes the tags in reverse of their
            // opening order, so b then i gives <b><i>text</i></b>.
            close.insert(0, "</" + tag + ">");
        }
        String run = text.subSequence(start, end).toString();
        int lineStart = 0;
        // For the run "a\nb" this writes a<br/>b; a trailing newline leaves an empty last piece
        // after the br.
        for (int n = run.indexOf('\n'); n >= 0; n = run.indexOf('\n', lineStart)) {
            sb.append(EnmlEscaper.escape(run.substring(lineStart, n))).append("<br/>");
            lineStart = n + 1;
        }
        sb.append(EnmlEscaper.escape(run.substring(lineStart)));
        sb.append(close);
    }

    private static String tagOf(CharacterStyle span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            // Other StyleSpan styles, BOLD_ITALIC among them, get no tag and are therefore not
            // written.
            return style == Typeface.BOLD ? "b" : style == Typeface.ITALIC ? "i" : null;
        }
        if (span instanceof UnderlineSpan) {
            return "u";
        }
        if (span instanceof StrikethroughSpan) {
            return "s";
        }
        if (span instanceof SuperscriptSpan) {
            return "sup";
        }
        if (span instanceof SubscriptSpan) {
            return "sub";
        }
        if (span instanceof URLSpan) {
            return "a";
        }
        if (span instanceof EvernoteHighlightSpan) {
            return "span";
        }
        return null;
    }
}

/*
 * Static helpers over a Spannable for the rich-text editor: placing spans, testing whether spans
 * of a kind cover a range, and removing bold, italic, underline or highlight spans from a
 * selection. The remove methods share one pattern: each matching span returned for the selection
 * is removed and its parts outside the selection are re-created as new spans, so only the selected
 * text loses the style. deleteTextFromSpan trims style and underline spans before cutting the tail
 * of the text.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import app.log.AppLogger;

public class SpanUtils {

    protected static final AppLogger LOG = new AppLogger(SpanUtils.class.getSimpleName(), null);

    public static final int DEFAULT_HIGHLIGHT_COLOR = 0;

    private SpanUtils() {
    }

    /**
     * A reversed range is skipped silently; start == end is passed through and gives an empty
     * span.
     */
    public static void setSpanIfValid(Spannable s, Object o, int start, int end, int type) {
        if (start > end) {
            return;
        }
        s.setSpan(o, start, end, type);
    }

    /**
     * Determines if the input spans[] together cover every character of the range 'start'
     * to 'end', or, for an empty range, whether one of them extends over that position.
     *
     * @param s            The Spannable
     * @param start        Start of the range to search
     * @param end          End of the range to search
     * @param spans        The Spans
     * @param ignoreSpecSpan whether to skip spans carrying the 0x100 flag
     */
    public static <T> boolean hasSpanInRange(Spannable s, int start, int end, T[] spans, boolean ignoreSpecSpan) {

        // An empty array answers false for every range, which callers rely on before reading
        // spans[0].
        if (spans.length == 0) {
            return false;
        }

        int searchStart = start;
        int searchEnd = end;

        if (searchStart > searchEnd) {
            // just make sure start <= end
            searchStart = end;
            searchEnd = start;
        }

        // Empty range, a cursor: the span flags decide whether text typed here would fall inside a
        // span.
        if (searchStart == searchEnd) {
            for (T span : spans) {
                // Need to account for Span flags so we know where it starts and ends
                final int spansFlags = s.getSpanFlags(span);
                if (ignoreSpecSpan && (spansFlags & 0x100) == 0x100) {
                    continue;
                }

                final int spansStart = s.getSpanStart(span);
                final int spansEnd = s.getSpanEnd(span);

                // A span ending at the cursor counts unless it is EXCLUSIVE_EXCLUSIVE or
                // INCLUSIVE_EXCLUSIVE, whose end does not grow when text is inserted there; a
                // zero-length span at the cursor is also judged here, as this test runs first.
                if (spansEnd == searchEnd) {
                    if ((spansFlags & Spannable.SPAN_POINT_MARK) != Spannable.SPAN_POINT_MARK
                            && (spansFlags & Spannable.SPAN_MARK_MARK) != Spannable.SPAN_MARK_MARK) {
                        return true;
                    }
                } else if (spansStart == searchEnd) {
                    // A span starting at the cursor counts only when its start is inclusive
                    // (INCLUSIVE_EXCLUSIVE or INCLUSIVE_INCLUSIVE), so inserted text lands inside
                    // it.
                    if ((spansFlags & Spannable.SPAN_POINT_MARK) != Spannable.SPAN_POINT_MARK
                            && (spansFlags & Spannable.SPAN_POINT_POINT) != Spannable.SPAN_POINT_POINT) {
                        return true;
                    }
                } else if (spansEnd >= searchStart && spansStart <= searchEnd) {
                    return true;
                }
            }
            return false;
        }

        // Non-empty range: one flag per character offset, so overlapping spans are counted once.
        // Example: range 5..10 gives 5 slots; a span 3..7 marks offsets 0 and 1 (chars 5 and 6), a
        // span 7..12 marks offsets 2 to 4, and the fifth new hit returns true.
        int typingPointLen = searchEnd - searchStart;

        boolean[] hitsArray = new boolean[typingPointLen];

        int intersectHits = 0;

        for (T span : spans) {
            final int spansFlags = s.getSpanFlags(span);
            if (ignoreSpecSpan && (spansFlags & 0x100) == 0x100) {
                continue;
            }

            int spanStart = s.getSpanStart(span);
            int spanEnd = s.getSpanEnd(span);

            // do the ranges intersect?
            if (spanEnd < searchStart || spanStart > searchEnd) {
                continue;
            }

            // they are intersecting
            int highSS = Math.max(searchStart, spanStart);
            int lowSE = Math.min(searchEnd, spanEnd);

            // A span touching only at a boundary, for example ending exactly at searchStart,
            // passes the intersect test but gives startAdj == endAdj and marks nothing.
            int startAdj = highSS - searchStart;
            int endAdj = lowSE - searchStart;

            for (int j = startAdj; j < endAdj; ++j) {
                if (!hitsArray[j]) {
                    hitsArray[j] = true;
                    ++intersectHits;
                    if (intersectHits == typingPointLen) {
                        // every char in the range is a hit
                        return true;
                    }
                }
            }
        }

        // Some character of the range is under no counted span.
        return false;
    }

    /**
     * True when getSpans reports any EvernoteReadOnlySpan for the range; a null result counts as
     * none.
     */
    public static boolean hasReadOnlySpan(Spannable s, int start, int end) {
        EvernoteReadOnlySpan[] readOnlySpans = s.getSpans(start, end, EvernoteReadOnlySpan.class);
        return readOnlySpans != null && readOnlySpans.length > 0;
    }

    /**
     * Removes every underline span returned for the selection, then re-creates the parts outside
     * it as new spans. The leading part is INCLUSIVE_EXCLUSIVE and the trailing part
     * EXCLUSIVE_INCLUSIVE, so typing at selectionStart or selectionEnd extends neither.
     */
    public static void removeUnderlineSpans(Spannable s, int selectionStart, int selectionEnd) {
        UnderlineSpan[] underlineSpans = s.getSpans(selectionStart, selectionEnd, UnderlineSpan.class);
        if (underlineSpans != null && underlineSpans.length > 0) {
            for (UnderlineSpan span : underlineSpans) {
                int endOfSpan = s.getSpanEnd(span);
                int startOfSpan = s.getSpanStart(span);
                s.removeSpan(span);

                // Example: a span 2..10 with selection 4..6 is replaced by 2..4 and 6..10; a span
                // lying wholly inside the selection is only removed.
                if (startOfSpan < selectionStart) {
                    SpanUtils.setSpanIfValid(s, new UnderlineSpan(), startOfSpan, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (endOfSpan > selectionEnd) {
                    SpanUtils.setSpanIfValid(s, new UnderlineSpan(), selectionEnd, endOfSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Same split-and-re-create pattern as removeUnderlineSpans, limited to spans whose style is
     * exactly ITALIC, so BOLD_ITALIC spans stay. The left piece is INCLUSIVE_EXCLUSIVE and the
     * right EXCLUSIVE_INCLUSIVE, so neither grows into text typed at the selection edges.
     */
    public static void removeItalicSpans(Spannable s, int selectionStart, int selectionEnd) {
        StyleSpan[] italicSpans = s.getSpans(selectionStart, selectionEnd, StyleSpan.class);
        if (italicSpans != null && italicSpans.length > 0) {
            for (StyleSpan span : italicSpans) {
                if (span.getStyle() == Typeface.ITALIC) {
                    int endOfSpan = s.getSpanEnd(span);
                    int startOfSpan = s.getSpanStart(span);
                    s.removeSpan(span);

                    if (startOfSpan < selectionStart) {
                        SpanUtils.setSpanIfValid(s, new StyleSpan(Typeface.ITALIC), startOfSpan, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    if (endOfSpan > selectionEnd) {
                        SpanUtils.setSpanIfValid(s, new StyleSpan(Typeface.ITALIC), selectionEnd, endOfSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Bold counterpart of removeItalicSpans: only spans whose style is exactly BOLD are split, so
     * BOLD_ITALIC stays.
     */
    public static void removeBoldSpans(Spannable s, int selectionStart, int selectionEnd) {
        StyleSpan[] boldSpans = s.getSpans(selectionStart, selectionEnd, StyleSpan.class);
        if (boldSpans != null && boldSpans.length > 0) {
            for (StyleSpan span : boldSpans) {
                if (span.getStyle() == Typeface.BOLD) {
                    int endOfSpan = s.getSpanEnd(span);
                    int startOfSpan = s.getSpanStart(span);
                    s.removeSpan(span);

                    if (startOfSpan < selectionStart) {
                        SpanUtils.setSpanIfValid(s, new StyleSpan(Typeface.BOLD), startOfSpan, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    if (endOfSpan > selectionEnd) {
                        SpanUtils.setSpanIfValid(s, new StyleSpan(Typeface.BOLD), selectionEnd, endOfSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Splits every BackgroundColorSpan touching the selection, whatever its colour; the outer
     * pieces are re-created with createHighlightSpan, so they carry HIGHLIGHT_COLOR rather than
     * the removed span's colour.
     */
    public static void removeHighlightSpans(Spannable s, int selectionStart, int selectionEnd) {
        BackgroundColorSpan[] bgColorSpans = s.getSpans(selectionStart, selectionEnd, BackgroundColorSpan.class);
        if (bgColorSpans != null && bgColorSpans.length > 0) {
            for (BackgroundColorSpan span : bgColorSpans) {
                int endOfSpan = s.getSpanEnd(span);
                int startOfSpan = s.getSpanStart(span);
                s.removeSpan(span);

                if (startOfSpan < selectionStart) {
                    SpanUtils.setSpanIfValid(s, createHighlightSpan(), startOfSpan, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (endOfSpan > selectionEnd) {
                    SpanUtils.setSpanIfValid(s, createHighlightSpan(), selectionEnd, endOfSpan, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Each call returns a fresh span object, as one span object attached again to a Spannable is
     * moved rather than duplicated.
     */
    public static EvernoteHighlightSpan createHighlightSpan() {
        return new EvernoteHighlightSpan(HighlightSpanFactory.HIGHLIGHT_COLOR);
    }

    /**
     * Cuts the text from startPosition to the end, first removing the StyleSpans and
     * UnderlineSpans that start at or after startPosition; spans starting earlier are kept and
     * shrink with the deletion. The Spannable must also be an Editable: otherwise the cast throws,
     * the exception is logged at debug level and the input comes back with those spans already
     * removed but its text intact.
     */
    public static Spannable deleteTextFromSpan(Spannable editable, int startPosition) {
        try {
            int editableLen = editable.length();
            StyleSpan[] styleSpans = editable.getSpans(startPosition, editableLen, StyleSpan.class);
            if (styleSpans != null && styleSpans.length > 0) {
                for (StyleSpan span : styleSpans) {
                    if (editable.getSpanStart(span) >= startPosition) {
                        editable.removeSpan(span);
                    }
                }
            }
            UnderlineSpan[] underlineSpans = editable.getSpans(startPosition, editableLen, UnderlineSpan.class);
            if (underlineSpans != null && underlineSpans.length > 0) {
                for (UnderlineSpan span : underlineSpans) {
                    if (editable.getSpanStart(span) >= startPosition) {
                        editable.removeSpan(span);
                    }
                }
            }

            editable = ((Editable) editable).delete(startPosition, editable.length());
        } catch (Exception e) {
            LOG.logDebug("deleteTextFromSpan()" + e.toString(), e);
        }
        return editable;
    }
}

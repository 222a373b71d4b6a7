/*
 * Builds styled text in which every non-overlapping occurrence of a search string gets a highlight
 * span and the rest a regular span. It also fits that text on one line by rescaling both spans
 * over repeated main-thread passes. Small helpers cover content equality, emptiness and email
 * checks.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.widget.TextStyleSpan;

import app.log.AppLogger;
import app.text.CommonUtils;

public class TextHighlightUtil {
    protected static final AppLogger LOG = new AppLogger(TextHighlightUtil.class.getSimpleName(), null);

    /**
     * Compares content across CharSequence types: the same reference or both null is true, one
     * null is false, and different lengths are false. Two Strings use equals and anything else is
     * compared char by char, so a StringBuilder holding ab equals the String ab.
     */
    public static boolean contentEquals(CharSequence first, CharSequence second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        int length = first.length();
        if (length == second.length()) {
            if ((first instanceof String) && (second instanceof String)) {
                return first.equals(second);
            }
            for (int i = 0; i < length; i++) {
                if (first.charAt(i) != second.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each search resumes after the previous match, so matches never overlap: "aaa" searched for
     * "aa" matches only at index 0.
     */
    public static SpannableString highlightSpans(String text, String highlightedText, TextStyleSpan regularSpan, TextStyleSpan highlightedSpan) {
        SpannableString spannableString = new SpannableString(text);
        // A null or empty search string styles the whole text with the regular span.
        if (TextUtils.isEmpty(highlightedText)) {
            spannableString.setSpan(regularSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        int start = 0;
        while (start <= text.length()) {
            int indexOf = text.indexOf(highlightedText, start);
            if (indexOf == -1) {
                break;
            }
            // Each range gets its own CharacterStyle.wrap copy, since one span object can be
            // attached to only one range of a Spannable. Tracing text abcab with ab: the matches
            // at 0 and 3 give regular [0,0) and [2,3) and highlights [0,2) and [3,5), ending with
            // start at 5.
            spannableString.setSpan(CharacterStyle.wrap(regularSpan), start, indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(CharacterStyle.wrap(highlightedSpan), indexOf, highlightedText.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = highlightedText.length() + indexOf;
        }
        // The tail after the last match gets the unwrapped regular span; with no match at all
        // start is still 0, so it covers the whole text.
        if (start != text.length()) {
            spannableString.setSpan(regularSpan, start, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean isValidEmail(@Nullable String email) {
        // Null or empty input is false; otherwise the whole string must match Android's
        // EMAIL_ADDRESS pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Each pass hides the view, applies the scale from the second pass on, sets the text and posts
     * a check to the main looper. That check measures the line count and recurses with a new scale
     * until iteration reaches maxIterations, then shows the view.
     */
    public static void setTextAndScaleToSingleLine(final TextView textView, final String text, final String highlightedText, final TextStyleSpan regularSpan, final TextStyleSpan highlightedSpan, final float scale, final int iteration, final int maxIterations) {
        if (textView == null) {
            LOG.logError("setTextAndScaleToSingleLine - textView is null; aborting", null);
        } else if (text == null) {
            LOG.logError("setTextAndScaleToSingleLine - text is null; aborting", null);
        } else if (highlightedText == null) {
            LOG.logError("setTextAndScaleToSingleLine - highlightedText is null; aborting", null);
        } else if (regularSpan == null) {
            LOG.logError("setTextAndScaleToSingleLine - regularTextAppearanceSpan is null; aborting", null);
        } else if (highlightedSpan == null) {
            LOG.logError("setTextAndScaleToSingleLine - highlightedTextAppearanceSpan is null; aborting", null);
        } else {
            // The view keeps its layout size while it is hidden, so the line count
            // can still be measured.
            textView.setVisibility(View.INVISIBLE);
            // This only trips when a caller starts with iteration above maxIterations, since the
            // posted check never recurses past it.
            if (iteration > maxIterations) {
                LOG.logWarn("setTextAndScaleToSingleLineImpl - hit iterationLimit; setting textView to VISIBLE and stopping iterations", null);
                textView.setVisibility(View.VISIBLE);
                return;
            }
            // Pass 0 keeps whatever scale the spans already carry.
            if (iteration != 0) {
                regularSpan.setScale(scale);
                highlightedSpan.setScale(scale);
            }
            textView.setText(highlightSpans(text, highlightedText, regularSpan, highlightedSpan), TextView.BufferType.SPANNABLE);
            // Posting defers the measurement to a later main-thread message instead of reading the
            // line count right after setText.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    float newScale;
                    // If something made the view visible meanwhile, no further pass runs.
                    if (textView.getVisibility() != View.VISIBLE) {
                        newScale = scale;
                        int currentIteration = iteration;
                        if (currentIteration < maxIterations) {
                            boolean overflow = textView.getLineCount() > 1;
                            AppLogger logger = TextHighlightUtil.LOG;
                            StringBuilder message = CommonUtils.newStringBuilder("setTextAndScaleToSingleLine - figured out the number of lines; overflow()=");
                            message.append(overflow);
                            message.append(" newScale=");
                            // More than one line shrinks the scale by 10 percent; otherwise it
                            // grows by 5 percent of the passed scale. So 1.0 overflowing gives
                            // 0.9, and 0.9 fitting then gives 0.945.
                            newScale = overflow ? (float) (newScale * 0.9d) : newScale + (scale * 0.05f);
                            message.append(newScale);
                            message.append(" linesNeededByText=");
                            message.append(textView.getLineCount());
                            message.append(" lineCount=");
                            message.append(1);
                            message.append(" width=");
                            message.append(textView.getWidth());
                            logger.logDebug(message.toString(), null);
                            TextHighlightUtil.setTextAndScaleToSingleLine(textView, text, highlightedText, regularSpan, highlightedSpan, newScale, iteration + 1, maxIterations);
                            return;
                        }
                    }
                    AppLogger visibleLogger = TextHighlightUtil.LOG;
                    StringBuilder visibleMessage = CommonUtils.newStringBuilder("setTextAndScaleToSingleLine - setting visibility of textView to VISIBLE; iteration=");
                    visibleMessage.append(iteration);
                    visibleMessage.append(" maxIterations=");
                    visibleMessage.append(maxIterations);
                    visibleLogger.logDebug(visibleMessage.toString(), null);
                    // Reached at maxIterations, or when the view was already visible, ending the
                    // passes.
                    textView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}

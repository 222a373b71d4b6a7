/*
 * Finds links in text on a new thread and marks the note links among them as URL spans. convert
 * starts the work, and a main-thread handler hands the result or the error to the callback.
 * linkify does the matching alone and can be called directly.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.evernote.client.Account;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import space.link.LinkUtils;

/**
 * Turns the note links of pasted text into links of the text, off the main thread, and hands the
 * result to the callback on the main thread.
 */
public class EvernoteLinkConversionAsyncTask {
    /**
     * Matches an evernote, http or https scheme up to the next whitespace, so trailing punctuation
     * stays part of the match.
     */
    private static final Pattern LINK = Pattern.compile("(evernote|https?)://\\S+");

    private final AsyncCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The account and context are not kept; only the callback is.
     */
    public EvernoteLinkConversionAsyncTask(Account account, Context context, AsyncCallback callback) {
        this.callback = callback;
    }

    public void convert(final CharSequence text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                SpannableStringBuilder result = null;
                try {
                    result = linkify(text);
                } catch (Exception e) {
                    error = e;
                }
                final Exception finalError = error;
                final SpannableStringBuilder finalResult = result;
                // Posting to the main looper runs the callback on the main thread, with exactly
                // one of error and result set.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalError, finalResult);
                    }
                });
            }
        }).start();
    }

    static SpannableStringBuilder linkify(CharSequence text) {
        SpannableStringBuilder out = new SpannableStringBuilder(text);
        Matcher matcher = LINK.matcher(text);
        while (matcher.find()) {
            // Each match is parsed as a URI and kept as a span only if LinkUtils calls it a note
            // link; other links stay plain text.
            if (LinkUtils.isNoteLink(Uri.parse(matcher.group()))) {
                out.setSpan(new URLSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return out;
    }
}

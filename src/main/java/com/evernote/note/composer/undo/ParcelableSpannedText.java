/*
 * Wraps a CharSequence so it can travel through a Parcel together with its EvernoteCustomSpan
 * objects. writeToParcel emits a presence flag, the text, a span count and then, for each span,
 * its id, start, end and own data. The Parcel constructor reads the same layout back and
 * reattaches each span by id, so both sides must keep this order exactly.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import app.log.AppLogger;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

public class ParcelableSpannedText implements Parcelable {
    private static final String TAG = "ParcelableSpannedText";

    /**
     * Null is written as a single 0 flag and read back as null.
     */
    public CharSequence mSpanText = null;

    public ParcelableSpannedText(CharSequence sp) {
        mSpanText = sp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        EvernoteCustomSpan[] spans = null;

        if (mSpanText != null) {

            // Flag 1 marks present text; the constructor reads the text only when it sees 1.
            dest.writeInt(1);
            TextUtils.writeToParcel(mSpanText, dest, flags);

            // Plain text still writes a span count of 0, so the reader's layout stays the same.
            if (!(mSpanText instanceof Spanned)) {
                dest.writeInt(0);

            } else {

                Spanned spanned = (Spanned) mSpanText;
                // Only EvernoteCustomSpan instances are collected here; other spans are left to
                // TextUtils.writeToParcel.
                spans = spanned.getSpans(0, spanned.length(), EvernoteCustomSpan.class);

                if (spans == null || spans.length == 0) {
                    dest.writeInt(0);

                } else {

                    dest.writeInt(spans.length);

                    for (EvernoteCustomSpan span : spans) {

                        // each span: id, start, end, then the span's own data
                        EvernoteCustomSpan customSpan = span;
                        dest.writeInt(customSpan.getCustomSpanId());
                        int spanStart = spanned.getSpanStart(customSpan);
                        int spanEnd = spanned.getSpanEnd(customSpan);
                        dest.writeInt(spanStart);
                        dest.writeInt(spanEnd);

                        // Span data must come last in each record so the matching constructor in
                        // the reader's switch can read it straight from the Parcel.
                        customSpan.writeToParcel(dest, flags);
                    }
                }
            }
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Reads the layout written by writeToParcel. If the text does not come back as Spannable, the
     * text is kept, but its span records are left unread in the Parcel.
     */
    protected ParcelableSpannedText(Parcel in) {

        if (in.readInt() == 1) {
            mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

            int spanCount = in.readInt();
            if (spanCount != 0) {

                if (mSpanText instanceof Spannable) {
                    Spannable spannable = (Spannable) mSpanText;

                    for (int i = 0; i < spanCount; i++) {

                        int spanId = in.readInt();
                        int spanStart = in.readInt();
                        int spanEnd = in.readInt();

                        Object customSpan = null;
                        // Each id maps to one span class whose Parcel constructor consumes that
                        // span's data.
                        switch (spanId) {
                            case 1000:
                                customSpan = new EvernoteEncryptedTextSpan(in);
                                break;
                            case 1001:
                                customSpan = new EvernoteDecryptedTextSpan(in);
                                break;
                            case 1002:
                                customSpan = new EvernoteReadOnlySpan(in);
                                break;
                            case 1003:
                                customSpan = new EvernoteImageSpan(in);
                                break;
                            case 1004:
                                customSpan = new EvernoteRelativeSizeSpan(in);
                                break;
                            case 1005:
                                customSpan = new HtmlToSpannedConverter.UnsupportedSpan(in);
                                break;
                            case 1006:
                                customSpan = new EvernoteBlockQuoteSpan(in);
                                break;
                            case 1007:
                                customSpan = new EvernoteAbsoluteSizeSpan(in);
                                break;
                            case 1008:
                                customSpan = new EvernoteAlignmentSpan(in);
                                break;
                            // An unknown id creates no span and reads none of its data from the
                            // Parcel; it is only logged.
                            default:
                                break;
                        }

                        if (customSpan == null) {
                            AppLogger.verbose("invalid custom span id:" + spanId);

                        } else {
                            // For an EvernoteRelativeSizeSpan, a plain RelativeSizeSpan with the
                            // same proportion is also added over the range, unless the restored
                            // text already has a relative or absolute size span there. Example: a
                            // 1.5 proportion over 0–4 with no size span present gets
                            // RelativeSizeSpan(1.5) on 0–4.
                            if (spanId == 1004) {
                                RelativeSizeSpan[] sizeSpans = spannable.getSpans(spanStart, spanEnd, RelativeSizeSpan.class);
                                if (sizeSpans == null || sizeSpans.length == 0) {
                                    AbsoluteSizeSpan[] absoluteSizeSpans = spannable.getSpans(spanStart, spanEnd, AbsoluteSizeSpan.class);
                                    if (absoluteSizeSpans == null || absoluteSizeSpans.length == 0) {
                                        float proportion = ((EvernoteRelativeSizeSpan) customSpan).mProportion;
                                        spannable.setSpan(new RelativeSizeSpan(proportion), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }

                            // Spans are set as SPAN_EXCLUSIVE_EXCLUSIVE whatever flags they had
                            // when written, since flags are not stored.
                            spannable.setSpan(customSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Raw Creator that builds instances through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return new ParcelableSpannedText[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new ParcelableSpannedText(source);
        }
    };
}

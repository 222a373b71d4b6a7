/*
 * A plain rich text paragraph view backed by one inflated edit field, plus the parcelable state
 * that saves and restores its text. The saved state writes type, focus, id, selection and the
 * text, then one record per Evernote custom span holding its id, start, end and span data. Reading
 * maps ids 1000 to 1008 back to span classes and reattaches them over their saved ranges.
 * replaceOrInsert and createDefaultViewGroup return null here, and the debug output can wrap the
 * text in div tags.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

public class EditTextViewGroup extends BaseViewGroup {
    protected static final AppLogger LOG = new AppLogger(EditTextViewGroup.class.getSimpleName(), null);

    public static class EditTextRVGSavedInstance extends RVGSavedInstance {
        /**
         * Null means the view had no text; it is written as a single 0 marker.
         */
        public CharSequence mSpanText = null;
        public int mSelectStart;

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new EditTextRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new EditTextRVGSavedInstance[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The constructor reads mSelectStart right after super(parcel), so the three fields
            // written before it must be exactly what the parent constructor consumes.
            dest.writeString(this.mViewType);
            dest.writeInt(this.mHasFocus ? 1 : 0);
            dest.writeLong(this.mViewGroupId);
            dest.writeInt(this.mSelectStart);
            // Text is marked with 1 and followed by a span count; with no text, only a 0 is
            // written.
            if (this.mSpanText != null) {
                dest.writeInt(1);
                TextUtils.writeToParcel(this.mSpanText, dest, flags);
                // Text with no spans is written with a span count of 0.
                if (!(this.mSpanText instanceof Spanned)) {
                    dest.writeInt(0);
                } else {
                    Spanned sp = (Spanned)this.mSpanText;
                    // Only EvernoteCustomSpan spans get their own records here, after TextUtils
                    // has written the text.
                    EvernoteCustomSpan[] spans = sp.getSpans(0, sp.length(), EvernoteCustomSpan.class);
                    if (spans != null && spans.length != 0) {
                        dest.writeInt(spans.length);
                        int count = spans.length;

                        // Each custom span: id, start, end, then its own parcel data
                        for(int index = 0; index < count; ++index) {
                            EvernoteCustomSpan span = spans[index];
                            dest.writeInt(span.getCustomSpanId());
                            int start = sp.getSpanStart(span);
                            int end = sp.getSpanEnd(span);
                            dest.writeInt(start);
                            dest.writeInt(end);
                            // Each span must write exactly what its matching constructor below
                            // reads, or every later field in the parcel is read at the wrong
                            // place.
                            span.writeToParcel(dest, flags);
                        }
                    } else {
                        dest.writeInt(0);
                    }
                }
            } else {
                dest.writeInt(0);
            }

        }

        protected EditTextRVGSavedInstance(Parcel parcel) {
            super(parcel);
            this.mSelectStart = parcel.readInt();
            // Matches the 1 or 0 text marker written by writeToParcel.
            int textType = parcel.readInt();
            if (textType == 1) {
                this.mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                int numSpans = parcel.readInt();
                // Span records are read and applied only when there is at least one and the
                // rebuilt text is Spannable.
                if (numSpans != 0 && this.mSpanText instanceof Spannable) {
                    Spannable text = (Spannable) this.mSpanText;

                    for(int i = 0; i < numSpans; ++i) {
                        int customId = parcel.readInt();
                        int spanStart = parcel.readInt();
                        int spanEnd = parcel.readInt();
                        Object span = null;
                        // Each id picks one span class, which reads its own data from the parcel;
                        // e.g. a record with id 1003 becomes an EvernoteImageSpan over spanStart
                        // to spanEnd.
                        switch(customId) {
                        case 1000:
                            span = new EvernoteEncryptedTextSpan(parcel);
                            break;
                        case 1001:
                            span = new EvernoteDecryptedTextSpan(parcel);
                            break;
                        case 1002:
                            span = new EvernoteReadOnlySpan(parcel);
                            break;
                        case 1003:
                            span = new EvernoteImageSpan(parcel);
                            break;
                        case 1004:
                            span = new EvernoteRelativeSizeSpan(parcel);
                            break;
                        case 1005:
                            span = new HtmlToSpannedConverter.UnsupportedSpan(parcel);
                            break;
                        case 1006:
                            span = new EvernoteBlockQuoteSpan(parcel);
                            break;
                        case 1007:
                            span = new EvernoteAbsoluteSizeSpan(parcel);
                            break;
                        case 1008:
                            span = new EvernoteAlignmentSpan(parcel);
                            break;
                        }

                        if (span == null) {
                            // An unknown id is logged and no span is set for that record.
                            EditTextViewGroup.LOG.logError("invalid custom span id:" + customId, null);
                        } else {
                            // Without any size span in range, also apply a plain RelativeSizeSpan
                            if (customId == 1004) {
                                // E.g. an EvernoteRelativeSizeSpan of 1.5 over 0 to 10, where no
                                // RelativeSizeSpan or AbsoluteSizeSpan covers that range, also
                                // gets a RelativeSizeSpan(1.5) over 0 to 10.
                                Object[] spanCheck = text.getSpans(spanStart, spanEnd, RelativeSizeSpan.class);
                                if (spanCheck == null || spanCheck.length == 0) {
                                    spanCheck = text.getSpans(spanStart, spanEnd, AbsoluteSizeSpan.class);
                                    if (spanCheck == null || spanCheck.length == 0) {
                                        float proportion = ((EvernoteRelativeSizeSpan)span).mProportion;
                                        text.setSpan(new RelativeSizeSpan(proportion), spanStart, spanEnd, 33);
                                    }
                                }
                            }

                            // The parcel stores no span flags, so each restored span is set
                            // exclusive at both ends.
                            text.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                }
            }
        }

        public EditTextRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart) {
            super(viewGroupId, hasFocus);
            // Type tag that subclasses such as BulletRVGSavedInstance replace in their own
            // constructors.
            this.mViewType = "EditTextViewGroup";
            this.mSpanText = spanText;
            this.mSelectStart = selectStart;
        }
    }

    public EditTextViewGroup(Context context, ViewGroup parent) {
        super(context, parent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated edit field is itself the root view, with no wrapping layout.
        this.editText = (EvernoteEditText) inflater.inflate(R.layout.text_richtext_view, parent, false);
        this.setupPasteHandling(false);
    }

    @Override
    public RichTextViewGroup.ChangeResult replaceOrInsert(ViewFactory defaultFactory) {
        return null;
    }

    @Override
    public RichTextViewGroup createDefaultViewGroup(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void appendDebugInfo(boolean small, StringBuilder sb) {
        // Only the small form is wrapped in div tags; otherwise the raw content is appended.
        if (small) {
            sb.append("<").append("div").append(">");
        }

        this.editText.appendContent(sb);
        if (small) {
            sb.append("</").append("div").append(">");
        }

    }

    @Override
    public View getRootView() {
        return this.editText;
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = this.editText.getText();
        // Unlike the bullet row, focus here is taken from the edit field, which is the whole view.
        return new EditTextViewGroup.EditTextRVGSavedInstance(this.createdTime, this.editText.hasFocus(), text.subSequence(0, text.length()), this.editText.getSelectionEnd());
    }

    @Override
    public String getViewType() {
        return "EditTextViewGroup";
    }
}

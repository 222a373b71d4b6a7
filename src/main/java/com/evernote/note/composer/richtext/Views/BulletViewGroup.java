/*
 * A bulleted-list line in the rich text composer: an inflated layout holds a bullet glyph and an
 * edit field, and the bullet's left margin shifts by 70 pixels per indent step. detach, attach,
 * replaceOrInsert and createDefaultViewGroup either change this view's indent in place or create a
 * sibling view group with a chosen level. setSpanText keeps only the first line of incoming text
 * and passes the rest to a new view from nextFactory. saveState records the text, selection end,
 * focus and indent level in a parcelable form.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.lightnote.R;

import editing.EditSession;
import app.log.AppLogger;

public class BulletViewGroup extends BaseViewGroup {
    protected static final AppLogger LOG = new AppLogger(BulletViewGroup.class.getSimpleName(), null);
    protected RelativeLayout rootLayout;
    protected TextView bulletText;
    /**
     * Number of indent steps; increaseIndent and decreaseIndent move it by one together with one
     * 70-pixel margin step on bulletText.
     */
    protected int indentLevel = 0;

    /**
     * Adds the indent level to the edit-text saved state; writeToParcel appends it after the
     * parent's fields, and the parcel constructor reads it back after super(parcel) in the same
     * order.
     */
    public static class BulletRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        public int mIndentLevel;
        /**
         * Rebuilds BulletRVGSavedInstance from a parcel, so the indent level written last is read
         * back.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new BulletRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new BulletRVGSavedInstance[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.mIndentLevel);
        }

        protected BulletRVGSavedInstance(Parcel parcel) {
            super(parcel);
            this.mIndentLevel = parcel.readInt();
        }

        public BulletRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart, int indentLevel) {
            super(viewGroupId, hasFocus, spanText, selectStart);
            // Replaces the "EditTextViewGroup" tag set by the parent constructor with this class's
            // type name.
            this.mViewType = "BulletViewGroup";
            this.mIndentLevel = indentLevel;
        }
    }

    public BulletViewGroup(Context context, ViewGroup parent) {
        super(context, parent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.bullet_richtext_view, parent, false);
        this.bulletText = rootLayout.findViewById(R.id.text_mini);
        // The bullet glyph comes from an HTML entity rendered through Html.fromHtml.
        this.bulletText.setText(Html.fromHtml("&bull"));
        this.editText = (EvernoteEditText) this.rootLayout.findViewById(R.id.text);
        this.setupPasteHandling(true);
    }

    @Override
    public RichTextViewGroup.ChangeResult replaceOrInsert(ViewFactory defaultFactory) {
        // A line with non-space text yields a new group from createDefaultViewGroup at this
        // bullet's level; a blank bullet steps out one level, or leaves the list when at level 0.
        if (!TextUtils.isEmpty(this.editText.getText().toString().trim())) {
            return new RichTextViewGroup.ChangeResult(true, this.createDefaultViewGroup(this.context, this.parent));
        } else {
            RichTextViewGroup newvg = null;
            if (this.indentLevel > 0) {
                // E.g. an empty bullet at level 2 yields a new bullet at level 1, made with the
                // factory of the closest earlier bullet at level 1 or less. The walk starts at
                // this view itself, which is skipped because its level is above the cap.
                int indentLevelCap = this.indentLevel - 1;
                int outerIndex = this.parent.indexOfChild(this.rootLayout);

                // Walk back to the nearest bullet at or above the new indent; stop at any non-bullet view
                BulletViewGroup sourceVg = null;
                for (; outerIndex >= 0; --outerIndex) {
                    View childView = this.parent.getChildAt(outerIndex);
                    // If rootLayout is not a child, indexOfChild gives -1 and the walk does not
                    // run, so the fallback below is used.
                    if (childView == null) {
                        continue;
                    }
                    // Assumes every child view's tag is its RichTextViewGroup.
                    RichTextViewGroup tagVg = (RichTextViewGroup) childView.getTag();
                    String type = tagVg.getViewType();
                    // Numbered bullets count too, so the cast below requires NumBulletViewGroup to
                    // be a BulletViewGroup.
                    boolean isBulletList = "NumBulletViewGroup".equals(type);
                    isBulletList |= "BulletViewGroup".equals(type);
                    if (isBulletList) {
                        BulletViewGroup bulletVg = (BulletViewGroup) tagVg;
                        if (bulletVg.indentLevel > indentLevelCap) {
                            continue;
                        }
                        sourceVg = bulletVg;
                    }
                    // Reached on a non-bullet view or on a bullet at or under the cap; either one
                    // ends the search.
                    break;
                }

                if (sourceVg != null) {
                    // Takes the found bullet's defaultFactory rather than this one's; the cast
                    // needs that factory to build a BulletViewGroup.
                    newvg = this.createViewGroup(this.context, this.parent, sourceVg.defaultFactory);
                    ((BulletViewGroup)newvg).setBulletIndentLevel(indentLevelCap);
                } else {
                    // Fallback when the walk reached a non-bullet view or ran out of earlier
                    // views.
                    newvg = this.createViewGroup(this.context, this.parent, this.defaultFactory);
                    ((BulletViewGroup)newvg).setBulletIndentLevel(indentLevelCap);
                }
            } else {
                // At level 0 the caller's factory is used and no indent is applied.
                newvg = this.createViewGroup(this.context, this.parent, defaultFactory);
            }

            return new RichTextViewGroup.ChangeResult(true, newvg);
        }
    }

    @Override
    public RichTextViewGroup createDefaultViewGroup(Context context, ViewGroup parent) {
        // When an edit session exists, the parent's creation and the indent change are wrapped in
        // one batch; without a session they run unbatched.
        EditSession session = this.undoProvider.getEditor();
        if (session != null) {
            session.beginBatch();
        }

        // Requires the parent's createDefaultViewGroup to return a BulletViewGroup for this class.
        BulletViewGroup newvg = (BulletViewGroup)super.createDefaultViewGroup(context, parent);
        newvg.setBulletIndentLevel(this.indentLevel);
        if (session != null) {
            session.endBatch();
        }

        return newvg;
    }

    public void decreaseIndent() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.bulletText.getLayoutParams();
        // Nothing here stops the level going below zero; attach calls this only when indentLevel
        // is above 0.
        layoutParams.leftMargin -= 70;
        this.bulletText.setLayoutParams(layoutParams);
        --this.indentLevel;
    }

    @Override
    public void appendDebugInfo(boolean small, StringBuilder sb) {
        this.editText.appendContent(sb);
    }

    @Override
    public View getRootView() {
        return this.rootLayout;
    }

    public int getIndentLevel() {
        return this.indentLevel;
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = this.editText.getText();
        // Focus comes from the whole row layout rather than just the edit field, and the selection
        // end is stored as the cursor position.
        return new BulletViewGroup.BulletRVGSavedInstance(this.createdTime, this.rootLayout.hasFocus(), text.subSequence(0, text.length()), this.editText.getSelectionEnd(), this.indentLevel);
    }

    public void increaseIndent() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.bulletText.getLayoutParams();
        layoutParams.leftMargin += 70;
        this.bulletText.setLayoutParams(layoutParams);
        ++this.indentLevel;
    }

    public void setBulletIndentLevel(int indentLevel) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.bulletText.getLayoutParams();
        // The margin grows from its current value by indentLevel * 70, e.g. 2 adds 140 pixels,
        // while the level field is assigned outright.
        layoutParams.leftMargin += indentLevel * 70;
        this.bulletText.setLayoutParams(layoutParams);
        this.indentLevel = indentLevel;
    }

    @Override
    public void setSpanText(CharSequence spanText) {
        // Null or empty text leaves the view unchanged.
        if (!TextUtils.isEmpty(spanText)) {
            if (spanText instanceof Spannable) {
                // Each encrypted-text span gets a clickable span over the same range that reports
                // clicks to the listener.
                this.spansProcessed = true;
                final Spannable sp = (Spannable)spanText;
                EvernoteEncryptedTextSpan[] spans = sp.getSpans(0, spanText.length(), EvernoteEncryptedTextSpan.class);
                if (spans != null && spans.length > 0) {
                    int ls = spans.length;

                    for(int i = 0; i < ls; ++i) {
                        EvernoteEncryptedTextSpan span = spans[i];
                        int start = sp.getSpanStart(span);
                        int end = sp.getSpanEnd(span);
                        ClickableSpan clickable = new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (BulletViewGroup.this.listener != null) {
                                        Editable text = BulletViewGroup.this.editText.getText();
                                        // Positions are read again from the edit field at click
                                        // time, because edits may have moved the span since it was
                                        // set.
                                        int start = text.getSpanStart(span);
                                        int end = text.getSpanEnd(span);
                                        BulletViewGroup.this.listener.onSpanClicked(BulletViewGroup.this, span, start, end);
                                    }
                                } catch (Throwable e) {
                                    // Errors from the listener are logged, not thrown out of the
                                    // click handler.
                                    LOG.logError("onClick", e);
                                }

                            }
                        };
                        // Exclusive at both ends, so text typed at either edge stays outside the
                        // clickable range.
                        sp.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Keep the first line here; anything after the first newline goes into a new view
            int len = spanText.length();
            CharSequence restText = null;
            // Only spaces count as blank, and only characters up to the first newline are checked;
            // if all of them are spaces, nothing is set and no new view is made.
            boolean allBlank = true;
            int i = 0;

            while (i < len) {
                char c = spanText.charAt(i);
                if (c != ' ') {
                    allBlank = false;
                }

                if (c != '\n') {
                    ++i;
                    continue;
                }

                CharSequence firstLine = spanText.subSequence(0, i);
                // E.g. "ab\ncd" keeps "ab" here and sends "cd" on, while "ab\n" ends at the last
                // character and leaves restText null.
                if (i < len - 1) {
                    restText = spanText.subSequence(i + 1, len);
                }
                spanText = firstLine;
                break;
            }

            if (allBlank) {
                return;
            }

            if (spanText != null && spanText.length() > 0) {
                this.editText.setText(spanText);
            }

            if (restText != null) {
                // The remaining lines go to a view from nextFactory inserted right after this row,
                // which receives them through its own setSpanText.
                RichTextViewGroup newvg = this.nextFactory.createView(this.context);
                this.parent.addView(newvg.getRootView(), this.parent.indexOfChild(this.rootLayout) + 1);
                newvg.setSpanText(restText);
            }
        }

    }

    @Override
    public RichTextViewGroup.ChangeResult detach(ViewFactory defaultFactory) {
        // Detach indents this bullet one step and returns the same view as the result.
        this.increaseIndent();
        return new RichTextViewGroup.ChangeResult(true, this);
    }

    @Override
    public RichTextViewGroup.ChangeResult attach(ViewFactory defaultFactory) {
        RichTextViewGroup newvg = null;
        // At a level above 0 the bullet steps back one level in place; at level 0 it is replaced
        // by a view group built from the given factory.
        if (this.indentLevel > 0) {
            this.decreaseIndent();
            newvg = this;
        } else {
            newvg = this.createViewGroup(this.context, this.parent, defaultFactory);
        }

        return new RichTextViewGroup.ChangeResult(true, newvg);
    }

    @Override
    public void setStyle(ToolbarManager tm) {
        super.setStyle(tm);
        // Marks the bullet button on the toolbar after the parent applies the shared styling.
        tm.activateBullet();
    }

    @Override
    public String getViewType() {
        // The same string is set on the saved state and matched in the backward walk of
        // replaceOrInsert.
        return "BulletViewGroup";
    }
}

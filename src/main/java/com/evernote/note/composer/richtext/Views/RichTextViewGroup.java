/*
 * Declares the contract that every block of the rich text composer fulfils. It covers identity,
 * styling, focus and selection queries, saving state for a factory's restoreView, creating and
 * inserting related groups, editing operations that report a ChangeResult, and release. The
 * factories shown create such groups and give each one the id held in its saved state.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.SpanFormatter;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;

import editor.EditorElement;

/**
 * A group of views in the rich text composer that is created and restored by a {@link ViewFactory}.
 */

public interface RichTextViewGroup extends EditorElement {
    /**
     * Callback interface with a single method that receives the group that changed.
     */
    interface ViewGroupListener {
        void onViewGroupChanged(RichTextViewGroup group);
    }

    /**
     * The shown factories copy this id from RVGSavedInstance.mViewGroupId on restore, so a
     * restored group keeps its saved identity.
     */
    public long getViewGroupId();
    public void setViewGroupId(long mViewGroupId);

    public void setStyle(ToolbarManager manager);
    public void applyStyle(SpanFormatter composerViewModel, int[] toRemoveEnumSet);
    public void applyFormat(SpanFormatter composerViewModel);

    @NonNull
    public String getViewType();
    public boolean hasFocus();
    public boolean isSelected();
    boolean isAttached();

    public void setEditable(boolean editable);

    /**
     * Produces the state that a matching factory's restoreView later casts to its own subclass, so
     * the subclass here must match the factory used.
     */
    public RVGSavedInstance saveState();
    public RichTextViewGroup insertView(Context context, ViewGroup container, ViewFactory parentFactory, int index);


    public RichTextViewGroup createViewGroup(Context mContext, ViewGroup mContainer, ViewFactory parentFactory);

    public RichTextViewGroup duplicateView(Context mContext, ViewGroup mContainer, ViewFactory viewFactory);

    public EvernoteEditText getEditText();

    /**
     * Outcome of an edit operation: whether something changed and the view group involved.
     */
    public class ChangeResult {
        /**
         * True when the operation modified content or structure.
         */
        public boolean changed;
        /**
         * The view group the operation produced or acted on.
         */
        public RichTextViewGroup viewGroup;

        /**
         * The first argument becomes changed and the second becomes viewGroup.
         */
        public ChangeResult(boolean b, RichTextViewGroup group) {
            changed = b;
            viewGroup = group;
        }
    }

    public ChangeResult replaceOrInsert(ViewFactory viewFactory);

    public ChangeResult attach(ViewFactory factory);
    public ChangeResult detach(ViewFactory viewFactory);

    public ChangeResult handleDeleteKeyPress();

    public void appendText(Spannable spannableStringBuilder);

    public boolean isEmpty();

    public ViewFactory getFactory();
    public void setIndentLevel(int indentLevel);

    public void appendDebugInfo(boolean justTokens, StringBuilder s);

    public void setSpanText(CharSequence spanText);

    public View getRootView();

    public void release();
}

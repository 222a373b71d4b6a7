/*
 * Builds plain-text editing blocks for the rich text composer. createView wraps a new
 * EditTextViewGroup and hooks this factory's shared listeners onto its EvernoteEditText.
 * restoreView rebuilds such a block from saved state and inserts its edit text into the container.
 * Both paths point the group's defaultFactory at this factory and its nextFactory at the parent
 * factory.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class EditTextViewFactory extends ViewFactory {
    public EditTextViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        // Uses the factory's own context and container fields; the context argument is not read.
        EditTextViewGroup textViewGroup = new EditTextViewGroup(this.context, this.container);
        EvernoteEditText editText = textViewGroup.editText;
        editText.setOnKeyListener(this.keyListener);
        editText.setOnSelectionChangedListner(this.selectionListener);
        editText.setCustomSelectionActionModeCallback(this.selectionActionCallback);
        // The text watcher is optional and added only when set, while the other listeners are
        // assigned even when null.
        if (this.textWatcher != null) {
            editText.addTextChangedListener(this.textWatcher);
        }
        editText.setOnClickListener(this.clickListener);
        editText.setOnFocusChangeListener(this.focusChangeListener);
        // Explicitly clears any editor action listener on the new edit text.
        editText.setOnEditorActionListener(null);
        editText.setOnLongClickListener(this.longClickListener);
        // Tagging the edit text with its group lets code that holds only the view get the group
        // back through getTag.
        editText.setTag(textViewGroup);
        // parentFactory is read at creation time, so a later setParentFactory call does not reach
        // groups already built.
        ViewFactory parent = this.parentFactory;
        textViewGroup.defaultFactory = this;
        textViewGroup.nextFactory = parent;
        textViewGroup.listener = this.composerListener;
        textViewGroup.setUndoProvider(this.helper);
        return textViewGroup;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        // Throws ClassCastException if the saved state belongs to another kind of view group.
        EditTextViewGroup.EditTextRVGSavedInstance savedGroupG = (EditTextViewGroup.EditTextRVGSavedInstance) savedGroup;
        RichTextViewGroup group = createView(context);
        group.setViewGroupId(savedGroup.mViewGroupId);
        EditTextViewGroup textViewGroup = (EditTextViewGroup) group;
        // A negative index appends the edit text at the end of the container; otherwise it is
        // inserted at that child position.
        if (index < 0) {
            this.container.addView(textViewGroup.editText);
        } else {
            this.container.addView(textViewGroup.editText, index);
        }
        group.setSpanText(savedGroupG.mSpanText);
        EvernoteEditText editText = textViewGroup.editText;
        // Only the block that had focus gets its caret back, placed at mSelectStart as a single
        // point, not a range.
        if (savedGroupG.mHasFocus) {
            editText.setSelection(savedGroupG.mSelectStart);
        }
        ViewFactory parent = this.parentFactory;
        textViewGroup.defaultFactory = this;
        textViewGroup.nextFactory = parent;
        return group;
    }
}

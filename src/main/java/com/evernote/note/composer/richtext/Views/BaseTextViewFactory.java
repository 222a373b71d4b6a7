package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Factory of the text groups that sit in a layout of their own (bullets, numbers, to-dos): the
 * shared listeners go on the edit text, and the group is the tag of both the edit text and its
 * root view.
 */
public abstract class BaseTextViewFactory extends ViewFactory {
    public BaseTextViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    protected void initViewGroup(AbstractEditTextViewGroup group) {
        group.editText.setOnKeyListener(keyListener);
        group.editText.setOnSelectionChangedListner(selectionListener);
        group.editText.setCustomSelectionActionModeCallback(selectionActionCallback);
        if (textWatcher != null) {
            group.editText.addTextChangedListener(textWatcher);
        }
        group.editText.setOnClickListener(clickListener);
        group.editText.setOnFocusChangeListener(focusChangeListener);
        group.editText.setOnLongClickListener(longClickListener);
        group.editText.setTag(group);
        group.getRootView().setTag(group);
        group.defaultFactory = this;
        group.nextFactory = parentFactory;
        group.listener = composerListener;
        group.setUndoProvider(helper);
    }
}

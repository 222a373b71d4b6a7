/*
 * Builds to-do groups that report check-box clicks to the factory's view group listener, and
 * rebuilds them from saved state. A rebuild creates the group, restores its id and tick, attaches
 * its root layout to the container, then restores its text and cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/** Factory of to-do items; a tick of the check box is reported to the view group listener. */
public class ToDoViewFactory extends BaseTextViewFactory {
    public ToDoViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        ToDoViewGroup group = new ToDoViewGroup(this.context, this.container);
        initViewGroup(group);
        group.changeListener = viewGroupListener;
        return group;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        ToDoViewGroup.ToDoRVGSavedInstance saved = (ToDoViewGroup.ToDoRVGSavedInstance) savedGroup;
        ToDoViewGroup group = (ToDoViewGroup) createView(context);
        group.setViewGroupId(saved.mViewGroupId);
        group.setChecked(saved.mChecked);
        // A negative index appends the row after the container's last child.
        if (index < 0) {
            this.container.addView(group.rootLayout);
        } else {
            this.container.addView(group.rootLayout, index);
        }
        group.setSpanText(saved.mSpanText);
        EvernoteEditText editText = group.editText;
        if (saved.mHasFocus) {
            // The cursor comes back only if the row had focus, and it is clamped to the text: a
            // saved start of 12 in a 5-character text gives 5.
            editText.setSelection(Math.min(saved.mSelectStart, editText.length()));
        }
        return group;
    }
}

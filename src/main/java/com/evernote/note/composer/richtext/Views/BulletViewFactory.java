/*
 * Builds bulleted list items for the composer, fresh or from saved state. restoreView gets a wired
 * group through createView, then sets its id and indent level, places its root layout in the
 * container, fills in its text and finally puts back the caret.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

/** Factory of bulleted list items. */
public class BulletViewFactory extends BaseTextViewFactory {
    public BulletViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        BulletViewGroup group = new BulletViewGroup(this.context, this.container);
        initViewGroup(group);
        return group;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        BulletViewGroup.BulletRVGSavedInstance saved = (BulletViewGroup.BulletRVGSavedInstance) savedGroup;
        BulletViewGroup group = (BulletViewGroup) createView(context);
        group.setViewGroupId(saved.mViewGroupId);
        group.setBulletIndentLevel(saved.mIndentLevel);
        // A negative index appends the item at the end of the container; any other index inserts
        // it at that position.
        if (index < 0) {
            this.container.addView(group.rootLayout);
        } else {
            this.container.addView(group.rootLayout, index);
        }
        group.setSpanText(saved.mSpanText);
        EvernoteEditText editText = group.editText;
        if (saved.mHasFocus) {
            // Only the saved start is used, so a saved range becomes a caret. It is clamped to the
            // restored text, so a saved start of 12 on a 5-character line lands at 5.
            editText.setSelection(Math.min(saved.mSelectStart, editText.length()));
        }
        return group;
    }
}

package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import app.log.AppLogger;

import com.evernote.ui.widget.EvernoteEditText;

public class NumBulletViewFactory extends BaseTextViewFactory {

    /**
     * One static logger is shared by every instance of this factory.
     */
    protected static final AppLogger log = new AppLogger(NumBulletViewFactory.class.getSimpleName(), null);

    public NumBulletViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        NumBulletViewGroup numBulletViewGroup = new NumBulletViewGroup(this.context, this.container);
        initViewGroup(numBulletViewGroup);
        return numBulletViewGroup;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        NumBulletViewGroup.NumBulletRVGSavedInstance savedGroupG = (NumBulletViewGroup.NumBulletRVGSavedInstance) savedGroup;
        RichTextViewGroup group = createView(context);
        group.setViewGroupId(savedGroup.mViewGroupId);
        NumBulletViewGroup numBulletViewGroup = (NumBulletViewGroup) group;
        try {
            // Indent is applied without renumbering, so the saved counter set next is the number
            // the item shows.
            numBulletViewGroup.setIndentWithoutRenumber(savedGroupG.mIndentLevel, true);
            numBulletViewGroup.setNumber(savedGroupG.mCounter);
        } catch (Exception e) {
            log.logError("createNewView()", e);
        }
        // A negative index appends at the end of the container; otherwise the block is inserted at
        // that index.
        if (index < 0) {
            this.container.addView(numBulletViewGroup.rootLayout);
        } else {
            this.container.addView(numBulletViewGroup.rootLayout, index);
        }
        // Set here after createView, so a restored group receives the current composer listener.
        numBulletViewGroup.listener = this.composerListener;
        numBulletViewGroup.setSpanText(savedGroupG.mSpanText);
        EvernoteEditText editText = numBulletViewGroup.editText;
        // Only the block that had focus gets its caret back, at mSelectStart.
        if (savedGroupG.mHasFocus) {
            editText.setSelection(savedGroupG.mSelectStart);
        }
        return numBulletViewGroup;
    }
}

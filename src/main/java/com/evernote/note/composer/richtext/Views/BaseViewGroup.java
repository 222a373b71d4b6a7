package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A view group whose content is one line of editable text, alone or beside a marker (bullet,
 * number, check box).
 */
public abstract class BaseViewGroup extends AbstractEditTextViewGroup {
    public BaseViewGroup(Context context, ViewGroup parent) {
        super(context, parent);
    }
}

package com.evernote.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The recipient field of the sharing screens: people are picked to share with. */
public class NewShareRecipientField extends RecipientField {
    public NewShareRecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = Mode.SHARE;
    }
}

/*
 * Runnable that copies a SpannableStringBuilder to the clipboard through
 * NetworkUtils.copyToClipboard. It logs the success, or the caught failure, with
 * AbstractEditTextViewGroup's logger; sanitizeForCopy posts it to the edit field with a delay.
 */
package com.evernote.note.composer.richtext.Views;

import android.text.SpannableStringBuilder;

import com.evernote.ui.helper.NetworkUtils;

// puts the sanitized text on the clipboard
class SetClipboardRunnable implements Runnable {
    final SpannableStringBuilder builder;

    SetClipboardRunnable(AbstractEditTextViewGroup p, SpannableStringBuilder builder) {
        this.builder = builder;

    }

    @Override
    public void run() {
        try {
            NetworkUtils.copyToClipboard(null, builder);
            AbstractEditTextViewGroup.LOG.logDebug("clipboard set",null);
        }
        catch(Exception e)
        {
            AbstractEditTextViewGroup.LOG.logError("",e );
        }
    }
}

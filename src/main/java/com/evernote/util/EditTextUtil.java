/*
 * Replaces an EditText's text and puts the cursor after the last character, tolerating a null view
 * and null or empty text.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.log.AppLogger;

public class EditTextUtil {
    protected static final AppLogger LOG = new AppLogger(EditTextUtil.class.getSimpleName(), null);

    public static void setTextAndSelectToEnd(@Nullable EditText editText, @Nullable String text) {
        if (editText == null) {
            LOG.logWarn("setTextAndSetSelectionToEnd - editText is null; aborting", null);
        } else if (TextUtils.isEmpty(text)) {
            // Null and empty text both clear the field, leaving the cursor at 0.
            LOG.logDebug("setTextAndSetSelectionToEnd - text is empty", null);
            editText.setText("");
            editText.setSelection(0);
        } else {
            editText.setText(text);
            // The selection is set after setText so the end index matches the new text length.
            editText.setSelection(editText.getText().length());
        }
    }
}

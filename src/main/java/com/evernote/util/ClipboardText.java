package com.evernote.util;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * Puts text on the clipboard.
 */
public final class ClipboardText {

    private ClipboardText() {
    }

    /** Copies the text; with showToast the user is told when it worked. */
    public static void copy(CharSequence text, boolean showToast) {
        if (NetworkUtils.copyToClipboard(null, text) && showToast) {
            ToastUtils.showToast(R.string.copy_to_clipboard_success);
        }
    }
}

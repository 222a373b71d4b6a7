package a8;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * Puts text on the clipboard.
 */
public final class n_2 {

    private n_2() {
    }

    /** Copies the text; with showToast the user is told when it worked. */
    public static void b(CharSequence text, boolean showToast) {
        if (NetworkUtils.copyToClipboard(null, text) && showToast) {
            ToastUtils.showToast(R.string.copy_to_clipboard_success);
        }
    }
}

package com.evernote.ui.helper;

/**
 * How a note list shows its notes (the view option the user picks).
 */
public final class ViewOptionsHelper {
    private ViewOptionsHelper() {
    }

    /** Told the view option the user picked. */
    public interface OptionsListener {
        void onOptionChanged(int option);
    }
}

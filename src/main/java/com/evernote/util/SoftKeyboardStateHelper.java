package com.evernote.util;

/**
 * The soft keyboard's state as the screens pass it on (BetterFragmentActivity notices it opening
 * and closing).
 */
public final class SoftKeyboardStateHelper {

    /** Told when the soft keyboard opens or closes; returns whether it handled the change. */
    public interface Listener {
        boolean onSoftKeyboardStateChanged(boolean isOpen);
    }

    private SoftKeyboardStateHelper() {
    }
}

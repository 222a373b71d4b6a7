/*
 * Restores editor focus unless the fragment is in find mode: it asks the rich text editor for
 * focus with the given JSON, then focuses the web view when it is available. The keyboard check is
 * taken before requestFocus runs, so the keyboard is shown after a delay only if the web view
 * lacked focus and the ink editor was closed.
 */
package com.evernote.note.composer.richtext;

import org.json.JSONObject;

class RestoreFocusRunnable implements Runnable {
    final RichTextComposerCe editor;
    final JSONObject json;

    RestoreFocusRunnable(RichTextComposerCe outer, JSONObject json) {
        editor = outer;
        this.json = json;
    }

    @Override
    public void run() {
        if (editor.fragment.isInFindMode()) {
            RichTextComposerCe.LOG.logDebug("restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus", null);
        } else {
            editor.requestRTEFocus(json, false, null);
            boolean textChooseMode = !editor.webView.hasFocus() && !editor.inkEditorOpen;
            if (editor.isWebViewAvailable()) {
                editor.webView.requestFocus();
                if (textChooseMode) {
                    editor.showKeyboardDelayed();
                }
            }
        }
    }
}

/*
 * Unless the fragment has exited, replaces the composer content with a two-item bulleted list
 * wrapped by RichTextComposer.wrapInEnml. The first item is the fd_sublists_dlg_title string and
 * the second is empty. A failure to set the text is only logged, and betterShowDialog(3401) still
 * runs 200 ms later on the fragment's handler.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.obnevio.lightnote.R;

class ShowBulletHelpRunnable implements Runnable {
    final NewNoteFragment fragment;

    ShowBulletHelpRunnable(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    public void run() {
        if (!this.fragment.mbIsExited) {
            try {
                String wrapInEnml = RichTextComposer.wrapInEnml("<ul><li>" + this.fragment.appContext.getString(R.string.fd_sublists_dlg_title) + "</li>\n" + "<li></li></ul>");
                NewNoteFragment.LOG.logDebug("showHelpDialog(): setRichText", null);
                this.fragment.composer.setRichText(wrapInEnml, null, null, null);
            } catch (Exception e) {
                NewNoteFragment.LOG.logError("Unable to set simple bullet", e);
            }
            this.fragment.mHandler.postDelayed(new Runnable() {
                public void run() {
                    ShowBulletHelpRunnable.this.fragment.betterShowDialog(3401);
                }
            }, 200);
        }
    }
}

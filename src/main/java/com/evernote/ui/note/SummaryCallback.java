/*
 * Receives the result of summary generation. A failure shows a toast, and a success inserts the
 * summary text into the owner fragment's rich text composer.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class SummaryCallback implements summary.SummaryCallback {

    final CeNoteFragment.SummaryOwner owner;

    SummaryCallback(CeNoteFragment.SummaryOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure() {
        ToastUtils.showToast(R.string.toast_generate_summary_failed);
    }

    /**
     * The cast requires the fragment's richTextComposer to be a RichTextComposerCe when success
     * arrives.
     */
    @Override
    public void onSuccess(String summary) {
        ((RichTextComposerCe) owner.fragment.richTextComposer).createSummary(summary);
    }
}

/*
 * Writes each emitted string as the summary of the fragment's preference, dropping values while
 * that preference is null.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class SummaryConsumer implements Consumer<String> {
    final NotebooksPreferenceFragment fragment;

    SummaryConsumer(NotebooksPreferenceFragment notebooksPreferenceFragment) {
        this.fragment = notebooksPreferenceFragment;
    }

    @Override
    public void accept(String str) throws Exception {
        if (this.fragment.preference != null) {
            this.fragment.preference.setSummary(str);
        }
    }
}

/*
 * Rx consumer that writes each emitted string as the summary of the fragment's summary preference;
 * non-string items throw ClassCastException.
 */
package com.evernote.ui;
import io.reactivex.functions.Consumer;

class NotebookSummaryConsumer implements Consumer {
    final NotebooksPreferenceFragment fragment;

    NotebookSummaryConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) throws Exception {
        String summary = (String) o;
        fragment.summaryPreference.setSummary(summary);
    }
}

package com.evernote.ui;

class NotebookSummaryConsumer implements zj.f_2 {
    final NotebooksPreferenceFragment fragment;

    NotebookSummaryConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) throws Exception {
        // Each value must be a String, or the cast throws.
        String summary = (String) o;
        fragment.summaryPreference.setSummary(summary);
    }
}

package com.evernote.ui;

import zj.f_2;

class SummaryConsumer implements f_2<String> {
    final NotebooksPreferenceFragment fragment;

    SummaryConsumer(NotebooksPreferenceFragment notebooksPreferenceFragment) {
        this.fragment = notebooksPreferenceFragment;
    }

    @Override
    public void accept(String str) throws Exception {
        // Values that arrive while the preference is null are dropped, not kept for later.
        if (this.fragment.preference != null) {
            this.fragment.preference.setSummary(str);
        }
    }
}

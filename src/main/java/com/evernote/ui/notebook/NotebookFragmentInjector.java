package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;

public final class NotebookFragmentInjector {
    private NotebookFragmentInjector() {
    }

    public static void injectPlurals(NotebookFragment instance, PluralFormatter plurals) {
        instance.pluralsFormatter = plurals;
    }
}

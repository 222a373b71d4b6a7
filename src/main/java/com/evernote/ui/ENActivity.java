package com.evernote.ui;

/**
 * A plain screen of the app, without a main fragment: the dialogs, handler and account of
 * {@link BetterActivity}.
 */
public class ENActivity extends BetterActivity {
}

/*
 * Builds a dialog telling the user that note history needs an upgrade. Cancel only closes it.
 * Upgrade opens the upgrade screen for this account with note versioning highlighted.
 */
package versiondialog;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.Account;
import com.evernote.ui.WebActivity;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.lightnote.R;

/**
 * A note's history is a premium feature: this dialog says so to other accounts and offers the
 * upgrade, with note history highlighted.
 */
public class NoteVersionDialog {
    private final AlertDialog dialog;

    public NoteVersionDialog(Context context, String noteGuid, Account account) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.note_history)
                .setMessage(R.string.note_history_desc)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.upgrade, (d, which) -> {
                    // The highlight is added to the same intent before it is started, and the
                    // intent carries the account together with the literal "perm_note_history".
                    Intent intent = WebActivity.createUpgradeIntent(account, context, "perm_note_history");
                    TierCarouselActivity.addHighlightedFeatureToIntent(intent, "NOTE_VERSIONING");
                    context.startActivity(intent);
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

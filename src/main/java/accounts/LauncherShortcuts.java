package accounts;

import android.app.Activity;
import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.ui.helper.NoteListCache;
import com.obnevio.lightnote.R;

import app.util.AppUtils;
import intents.NoteListIntents;
import space.link.LinkUtils;

/** Home-screen shortcuts to notes. */
public final class LauncherShortcuts {
    private LauncherShortcuts() {
    }

    /**
     * Asks the launcher for a shortcut that opens the note at the list's position; the note is
     * found by its guid, linked or not.
     */
    public static void create(NoteListCache notes, int position, Activity activity, Account account, boolean linked,
                              boolean duplicate) {
        Intent intent = new Intent(Intent.ACTION_VIEW, LinkUtils.noteUri(account, notes.getGuid(position), null))
                .setClass(activity, NoteListIntents.noteActivityClass());
        AppUtils.addShortcut(account, notes.getTitle(position), intent, R.drawable.ic_launcher_shortcut, null, duplicate);
    }
}

package link;

import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.util.Global;

/**
 * Builds the broadcast that a note was saved, under its new guid: the screens showing the note
 * read its old and new guid, the kind of save and the account it went to.
 */
public class LinkBuilder {
    protected final Intent intent = new Intent("com.obnevio.action.SAVE_NOTE_DONE");

    public void setNewNoteGuid(String guid) {
        intent.putExtra("guid", guid);
        intent.putExtra("note_guid", guid);
    }

    public void setOldNoteGuid(String guid) {
        intent.putExtra("old_guid", guid);
    }

    public void setType(int type) {
        intent.putExtra("note_type", type);
    }

    public void setNotify(boolean notify) {
        intent.putExtra("NOTIFY", notify);
    }

    public void setTargetBusiness(boolean business) {
        intent.putExtra("is_linked_flag", business);
    }

    public void setAccount(Account account) {
        Global.accountManager().attachAccount(intent, account);
    }

    public Intent build() {
        return intent;
    }
}

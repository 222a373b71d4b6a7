package cookie;

import app.note.Note;
import app.note.Resource;

import com.evernote.android.edam.EdamClientFactory;
import com.evernote.client.Account;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Brings the attachments of an account's notes onto the device: a note's resources are synced
 * without their data, which is fetched from the note store when the note is first worked on.
 */
public final class CookieHelper {
    private final Account account;

    private CookieHelper(Account account) {
        this.account = account;
    }

    public static CookieHelper forAccount(Account account) {
        return new CookieHelper(account);
    }

    /** Downloads the data of every resource of the note that has no file here yet. */
    public void ensureResourcesDownloaded(String noteGuid, String notebookGuid, boolean linked) throws Exception {
        Note note = EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), new File(Global.file().getLogDir()))
                .getNote(account.getAuthToken(), noteGuid, false, true, false, false);
        if (note.getResources() == null) {
            return;
        }
        for (Resource resource : note.getResources()) {
            if (resource.getData() == null || resource.getData().getBody() == null) {
                continue;
            }
            File file = new File(account.getFileHelper().getResourcePath(noteGuid, EdamClientFactory.toHexString(resource.getData().getBodyHash()), linked, true));
            if (!file.exists()) {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(resource.getData().getBody());
                } catch (Exception e) {
                    file.delete();
                    throw e;
                }
            }
        }
    }
}

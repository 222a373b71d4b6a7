/*
 * Assembles a note from a title, content and downloaded resources, then saves it as a draft. Calls
 * must come in order: startCreate stores the fields and shows a dialog, setResourceCount fixes how
 * many resources to expect, and onResourceDownloaded writes each base64 resource to a temp file,
 * turns it into an attachment and replaces its id in the content with the attachment hash. Once
 * the expected count is reached, the draft is saved through PublicNoteDraft, which reads this
 * object's fields, and the listener, cast to the web activity, receives 1 on success or 0 on
 * cancel or error. cancelCreateNote sets a flag that turns any later save into a 0 result.
 */
package app.publish;

import app.log.AppLogger;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublicNoteComposer {

    protected final static AppLogger LOG = new AppLogger(PublicNoteComposer.class.getSimpleName(), null);
    /**
     * Read directly by PublicNoteDraft when the draft is saved.
     */
    List<DraftResource> resources = new ArrayList<>();
    String noteTitle;
    String content;
    public String notebookGuid;

    /**
     * totalCount is set by setResourceCount; completedCount counts every download callback,
     * whether it succeeded or failed.
     */
    private int totalCount;
    private int completedCount;

    private DraftListener activity;
    private DraftNoteTask draft;

    private boolean cancelled;

    public interface DraftListener {
    }

    private File createTempFile(String path, boolean addExt) throws IOException {
        String name = addExt ? stripQuery(path) : path;
        String fileExt = null;
        String fileName = null;

        int index1 = name.lastIndexOf(".");
        if (index1 > name.lastIndexOf("/")) {
            fileExt = name.substring(index1);
        }

        // The name is always taken from the query-stripped path, whatever addExt says.
        name = stripQuery(path);
        index1 = name.lastIndexOf("/");
        if (index1 != -1) {
            fileName = name.substring(index1);
            index1 = fileName.lastIndexOf(".");
            if (index1 != -1) {
                fileName = fileName.substring(0, index1);
            }
        }

        if (fileName != null) {
            fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
        }
        // A path with no slash gives a null name, which becomes plain "res".
        if (fileName == null || fileName.length() < 3) {
            fileName = "res" + (fileName != null ? fileName : "");
        }

        // File.createTempFile needs a prefix of at least three characters, so a missing or short
        // prefix is padded above.
        return File.createTempFile(fileName, fileExt, new File(Global.file().getTempDir()));
    }

    /**
     * Decode and write errors are only logged, so the file can be left empty or partial and the
     * caller still attaches it.
     */
    private void writeBase64ToFile(String base64, String path) {
        FileOutputStream fos = null;
        try {
            byte[] binary = Base64.decode(base64, Base64.DEFAULT);
            fos = new FileOutputStream(path);
            fos.write(binary);
        } catch (Exception e) {
            LOG.logError("" + e.getMessage(), null);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LOG.logError("" + e.getMessage(), null);
            }
        }
    }

    /**
     * Anything TextHighlightUtil.isEmpty treats as empty becomes an empty string; otherwise
     * everything from the first '?' on is dropped.
     */
    private String stripQuery(String url) {
        if (TextHighlightUtil.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf("?");
        if (index != -1) {
            return url.substring(0, index);
        }
        return url;
    }

    /**
     * The draft content comes from a PublicNoteDraft wrapping this composer. The listener receives
     * 1 after a save, and 0 when cancelled or when saving throws.
     */
    private void saveDraft() {
        try {
            if (!cancelled) {
                final Context context = Evernote.getAppContext();
                final Account acct = Global.accountManager().getAccount();
                final String notebookGuid0 = this.notebookGuid;
                draft = new DraftNoteTask(context, null, notebookGuid0, false
                        , false, new PublicNoteDraft(this), acct);
                draft.save();
                if (activity != null) {
                    ((OfficialNotebookWebActivity) activity).notifySaveResult(1);
                }
            } else if (activity != null) {
                ((OfficialNotebookWebActivity) activity).notifySaveResult(0);
            }
        } catch (Exception e) {
            LOG.logError("saveDraft:: exception: " + e.getMessage(), null);
            if (activity != null) {
                ((OfficialNotebookWebActivity) activity).notifySaveResult(0);
            }
        }
    }

    /**
     * Every occurrence of the id in the content becomes the attachment hash; replaceAll reads the
     * id as a regular expression. If the attachment cannot be created, the error is logged, the
     * resource is skipped and its id stays in the content.
     */
    private void addResource(File file, String resoruceId) {
        try {
            final DraftResource resource = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);
            final String hash = resource.getHash();
            if (!TextUtils.isEmpty(content)) {
                content = content.replaceAll(resoruceId, hash);
            }
            ((List) resources).add(resource);
        } catch (IOException e) {
            LOG.logError("updateResources:: exception: " + e.getMessage(), null);
        }
    }

    /**
     * The flag is set before discarding, so a save that arrives later reports 0 instead of
     * creating a note.
     */
    public void cancelCreateNote() {
        cancelled = true;
        try {
            if (draft != null) {
                draft.discard();
            }
            if (activity != null) {
                ((OfficialNotebookWebActivity) activity).notifySaveResult(0);
            }
        } catch (IOException e) {
            LOG.logError("cancelCreateNote:: exception: " + e.getMessage(), null);
        }
    }

    /**
     * Empty content returns before any field is stored or the dialog is shown. An empty notebook
     * name is replaced by the account's default notebook guid, so notebookGuid holds whichever of
     * the two was used.
     */
    public void startCreate(String title, String notebookName, String content, DraftListener activity) {
        final Account acct = Global.accountManager().getAccount();

        if (TextHighlightUtil.isEmpty(content)) {
            return;
        }

        if (TextHighlightUtil.isEmpty(notebookName)) {
            notebookName = acct.getInfo().getDefaultNotebookGuid();
        }

        this.noteTitle = title;
        this.content = content;
        this.notebookGuid = notebookName;
        this.activity = activity;
        ((OfficialNotebookWebActivity) this.activity).betterShowDialog(830);
    }

    /**
     * The draft is saved once, when completedCount reaches totalCount. A download that throws is
     * still counted.
     */
    public void onResourceDownloaded(com.evernote.officialnotebook.model.Resource resource) {
        // totalCount must be set first. While it is still 0, the first callback raises
        // completedCount to 1, the counts never become equal, and no save happens. With totalCount
        // 2, the second callback triggers the save.
        try {
            String src = resource.src;
            File file = createTempFile(src, true);
            if (file != null) {
                writeBase64ToFile(resource.value, file.getAbsolutePath());
            }
            addResource(file, resource.hash);
            completedCount++;
            if (completedCount == totalCount) {
                saveDraft();
            }
        } catch (Exception e) {
            e.printStackTrace();
            completedCount++;
            if (completedCount == totalCount) {
                saveDraft();
            }
        }
    }

    /**
     * Zero saves at once, because no download callback will follow to trigger it.
     */
    public void setResourceCount(int count) {
        this.totalCount = count;
        if (count == 0) {
            saveDraft();
        }
    }
}

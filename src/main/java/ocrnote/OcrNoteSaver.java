/*
 * Turns the images and recognised text of an OCR run into a new note and saves it through a draft
 * task. save builds ENML content with one block per image: the image as an attachment referenced
 * by its hash, then the image's text line by line. It hands the content, the attachments and the
 * title to a DraftNoteTask. The task reports back through onSaveFinish, which logs the outcome,
 * shows a toast when asked and runs the onSaved callback only after a save without error.
 */
package ocrnote;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import app.log.AppLogger;

import codec.ImageBase64Encoder;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.ocr.bean.OcrImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import request.AbstractSaveRequest;

/**
 * Saves the images of an OCR run as a new note in a notebook: each image, followed by the text
 * recognised in it. The note takes the title of the note the OCR was started from, if any.
 */
public class OcrNoteSaver {

    private static final AppLogger LOG = AppLogger.forClass(OcrNoteSaver.class);

    private final String notebookGuid;
    private final List<OcrImage> images;
    /**
     * Runs only after a successful save; it may be null.
     */
    private final Runnable onSaved;
    /**
     * Used only in the debug log of the finished save.
     */
    private final String sourceGuid;
    private final String sourceTitle;

    public OcrNoteSaver(String notebookGuid, List<OcrImage> images, Runnable onSaved, String sourceGuid, String sourceTitle) {
        this.notebookGuid = notebookGuid;
        this.images = images;
        this.onSaved = onSaved;
        this.sourceGuid = sourceGuid;
        this.sourceTitle = sourceTitle;
    }

    /** Writes the note in the background; with notify, a toast tells whether it was saved. */
    public void save(final boolean notify) {
        final Context context = Evernote.getAppContext();
        try {
            final List<DraftResource> resources = new ArrayList<>();
            StringBuilder body = new StringBuilder();
            for (OcrImage image : images) {
                // An image is attached only when its path is a content URI or names a file that
                // exists; otherwise the image is left out, but its text is still added.
                if (!TextUtils.isEmpty(image.getImagePath()) && (image.getImagePath().startsWith(ContentResolver.SCHEME_CONTENT + ":")
                        || new File(image.getImagePath()).exists())) {
                    Attachment attachment = new Attachment(context, ImageBase64Encoder.uriOf(image.getImagePath()), null);
                    resources.add(attachment);
                    // The same attachment object supplies the hash in this tag and is added to
                    // resources, which keeps the tag and the resource in step.
                    body.append("<div><en-media hash=\"").append(attachment.getHash()).append("\" type=\"").append(attachment.mMime).append("\"/></div>");
                }
                if (!TextUtils.isEmpty(image.getText())) {
                    // Each line becomes its own HTML-encoded div, so the text "a\nb<c" yields
                    // <div>a</div><div>b&lt;c</div>.
                    for (String line : image.getText().split("\n")) {
                        body.append("<div>").append(TextUtils.htmlEncode(line)).append("</div>");
                    }
                }
            }
            final String enml = toEnml(body.toString());
            // An empty or null source title falls back to the default OCR note title string.
            final String title = TextUtils.isEmpty(sourceTitle) ? context.getString(R.string.ocr_note_title) : sourceTitle;
            Account account = Global.accountManager().getAccount();
            DraftNoteTask draft = new DraftNoteTask(context, null, notebookGuid, false, true, new AbstractSaveRequest() {
                @Override
                public String getNoteContent() {
                    return enml;
                }

                @Override
                public List<DraftResource> getDraftResources() {
                    return resources;
                }

                @Override
                public void getMetaInfo(DraftMeta editor) {
                    editor.setTitle(title);
                }

                @Override
                public void onSaveFinish(String error, String noteGuid, boolean flag) {
                    LOG.logDebug("OCR note saved from " + sourceGuid + ": " + noteGuid + ", error=" + error, null);
                    if (notify) {
                        ToastUtils.showToast(TextUtils.isEmpty(error) ? R.string.ocr_note_saved : R.string.create_error);
                    }
                    if (onSaved != null && TextUtils.isEmpty(error)) {
                        onSaved.run();
                    }
                }
            }, account);
            draft.start();
        } catch (Exception e) {
            LOG.logError("could not save the OCR note", e);
            if (notify) {
                ToastUtils.showToast(R.string.create_error);
            }
        }
    }

    /**
     * Wraps the body in the XML declaration, the ENML doctype and the en-note root. The content is
     * inserted as it is, so callers must pass markup that is already escaped.
     */
    static String toEnml(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
                + content + "</en-note>";
    }
}

/*
 * Runs the note editor's neighbouring jobs under Robolectric with the signed-in account and server
 * that SignedInJobTest provides: a quick reminder, a file attached from the notes list's create
 * menu, the note info screen, and the long-image preview with its watermarks. Results are read
 * back from the account's SQLite tables and its ENML and resource files, and noteColumn is the
 * shared lookup that NoteEditJobsTest also calls. Screens finish their work asynchronously, so
 * each step either polls with PaymentJobsTest.waitFor or plays the editor page in bounded turns
 * through NoteEditJobsTest.playPage, which answers the page's scripts via the noteEditor bridge
 * after onPageLoaded has been reported.
 */
package com.evernote.note;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.eninkcontrol.InkJobTest;
import com.evernote.messaging.notesoverview.HexUtil;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.QuickReminderActivity;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;
import com.evernote.ui.NoteInfoActivity;
import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The note editor's jobs with a signed-in account: quick reminder, an attachment from the create menu, note info and its sharing row. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest extends SignedInJobTest {
    /** The column of the account's note of that title, or null while there is none. */
    static String noteColumn(Account account, String title, String column) {
        // Takes the first row whose title matches; with duplicate titles the query has no ORDER
        // BY, so which row wins is not fixed. Try-with-resources closes the cursor on every path.
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes",
                new String[]{column}, "title=?", new String[]{title}, null, null, null)) {
            // An empty result gives null, which callers treat as the note not being saved yet.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            // Rethrown unchecked so callers, such as the lambdas given to waitFor, need not
            // declare it.
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void aQuickReminderMakesANoteWithAReminder() throws Exception {
        // setupActivity takes the screen through create, start and resume before any field is
        // touched.
        QuickReminderActivity reminder = Robolectric.setupActivity(QuickReminderActivity.class);
        ((EditText) reminder.findViewById(R.id.reminder_title)).setText("Call Bob");
        // The OK button must already be enabled once a title is typed.
        assertTrue(reminder.findViewById(R.id.reminder_ok).isEnabled());
        reminder.findViewById(R.id.reminder_ok).performClick();

        // Saving completes after the click returns, so this polls until the note's row has a
        // task_date.
        PaymentJobsTest.waitFor(() -> noteColumn(account, "Call Bob", "task_date") != null);
        // A task_date of "0" would pass the wait, so the value must also differ from "0".
        assertFalse("0".equals(noteColumn(account, "Call Bob", "task_date")));
    }

    /** The info screen of an uploaded note of that title, opened from its editor's menu, once it shows the note's dates. */
    private NoteInfoActivity noteInfo(String title) throws Exception {
        NewNoteActivity note = NoteEditJobsTest.openUploadedNote(server, account, title);
        NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.editor_note_info));
        // Robolectric records the started intent without launching it, so the info screen is built
        // from getNextStartedActivity.
        NoteInfoActivity info = Robolectric.buildActivity(NoteInfoActivity.class, org.robolectric.Shadows.shadowOf(note).getNextStartedActivity()).setup().get();
        // The dates fill in after setup; polling the created date means callers get a screen that
        // has loaded.
        PaymentJobsTest.waitFor(() -> ((TextView) info.findViewById(R.id.created_date)).length() > 0);
        return info;
    }

    /** Job 64: the notes list's Attachment asks for a file, which goes into the new note that back saves. */
    @Test
    public void aFilePickedForTheCreateMenusAttachmentIsSavedInTheNewNote() throws Exception {
        Activity main = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        main.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        // Idling the main looper runs the menu's posted work so its entries exist before the
        // tappable check.
        ShadowLooper.idleMainLooper();
        PaymentJobsTest.assertTappable(main.findViewById(R.id.skittle_3));
        main.findViewById(R.id.skittle_3).performClick();
        // Built from the intent the menu started, since Robolectric launches nothing by itself.
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = ((CeNoteFragment) editor.getMainFragment()).composer.webView;
        // The page talks to the app through the interface registered as noteEditor, and the test
        // plays the page's side through it.
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        bridge.onPageLoaded(false, true);
        InkJobTest.HoldingPage holding = new InkJobTest.HoldingPage();
        // Forty turns answer the scripts the editor runs on load; HoldingPage supplies the answers
        // and receives each new script.
        NoteEditJobsTest.playPage(page, bridge, 40, holding::answer, holding::seen);
        // Attaching starts a chooser for a result, and its EXTRA_INTENT carries the GET_CONTENT
        // request checked next.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        // An 8x6 PNG written to the cache dir is the picked file; its bytes are compared with the
        // stored resource at the end.
        File picture = new File(editor.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the chooser's result delivers the pick to the editor.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Single turns, capped at 400, until holding.held gains an entry; only then is back sent.
        for (int i = 0; i < 400 && holding.held.isEmpty(); i++) NoteEditJobsTest.playPage(page, bridge, 1, holding::answer, holding::seen);
        // A down event followed by an up event makes one full back press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) editor.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        // Holds the resource's note guid and its hash as hex, the form the en-media tag uses.
        String[] saved = new String[2];
        for (int i = 0; i < 400 && saved[0] == null; i++) {
            NoteEditJobsTest.playPage(page, bridge, 1, holding::answer, holding::seen);
            // Polls the resources table each turn; if no row appears within 400 turns, saved[0]
            // stays null and the file reads below fail.
            try (Cursor resource = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT note_guid, hash FROM resources", null)) {
                if (resource.moveToFirst()) saved = new String[]{resource.getString(0), HexUtil.encode(resource.getBlob(1))};
            }
        }
        String enml = new String(Files.readAllBytes(Paths.get(account.getFileHelper().getEnmlPath(saved[0], false, false, false))), StandardCharsets.UTF_8);
        // The ENML is the failure message, so a mismatch shows the whole markup.
        assertTrue(enml, enml.contains("<en-media hash=\"" + saved[1] + "\" type=\"image/png\""));
        // The stored resource file must be byte-identical to the picked PNG.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(Paths.get(account.getFileHelper().getResourcePath(saved[0], saved[1], false, false))));
    }

    @Test
    public void noteInfoShowsTheNotesNotebookAndDatesAndNoHistoryForANewNote() throws Exception {
        NoteInfoActivity info = noteInfo("Plans");
        assertEquals("ann's notebook", ((TextView) info.findViewById(R.id.notebook_name)).getText().toString());
        // isShown is false if the view or any ancestor is not visible, so this holds however the
        // button is hidden.
        assertFalse(info.findViewById(R.id.btn_history).isShown());
    }

    @Test
    public void theNotesPictureBecomesALongImageWithAFooterToShare() throws Exception {
        // The preview takes a note guid and, below, one image path per theme under
        // extra_<mode>_image_path.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LongImagePreviewActivity.class)
                .putExtra("extra_guid", "note-1");
        for (String mode : new String[]{"light", "dark"}) {
            java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), mode + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                // Each theme's image is 40 wide and 60 tall.
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.putExtra("extra_" + mode + "_image_path", file.getPath());
        }
        LongImagePreviewActivity preview = Robolectric.buildActivity(LongImagePreviewActivity.class, intent).setup().get();
        SubsamplingScaleImageView image = preview.findViewById(R.id.image);
        // Decoding is asynchronous; a source width of 40 means the picture has loaded.
        PaymentJobsTest.waitFor(() -> image.getSWidth() == 40);
        // With the width still 40, a height above 60 shows content added beneath the 40x60
        // picture.
        assertTrue(image.getSHeight() > 60);
        PaymentJobsTest.assertTappable(preview.findViewById(R.id.back));
        // A back button with no drawable could pass the tappable check while showing nothing, so
        // its icon is checked too.
        assertTrue(((android.widget.ImageView) preview.findViewById(R.id.back)).getDrawable() != null);
        // The watermark's editor opens over the preview once a watermark is picked, and its back closes it.
        // The watermarks come from the material store after the preview opens.
        androidx.recyclerview.widget.RecyclerView watermarks = preview.findViewById(R.id.recyclerview);
        PaymentJobsTest.waitFor(() -> watermarks.getChildCount() > 1);
        // The wait above guarantees that index 1 exists.
        watermarks.getChildAt(1).performClick();
        preview.findViewById(R.id.edit_watermark).performClick();
        PaymentJobsTest.waitFor(() -> preview.findViewById(R.id.edit_text) != null && preview.findViewById(R.id.edit_text).isShown());
        // The editor is found by its fragment tag, and its own back button, not the activity's,
        // closes it.
        preview.getSupportFragmentManager().findFragmentByTag("EditorWatermarkFragment").requireView().findViewById(R.id.back).performClick();
        // findViewById returning null shows the editor's views left the hierarchy, not merely that
        // they were hidden.
        PaymentJobsTest.waitFor(() -> preview.findViewById(R.id.edit_text) == null);

        preview.findViewById(R.id.save).performClick();
        // Save is judged only by some dialog showing; the dialog's content is not checked.
        PaymentJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 71: a synced watermark group that names no watermark still lets the preview list the watermarks. */
    @Test
    public void theWatermarksListWhenTheSyncedGroupNamesNone() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The group info is written before the preview opens, under the key AppUtils2 derives for
        // the sharing watermark type; mode 0 is Context.MODE_PRIVATE.
        try (java.io.FileOutputStream out = context.openFileOutput(app.util.AppUtils2.INSTANCE.getGroupInfoKey(app.theme.model.ThemeType.SHARING_WATER_MARK), 0)) {
            // The empty materialIds list is the case under test.
            out.write("{\"code\":\"0\",\"result\":{\"groupinfo\":[{\"materialIds\":[]}]}}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        LongImagePreviewActivity preview = Robolectric.buildActivity(LongImagePreviewActivity.class,
                new Intent(context, LongImagePreviewActivity.class).putExtra("extra_guid", "note-1")).setup().get();
        androidx.recyclerview.widget.RecyclerView watermarks = preview.findViewById(R.id.recyclerview);
        // More than one row shows the list still fills despite the empty group.
        PaymentJobsTest.waitFor(() -> watermarks.getChildCount() > 1);
    }
}

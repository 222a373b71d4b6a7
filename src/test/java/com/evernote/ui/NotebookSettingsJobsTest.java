/*
 * Drives two signed-in flows through Robolectric against the local server: sharing a notebook from
 * the notebook list, and reading picked images into a note. The account and server come from
 * SignedInJobTest. serviceNotebook and addHome put a local notebook named Home in the account's
 * database, under the guid the server reports as the default notebook. The sharing test fills the
 * composer, then runs MessageSyncService by hand to send the queued message. The reading test
 * seeds two photos and drives the scan camera, the album picker and the reading list until Done
 * saves a note. count reads single numbers from the account database for both tests.
 */
package com.evernote.ui;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.obnevio.lightnote.MemoJobsTest;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OcrApi;

/** Sharing a notebook (job 75) and reading images into a note (83), signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class NotebookSettingsJobsTest extends SignedInJobTest {
    /** The guid of the account's notebook at the service. */
    private String serviceNotebook() throws Exception {
        // A session is built for the test's account so the call below reaches the same server the
        // app talks to.
        EvernoteSession session = EvernoteService.getSession2(RuntimeEnvironment.getApplication(), account);
        // The default notebook's guid comes from the server, so a local notebook stored under it
        // matches a notebook the server already knows.
        return session.getSyncConnection().getClient().getDefaultNotebook(session.getAuthenticationToken()).getGuid();
    }

    /** Puts a notebook named Home in the account's database. */
    private void addHome(String guid) {
        android.content.ContentValues values = EvernoteService.buildNotebookValues("Home", null, false);
        // The guid is put into the values explicitly, so the row carries exactly the guid the
        // caller passed.
        values.put("guid", guid);
        // The row is inserted through the provider's notebooks URI rather than raw SQL, so the
        // notebook list reads it through its usual path.
        account.getTimer().insert(com.evernote.publicinterface.ProviderUris.Notebooks.notebooksUri, values);
    }

    @Test
    public void aNotebookSharedFromTheNotebookListGoesToTheAddressAsAChatMessage() throws Exception {
        // Home gets the server's notebook guid, so the shared notebook and the attachment row
        // checked later both refer to that guid.
        String guid = serviceNotebook();
        addHome(guid);
        EvernoteFragmentActivity notebooks = (EvernoteFragmentActivity) NotebookAndTagJobsTest.notebooksInTheShell(server);
        NotebookAndTagJobsTest.tapInNotebookMenu(notebooks, "Home", R.string.share_nb);

        // The composer is built from the intent the notebook menu started; setup takes it to the
        // resumed state so its fragment and views exist.
        ProfileSharingActivity composer = Robolectric.buildActivity(ProfileSharingActivity.class, shadowOf(notebooks).getNextStartedActivity()).setup().get();
        EvernoteFragment sharing = composer.getMainFragment();
        assertEquals(composer.getString(R.string.share_notebook_actionbar), sharing.getTitle());
        android.widget.EditText to = sharing.getView().findViewById(R.id.bubble_field_edit_text);
        to.setText("bob@example.com");
        // The Done editor action is sent so the typed address is taken in as a recipient before
        // sharing.
        to.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        ((android.widget.EditText) sharing.getView().findViewById(R.id.message_input)).setText("Our plans");
        // A RoboMenuItem carrying the share id calls the fragment's options handler directly,
        // without inflating a real menu.
        sharing.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share));

        // The outbound message is written asynchronously, so the test waits for exactly one row
        // before running the sender.
        PaymentJobsTest.waitFor(() -> count("SELECT count(*) FROM outbound_messages") == 1);
        // Robolectric runs no job scheduler: the send the app queued is handed to the service here.
        java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is protected in JobIntentService, so reflection with setAccessible is
        // needed to call it from the test.
        work.setAccessible(true);
        // The intent carries the account through putAccount, which tells the service whose queued
        // message to send.
        work.invoke(Robolectric.setupService(MessageSyncService.class),
                Global.accountManager().putAccount(new Intent(MessageSyncService.SEND_MESSAGE_ACTION), account));
        // A single attachment row must name the shared notebook by both its guid and its title.
        assertEquals(1, count("SELECT count(*) FROM message_attachments WHERE guid=? AND title=?", guid, "Home"));
        // The server must have recorded exactly one invite for the one recipient.
        assertEquals(1, server.inviteIds().size());
    }

    /**
     * Returns the first column of the first row, or 0 when the query gives no rows. args bind to
     * the ? marks in order. The IOException is rethrown as an AssertionError, so lambdas passed to
     * waitFor can call this without a throws clause.
     */
    private long count(String query, String... args) {
        try (android.database.Cursor c = account.getDatabaseHelper().getWritableDatabase().rawQuery(query, args)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void imagesPickedForOcrAreReadAtTheServiceAndSavedAsANote() throws Exception {
        // nb-home is the local guid the saved note must land in; the query that waits for the note
        // filters on it.
        addHome("nb-home");
        account.getInfo().setDefaultNotebookGuid("nb-home");
        // Read storage lets the album list the media store; write is granted alongside it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds two PNG pictures in the media store for the album to list.
        com.obnevio.ObnevioLibraryJobsTest.Photos.setUp("page1.png", "page2.png");
        // A camera given to this device: the notes list's Scan text opens the scan camera, and back there leaves the notes list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.camera2.CameraManager.class))
                .addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        // First pass: backing out of the camera finishes it, and its result is forwarded to the
        // shell, which must stay open and still show the empty notes list.
        Activity main = NotebookAndTagJobsTest.notesInTheShell(server);
        Intent scan = scanText(main);
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, scan).setup().get();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertFalse(main.isFinishing());
        // The shell still shows its notes list, as yet empty.
        assertTrue(main.findViewById(R.id.empty_view_container).isShown());

        // Scan text again; the camera's album button opens the album, where both pictures of the media store are picked.
        scan = scanText(main);
        // Second pass builds a fresh camera from the new scan intent.
        camera = Robolectric.buildActivity(MagicCameraActivity.class, scan).setup().get();
        android.view.ViewGroup preview = camera.findViewById(com.evernote.android.multishotcamera.R.id.amsc_preview_container);
        // The album button is found by position, as the first child of the preview container's
        // last child, so a change in that layout's child order breaks this lookup.
        android.view.View albumButton = ((android.view.ViewGroup) preview.getChildAt(preview.getChildCount() - 1)).getChildAt(0);
        PaymentJobsTest.assertTappable(albumButton);
        albumButton.performClick();
        // Forwarding the camera's result lets the shell start the album picker, whose intent is
        // fetched next.
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent pick = MemoJobsTest.Companion.started(main, com.obnevio.album.ui.AlbumActivity.class);
        Activity album = Robolectric.buildActivity(com.obnevio.album.ui.AlbumActivity.class, pick).setup().get();
        androidx.recyclerview.widget.RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        // The grid holds one more item than the two pictures; the loop clicks positions 1 and 2
        // and leaves position 0 alone.
        PaymentJobsTest.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        for (int position = 1; position <= 2; position++) {
            // Measuring and laying out before each click makes sure a view holder exists at that
            // position; each click may rebind the grid.
            grid.measure(0, 0);
            grid.layout(0, 0, 1000, 2000);
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        album.findViewById(R.id.tv_confirm).performClick();
        // The album's result is handed to the shell with RESULT_OK, which starts the reading list
        // fetched next.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // Each picture is read at the service and shows in its row (a pay wall may open first).
        Intent read = MemoJobsTest.Companion.started(main, com.obnevio.ocr.ui.OcrIdentifyListActivity.class);
        Activity list = Robolectric.buildActivity(com.obnevio.ocr.ui.OcrIdentifyListActivity.class, read).setup().get();
        android.widget.ListView images = list.findViewById(R.id.ocr_image_list);
        // Waits for two rows and for the server to count two reading uses against this user.
        PaymentJobsTest.waitFor(() -> images.getAdapter().getCount() == 2 && OcrApi.used(server, account.getUserId()) == 2);
        for (int row = 0; row < 2; row++) {
            // A copy of the loop index is needed, because the lambda can only capture an
            // effectively final variable.
            int at = row;
            // Each row must settle on the ocr_item_no_text string, so the wait polls until the
            // reading for that row has finished.
            PaymentJobsTest.waitFor(() -> list.getString(R.string.ocr_item_no_text).contentEquals(
                    ((android.widget.TextView) images.getAdapter().getView(at, null, images).findViewById(R.id.ocr_text)).getText()));
            // The row's thumbnail must hold a drawable, showing that the picked image was loaded.
            assertTrue(((android.widget.ImageView) images.getAdapter().getView(row, null, images).findViewById(R.id.ocr_thumbnail)).getDrawable() != null);
        }

        // Done saves both pictures in the new note.
        list.findViewById(R.id.ocr_done).performClick();
        String title = list.getString(R.string.ocr_note_title);
        // Waits for a single note with the ocr_note_title title in nb-home and two PNG resources
        // on it, each with a positive length.
        PaymentJobsTest.waitFor(() -> count("SELECT count(*) FROM notes WHERE title=? AND notebook_guid='nb-home'", title) == 1
                && count("SELECT count(*) FROM resources r JOIN notes n ON r.note_guid=n.guid WHERE n.title=? AND r.mime='image/png' AND r.length>0", title) == 2);
        // The note's text places each picture by its hash.
        try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT r.note_guid, r.hash FROM resources r JOIN notes n ON r.note_guid=n.guid WHERE n.title=?", new String[]{title})) {
            // One row per resource. The ENML file is read from the path the file helper gives for
            // that note's guid.
            while (c.moveToNext()) {
                String enml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(account.getFileHelper()
                        .getEnmlPath(c.getString(0), false, false, false))), java.nio.charset.StandardCharsets.UTF_8);
                // Each resource's hash, as hex, must appear in the note text, and the text must
                // not contain the word null. On failure the ENML is printed.
                assertTrue(enml, enml.contains(com.evernote.android.edam.HashUtils.bytesToHex(c.getBlob(1))) && !enml.contains("null"));
            }
        }
    }

    /** Taps the notes list's Scan text, under its More; the scan camera it opens. */
    private static Intent scanText(Activity main) throws InterruptedException {
        // The arrow menu is opened first; skittle_5 must then be shown before it is clicked.
        main.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        assertTrue(main.findViewById(R.id.skittle_5).isShown());
        main.findViewById(R.id.skittle_5).performClick();
        // Returns the intent the shell started for MagicCameraActivity, so callers can build the
        // camera and later pass the same intent to receiveResult.
        return MemoJobsTest.Companion.started(main, MagicCameraActivity.class);
    }
}

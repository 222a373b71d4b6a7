package com.evernote.ui;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.notebook.NotebookShareActivity;
import com.evernote.ui.notebook.SharedNotebookSession;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OcrApi;

/** Sharing a notebook (job 75), the notebook settings (77), the smart notebook's settings (81) and reading images into a note (83), signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class NotebookSettingsJobsTest extends SignedInJobTest {
    /** The guid of the account's notebook at the service. */
    private String serviceNotebook() throws Exception {
        EvernoteSession session = EvernoteService.getSession2(RuntimeEnvironment.getApplication(), account);
        return session.getSyncConnection().getClient().getDefaultNotebook(session.getAuthenticationToken()).getGuid();
    }

    /** Puts a notebook named Home in the account's database. */
    private void addHome(String guid) {
        android.content.ContentValues values = EvernoteService.buildNotebookValues("Home", null, false);
        values.put("guid", guid);
        account.getTimer().insert(com.evernote.publicinterface.ProviderUris.Notebooks.notebooksUri, values);
    }

    /** The notebooks screen's row of this notebook. */
    private static android.view.View notebookRow(Activity notebooks, String name) throws InterruptedException {
        PaymentJobsTest.waitFor(() -> notebooks.findViewById(R.id.list) != null);
        android.widget.ListView list = notebooks.findViewById(R.id.list);
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView title = row.findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aNotebookSharedFromTheNotebookListInvitesTheAddress() throws Exception {
        String guid = serviceNotebook();
        addHome(guid);
        androidx.fragment.app.FragmentActivity notebooks = Robolectric.buildActivity(com.obnevio.notebook.activity.NotebookActivity.class).setup().get();
        notebookRow(notebooks, "Home").performLongClick();
        androidx.fragment.app.Fragment page = notebooks.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        page.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share_nb));

        Intent intent = shadowOf(notebooks).getNextStartedActivity();
        NotebookShareActivity share = Robolectric.buildActivity(NotebookShareActivity.class, intent).setup().get();
        ((com.evernote.ui.bubblefield.BubbleField<?>) share.findViewById(R.id.bubble_field)).setText("bob@example.com");
        share.getSupportActionBar().getCustomView().performClick();

        PaymentJobsTest.waitFor(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        notestore.Invitation invited = new SharedNotebookSession(share, account, guid, false).getNotebookShare().getInvitations().get(0);
        assertEquals("bob@example.com", invited.getRecipientUserIdentity().getStringIdentifier());
    }

    /** The settings screen on its notebooks page. */
    private PreferenceFragment notebookSettings() {
        Intent intent = Global.accountManager().putAccount(new Intent(), account)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotebooksPreferenceFragment.class.getName());
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void theNotebookSettingsCountTheNotebooksAndOpenThem() throws Exception {
        addHome("nb-home");
        PreferenceFragment page = notebookSettings();
        android.preference.Preference notebooks = page.findPreference("NOTEBOOKS");
        PaymentJobsTest.waitFor(() -> notebooks.getSummary() != null);
        assertTrue(notebooks.getSummary().toString(), notebooks.getSummary().toString().startsWith("1 notebook"));

        notebooks.performClick(page.getPreferenceScreen());
        assertEquals(com.obnevio.notebookstack.NotebookStackActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSmartNotebookStickersFileIntoTheDefaultNotebook() throws Exception {
        addHome("nb-home");
        account.getInfo().setDefaultNotebookGuid("nb-home");

        PreferenceFragment page = notebookSettings();
        page.findPreference("SMART_NOTEBOOK").performClick(page.getPreferenceScreen());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SmartNotebookSettingsActivity settings = Robolectric.buildActivity(SmartNotebookSettingsActivity.class, opened).setup().get();
        android.widget.ListView list = settings.findViewById(R.id.list);
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null);
        assertEquals(stickers.StickerType.values().length, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Home"));
        try (android.database.Cursor c = account.getDatabaseHelper().getWritableDatabase().rawQuery(
                "SELECT notebook_guid FROM smart_tags_table WHERE sticker_id=?", new String[] {"1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("nb-home", c.getString(0));
        }
    }

    @Test
    public void imagesPickedForOcrAreReadAtTheServiceAndSavedAsANote() throws Exception {
        addHome("nb-home");
        account.getInfo().setDefaultNotebookGuid("nb-home");
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        com.obnevio.album.bean.AlbumFile picked = new com.obnevio.album.bean.AlbumFile();
        picked.setPath(picture.getPath());
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        host.setup();
        app.tasks.OcrManager.getInstance().handleActivityResult(host.get(), null, 404,
                new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", new java.util.ArrayList<>(java.util.List.of(picked))));

        PaymentJobsTest.waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Activity list = Robolectric.buildActivity(com.obnevio.ocr.ui.OcrIdentifyListActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        android.widget.ListView images = list.findViewById(R.id.ocr_image_list);
        PaymentJobsTest.waitFor(() -> images.getAdapter().getCount() == 1 && list.getString(R.string.ocr_item_no_text).contentEquals(
                ((android.widget.TextView) images.getAdapter().getView(0, null, images).findViewById(R.id.ocr_text)).getText()));
        assertEquals(1, OcrApi.used(server, account.getUserId()));

        list.findViewById(R.id.ocr_done).performClick();
        String title = list.getString(R.string.ocr_note_title);
        PaymentJobsTest.waitFor(() -> {
            try (android.database.Cursor c = account.getDatabaseHelper().getWritableDatabase().rawQuery(
                    "SELECT notebook_guid FROM notes WHERE title=?", new String[] {title})) {
                return c.moveToFirst() && "nb-home".equals(c.getString(0));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}

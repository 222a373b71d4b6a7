/*
 * Exercises two business-member flows against a server object that each test starts fresh and
 * stops afterwards, driving real activities under Robolectric. The first test seeds two notebooks,
 * syncs them to the signed-in account, and opens each one's sharing screen from the notebook list.
 * The unpublished notebook's publish row must do nothing, while the published one's row opens the
 * publishing editor; the edited description and permission are then saved back to the server. The
 * second test walks the note menu's export from upsell, through a connect reminder, to a confirmed
 * import that the server counts per note guid.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.note.NoteList;
import app.note.NotebookPrivilege;
import app.note.ServiceLevel;
import com.evernote.client.SyncService;
import com.evernote.note.NoteEditJobsTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.obnevio.lightnote.R;
import note.BusinessNotebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;
import server.UserAccount;

/** Publishing a business notebook to its business (job 76) and exporting a note to the team app (55), signed in at the stand-in service as a business member. */
@RunWith(RobolectricTestRunner.class)
public class NotebookPublishJobTest {
    private StandInServer server;

    @Before
    public void startService() throws Exception {
        // A new server per test, stopped in the After method, keeps accounts, notebooks and import
        // counts from leaking between tests.
        server = StandInServer.start(0);
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** A notebook of the business, as its note store holds it. */
    private static NoteList addNotebook(UserAccount business, String guid, String name, int usn) {
        NoteList notebook = new NoteList();
        notebook.setGuid(guid);
        notebook.setName(name);
        notebook.setUpdateSequenceNum(usn);
        // The map is keyed by guid, so a repeated guid replaces the earlier notebook instead of
        // adding a second one.
        business.notebooks().put(guid, notebook);
        return notebook;
    }

    /** The sharing screen that the notebook list's Share opens for this notebook. */
    private static ProfileSharingActivity share(EvernoteFragmentActivity notebooks, String name) throws Exception {
        NotebookAndTagJobsTest.tapInNotebookMenu(notebooks, name, R.string.share_nb);
        // getNextStartedActivity consumes the intent that Share started, and setup runs the screen
        // through create, start and resume before it is returned.
        return Robolectric.buildActivity(ProfileSharingActivity.class, shadowOf(notebooks).getNextStartedActivity()).setup().get();
    }

    /** The action of the sharing screen's publish row, once the notebook's sharing has loaded. */
    private static TextView publishAction(ProfileSharingActivity composer) throws Exception {
        RecyclerView rows = composer.getMainFragment().getView().findViewById(R.id.list);
        // Rows load asynchronously; more than two items means the sharing data has arrived and
        // position 1, the publish row, exists.
        PaymentJobsTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);
        // RecyclerView only creates view holders during layout, so without this measure and layout
        // the lookup below would return null and the width check later would see zero.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_text);
    }

    @Test
    public void aMemberEditsAPublishedBusinessNotebooksPublishingFromItsShareAndTheChangeReachesTheBusiness() throws Exception {
        UserAccount business = server.addBusiness("ann", "Acme");
        NoteList plans = addNotebook(business, "nb-plans", "Plans", 1);
        plans.setPublished(true);
        BusinessNotebook publishing = new BusinessNotebook();
        publishing.setNotebookDescription("Our plans");
        publishing.setPrivilege(NotebookPrivilege.READ_NOTEBOOK);
        plans.setBusinessNotebook(publishing);
        addNotebook(business, "nb-drafts", "Drafts", 2);
        // The single sync brings both seeded notebooks into the account before the notebook list
        // is opened, so both names can be found in its menu.
        com.evernote.client.Account account = PaymentJobsTest.signIn(server);
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        EvernoteFragmentActivity notebooks = (EvernoteFragmentActivity) NotebookAndTagJobsTest.notebooksInTheShell(server);

        // The unpublished notebook's publish row offers nothing to edit.
        ProfileSharingActivity drafts = share(notebooks, "Drafts");
        TextView none = publishAction(drafts);
        assertEquals("", none.getText().toString());
        // Peeking does not consume the intent, so comparing the same slot after the click proves
        // the empty action started nothing new.
        Intent opened = shadowOf(drafts).peekNextStartedActivity();
        none.performClick();
        assertSame(opened, shadowOf(drafts).peekNextStartedActivity());

        ProfileSharingActivity composer = share(notebooks, "Plans");
        TextView edit = publishAction(composer);
        // The action text sits inside the row view, so its parent gives access to the sibling
        // primary and secondary texts of that same row.
        android.view.View row = (android.view.View) edit.getParent();
        assertEquals("Anyone in Acme can view", ((TextView) row.findViewById(R.id.primary_text)).getText().toString());
        assertEquals("Our plans", ((TextView) row.findViewById(R.id.secondary_text)).getText().toString());
        assertEquals(composer.getString(R.string.edit), edit.getText().toString());
        assertTrue(edit.getWidth() > 0);
        edit.performClick();
        Intent next = shadowOf(composer).getNextStartedActivity();
        assertEquals(NotebookPublishedActivity.class.getName(), next.getComponent().getClassName());
        NotebookPublishedActivity screen = Robolectric.buildActivity(NotebookPublishedActivity.class, next).setup().get();
        // Idling inside the wait lets posted work run; the screen is ready once dialog 1277 is
        // gone and the title has become the notebook's name.
        PaymentJobsTest.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return screen.getDialogById(1277) == null && "Plans".equals(String.valueOf(screen.getTitle()));
        });
        TextView description = screen.findViewById(R.id.description);
        Spinner permission = screen.findViewById(R.id.permissions_spinner);
        assertEquals("Our plans", description.getText().toString());
        // Position 0 matches the READ_NOTEBOOK privilege seeded above; selecting 1 is expected to
        // arrive at the server as MODIFY_NOTEBOOK_PLUS_ACTIVITY.
        assertEquals(0, permission.getSelectedItemPosition());
        description.setText("Plans for the whole team");
        permission.setSelection(1);
        // AdapterView delivers selection changes through a posted message, so the looper is idled
        // to apply the new selection before Save reads it.
        ShadowLooper.idleMainLooper();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        // Saving goes to the server asynchronously, and the activity finishes only after that, so
        // the result and server state are checked after this wait.
        PaymentJobsTest.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return screen.isFinishing();
        });
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("EXTRA_IS_PUBLISHED", false));
        // Reading the server's own notebook shows the change reached the business rather than only
        // the local copy.
        NoteList published = business.notebooks().get("nb-plans");
        assertTrue(published.isPublished());
        assertEquals("Plans for the whole team", published.getBusinessNotebook().getNotebookDescription());
        assertEquals(NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY, published.getBusinessNotebook().getPrivilege());
    }

    /**
     * Only business members get the team-app export, in a note's menu; one whose account is not professional is offered that
     * tier. A professional member is reminded to connect the team app until the business has, then confirms the export,
     * which the business service imports.
     */
    @Test
    public void exportingANoteToTheTeamAppOffersTheProfessionalTierThenImportsTheNoteOnceTheTeamAppIsConnected() throws Exception {
        UserAccount business = server.addBusiness("ann", "Acme");
        com.evernote.client.Account account = PaymentJobsTest.signIn(server);
        NewNoteActivity note = NoteEditJobsTest.openUploadedNote(server, account, "Plans");
        NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.editor_export_note));
        // While the account is still at BUSINESS level the export shows this upsell alert instead
        // of the export itself.
        android.app.AlertDialog upsell = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(note.getString(R.string.upgrade_unlock_export_data_to_et), shadowOf(upsell).getTitle().toString());
        upsell.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ctxt_c2t_dialog_exportNoteToEverTeam", shadowOf(note).getNextStartedActivity().getStringExtra("extra_commerce_offer_code"));
        assertEquals(ServiceLevel.BUSINESS, account.getInfo().getServiceLevel());

        // The test's own call makes the account professional, as a purchase would.
        account.getInfo().setServiceLevel(ServiceLevel.PRO, true);
        // With the team app not yet connected, a professional member gets the reminder alert; its
        // positive button just closes it.
        exportShows(note, R.string.reminder_word).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Connecting the team app on the server makes the next export show the confirmation
        // instead of the reminder.
        business.teamAppConnected = true;
        exportShows(note, R.string.confirm_sure_export_note_to_et).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The note's guid is the key under which the server records imports.
        String guid = ((com.evernote.ui.note.CeNoteFragment) note.getMainFragment()).getGuid();
        PaymentJobsTest.waitFor(() -> {
            // Only a count of exactly 1 passes, so a duplicated import for the same note never
            // satisfies the wait.
            synchronized (business) {
                return Integer.valueOf(1).equals(business.teamAppImports.get(guid));
            }
        });
    }

    /** A second later (the menu takes one tap a second), taps Export note in the note's menu and waits for the alert of this title that the export shows. */
    private static android.app.AlertDialog exportShows(NewNoteActivity note, int title) throws Exception {
        // Advancing the main looper clock by one second lets the menu accept another tap after the
        // previous one.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.editor_export_note));
        // Both type and title are checked because an earlier alert may still be the latest dialog
        // until the new one appears.
        PaymentJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && note.getString(title)
                .equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }
}

package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import app.note.NoteList;
import app.note.NotebookPrivilege;
import com.evernote.client.Account;
import com.evernote.payment.PaymentJobsTest;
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
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;
import server.UserAccount;

/** Publishing a business notebook to its business (job 76), signed in at the stand-in service as a business member. */
@RunWith(RobolectricTestRunner.class)
public class NotebookPublishJobTest {
    private StandInServer server;

    @Before
    public void startService() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void aPublishedBusinessNotebooksNewDescriptionAndPermissionArePublishedAtTheBusiness() throws Exception {
        UserAccount business = server.addBusiness("ann", "Acme");
        NoteList plans = new NoteList();
        plans.setGuid("nb-plans");
        plans.setName("Plans");
        plans.setPublished(true);
        BusinessNotebook publishing = new BusinessNotebook();
        publishing.setNotebookDescription("Our plans");
        publishing.setPrivilege(NotebookPrivilege.READ_NOTEBOOK);
        plans.setBusinessNotebook(publishing);
        business.notebooks().put("nb-plans", plans);
        Account account = PaymentJobsTest.signIn(server);
        // The business notebook as the account's linked notebooks hold it after a sync.
        ContentValues linked = new ContentValues();
        linked.put("guid", "linked-plans");
        linked.put("notebook_guid", "nb-plans");
        linked.put("share_name", "Plans");
        linked.put("business_id", business.getId());
        linked.put("usn", 1);
        linked.put("uploaded", 1);
        linked.put("sync_mode", 0);
        linked.put("remote_source", 0);
        account.getDatabaseHelper().getWritableDatabase().insertOrThrow("remote_notebooks", null, linked);

        // Opened as the sharing screen's publish row opens it.
        Intent intent = new Intent().putExtra("EXTRA_NOTEBOOK_GUID", "linked-plans").putExtra("EXTRA_IS_LINKED", true)
                .putExtra("EXTRA_NOTEBOOK_NAME", "Plans");
        NotebookPublishedActivity screen = Robolectric.buildActivity(NotebookPublishedActivity.class, intent).setup().get();
        PaymentJobsTest.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return screen.getDialogById(1277) == null;
        });
        TextView description = screen.findViewById(R.id.description);
        assertEquals("Our plans", description.getText().toString());
        description.setText("Plans for the whole team");
        ((Spinner) screen.findViewById(R.id.permissions_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        PaymentJobsTest.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return screen.isFinishing();
        });
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("EXTRA_IS_PUBLISHED", false));
        NoteList published = business.notebooks().get("nb-plans");
        assertTrue(published.isPublished());
        assertEquals("Plans for the whole team", published.getBusinessNotebook().getNotebookDescription());
        assertEquals(NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY, published.getBusinessNotebook().getPrivilege());
    }
}

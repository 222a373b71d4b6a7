package com.obnevio.mindmap;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.payment.PaymentJobsTest;

import content.ContentClasses;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Job 53: a new mind map opens in the mind map editor and is saved as a mind map note. */
@RunWith(RobolectricTestRunner.class)
public class MindMapJobTest {
    private StandInServer server;
    private Account account;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        account = PaymentJobsTest.signIn(server);
    }

    @After
    public void stopService() {
        server.stop();
    }

    private int mindMapNotes() {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes", new String[]{"guid"},
                "content_class=?", new String[]{ContentClasses.MIND_MAP.value()}, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aNewMindMapOpensTheMindMapEditorAndIsSavedAsAMindMap() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), NewNoteActivity.class)
                .putExtra(ContentClasses.EXTRA_CONTENT_CLASS, ContentClasses.MIND_MAP.value());
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        Fragment editor = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(editor instanceof MindMapFragment);

        MindMapFragment mindMap = (MindMapFragment) editor;
        PaymentJobsTest.waitFor(() -> mindMap.draft != null);
        mindMap.startSave(false);
        PaymentJobsTest.waitFor(() -> mindMapNotes() == 1);
    }
}

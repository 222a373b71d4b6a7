/*
 * Runs the app's sign-in and sync against a StandInServer started for each test. @Before starts
 * the server with one user and writes the bootstrap file the app reads for its service url. login
 * drives the app's service and picks up its result broadcast. Each test then signs in, changes
 * notes, notebooks or tags locally or through a second NoteStoreClient, runs
 * SyncService.syncAccount on the test thread, and checks the server or the device's database and
 * providers.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import app.note.Note;
import app.note.NoteAttributes;
import app.note.NoteList;
import app.notestore.client.NoteStoreClient;
import app.notestore.client.SyncChunk;
import app.notestore.client.SyncChunkFilter;

import com.evernote.android.edam.EdamClientFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

/** Sign-in and note sync against the stand-in service, through the app's own service and sync. */
@RunWith(RobolectricTestRunner.class)
public class NoteServiceJobsTest {
    /**
     * A new server for each test, started in startService and stopped in stopService.
     */
    private StandInServer server;

    @Before
    public void startService() throws Exception {
        server = StandInServer.start(0);
        // Every sign-in below uses this user, and a wrong password must fail.
        server.addUser("ann", "secret");
        // The service url setting: the bootstrap file names the service the app signs in at.
        try (Writer out = new FileWriter(new File(Global.file().getRootDir(), "bootstrap"))) {
            // The file is written before any login runs, since the app takes its service url from
            // this JSON.
            out.write("{\"intl\": \"" + server.url() + "\"}");
        }
    }

    @After
    public void stopService() {
        // Runs even when a test fails, so the next test's server starts afresh.
        server.stop();
    }

    private static Intent login(String username, String password) {
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        params.username = username;
        params.password = password;
        Intent intent = new Intent("com.obnevio.action.LOGIN");
        params.writeTo(intent);
        // onHandleIntent runs the login on this thread, so the result broadcast is already
        // recorded when it returns.
        Robolectric.setupService(EvernoteService.class).onHandleIntent(intent);
        // Recorded broadcasts pile up across calls, so reduce keeps the last LOGIN_RESULT, the one
        // from this call; get() throws if none was sent.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.obnevio.action.LOGIN_RESULT".equals(i.getAction())).reduce((a, b) -> b).get();
    }

    /**
     * A client that talks to the server directly at the account's note store URL, acting as
     * another device; what it changes reaches the app only through a sync.
     */
    private static NoteStoreClient otherDevice(Account account) throws Exception {
        return EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), null);
    }

    @Test
    public void signingInAtTheServiceYieldsTheActiveAccount() {
        // A wrong password gives status 0; -1 would mean the broadcast carried no status extra.
        assertEquals(0, login("ann", "wrong").getIntExtra("status", -1));

        assertEquals(1, login("ann", "secret").getIntExtra("status", -1));
        Account account = Global.accountManager().getAccount();
        assertTrue(account.isSignedIn());
        assertEquals("ann", account.getInfo().getUsername());
        // The account's service url is the one from the bootstrap file, showing that the app
        // signed in at this server.
        assertEquals(server.url(), account.getInfo().getServiceUrl());
    }

    @Test
    public void aNoteMadeInTheAppSyncsUp() throws Exception {
        login("ann", "secret");
        Account account = Global.accountManager().getAccount();
        ContentValues note = new ContentValues();
        note.put("guid", "local-1");
        note.put("title", "Shopping");
        // The note goes into the account's default notebook on the server, so it belongs to a
        // notebook the server knows.
        note.put("notebook_guid", otherDevice(account).getDefaultNotebook(account.getAuthToken()).getGuid());
        // The row is marked dirty with usn 0 before the sync, and the test expects the sync to
        // upload it.
        note.put("dirty", 1);
        note.put("usn", 0);
        // The columns the editor's draft writes with each note row.
        byte[] content = "<en-note>milk</en-note>".getBytes(StandardCharsets.UTF_8);
        // Length and hash come from the same bytes that are written to the note's content file
        // below, so the row and the file agree.
        note.put("content_length", content.length);
        note.put("content_hash", EdamClientFactory.hash(content));
        note.put("created", 1L);
        note.put("updated", 1L);
        note.put("is_active", 1);
        note.put("cached", 1);
        account.getTimer().insert(ProviderUris.Notes.notesUri, note);
        Files.write(new File(account.getFileHelper().getEnmlPath("local-1", false, true, false)).toPath(), content);

        // syncAccount runs to its end on this thread before the check.
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);

        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        // Asks for up to 100 entries after usn 0, notes included; the only note in the account is
        // the one made here, so it comes first.
        SyncChunk chunk = otherDevice(account).getFilteredSyncChunk(account.getAuthToken(), 0, 100, filter);
        assertEquals("Shopping", chunk.getNotes().get(0).getTitle());
    }

    /** Jobs 99, 100: a quick memo made elsewhere syncs down with its content and attributes, and the quick-memo provider lists it. */
    @Test
    public void aQuickMemoTheServiceHoldsSyncsDownIntoTheQuickMemoProvider() throws Exception {
        login("ann", "secret");
        Account account = Global.accountManager().getAccount();
        Note note = new Note();
        note.setTitle("Call mum");
        note.setContent("<en-note>tonight</en-note>");
        NoteAttributes attributes = new NoteAttributes();
        attributes.setContentClass("lg.qmemo");
        attributes.setAuthor("ann");
        attributes.setReminderTime(5000L);
        note.setAttributes(attributes);
        // The server assigns the guid that the sync and generateEnmlContent then use.
        Note created = otherDevice(account).createNote(account.getAuthToken(), note);

        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);

        assertNotNull(SyncService.generateEnmlContent(account, created.getGuid(), false));
        try (Cursor memos = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://com.evernote.evernoteprovider/allaccountnotes"),
                new String[]{"title", "author", "task_due_date"}, null, null, null)) {
            assertTrue(memos.moveToFirst());
            assertEquals("Call mum", memos.getString(0));
            assertEquals("ann", memos.getString(1));
            // The reminder time of 5000 comes back in the provider's task_due_date column, and the
            // author in author.
            assertEquals(5000L, memos.getLong(2));
        }
    }

    /** Job 73: notes made elsewhere sync down and the notebook list counts them on their notebooks' rows; a notebook renamed elsewhere stays offline. */
    @Test
    public void notesSyncedDownAreCountedOnTheirNotebooksRows() throws Exception {
        login("ann", "secret");
        Account account = Global.accountManager().getAccount();
        NoteStoreClient store = otherDevice(account);
        java.util.Map<String, NoteList> notebooks = new java.util.HashMap<>();
        for (String name : new String[]{"Garden", "Recipes"}) {
            NoteList notebook = new NoteList();
            notebook.setName(name);
            // createNotebook returns the server's notebook with its guid, kept by name for the
            // notes and for the rename below.
            notebooks.put(name, store.createNotebook(account.getAuthToken(), notebook));
        }
        for (String title : new String[]{"Roses", "Tulips", "Soup"}) {
            Note note = new Note();
            note.setTitle(title);
            note.setContent("<en-note/>");
            // Soup goes to Recipes and the other two to Garden, which gives the expected counts of
            // 2 and 1.
            note.setNotebookGuid(notebooks.get("Soup".equals(title) ? "Recipes" : "Garden").getGuid());
            store.createNote(account.getAuthToken(), note);
        }
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        android.widget.ListView list = com.evernote.ui.NotebookAndTagJobsTest.notebookList(
                com.evernote.ui.NotebookAndTagJobsTest.notebooksInTheShell(server));
        java.util.Map<String, String> counts = new java.util.HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are made straight from the adapter, and rows without both a title and a count
            // view are skipped.
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView title = row.findViewById(com.obnevio.lightnote.R.id.title);
            android.widget.TextView count = row.findViewById(com.obnevio.lightnote.R.id.note_count);
            if (title != null && count != null) counts.put(title.getText().toString(), count.getText().toString());
        }
        assertEquals("2", counts.get("Garden"));
        assertEquals("1", counts.get("Recipes"));

        // The device keeps Garden offline when the service sends it again, renamed.
        String garden = notebooks.get("Garden").getGuid();
        // Garden is set offline on the device before the server renames it.
        account.getProviderHelper().setNotebookOffline(garden, false, true);
        notebooks.get("Garden").setName("Flower garden");
        store.updateNotebook(account.getAuthToken(), notebooks.get("Garden"));
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        try (Cursor row = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT name, offline FROM notebooks WHERE guid=?", new String[]{garden})) {
            assertTrue(row.moveToFirst());
            assertEquals("Flower garden", row.getString(0));
            // After the second sync the row has the new name and offline is still 1.
            assertEquals(1, row.getInt(1));
        }
    }

    /** Job 99: a note whose content is not on the device and fails to download stays uncached. */
    @Test
    public void contentThatFailsToDownloadLeavesTheNoteUncached() throws Exception {
        login("ann", "secret");
        Account account = Global.accountManager().getAccount();
        Note note = new Note();
        note.setTitle("Away");
        note.setContent("<en-note/>");
        String guid = otherDevice(account).createNote(account.getAuthToken(), note).getGuid();
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // Marking the note uncached and deleting its content file leaves generateEnmlContent
        // nothing on the device, so it has to download.
        db.execSQL("UPDATE notes SET cached=0 WHERE guid=?", new Object[]{guid});
        new File(account.getFileHelper().getEnmlPath(guid, false, false, false)).delete();

        // The stand-in serves no note content download, so fetching it fails.
        try {
            // The IOException is allowed but not required; only the cached column is checked
            // afterwards.
            SyncService.generateEnmlContent(account, guid, false);
        } catch (java.io.IOException expected) {
        }
        assertEquals(0, android.database.DatabaseUtils.longForQuery(db, "SELECT cached FROM notes WHERE guid=?", new String[]{guid}));
    }

    /** Job 99: a tag that another device deletes is gone from the device after the next sync. */
    @Test
    public void aTagDeletedElsewhereIsGoneAfterSync() throws Exception {
        login("ann", "secret");
        Account account = Global.accountManager().getAccount();
        app.note.TagRef tag = new app.note.TagRef();
        tag.setName("Old");
        String guid = otherDevice(account).createTag(account.getAuthToken(), tag).getGuid();
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        String count = "SELECT COUNT(*) FROM tags_table WHERE guid=?";
        // The same handle is queried after each sync, so each count shows what that sync wrote.
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db, count, new String[]{guid}));

        // The tag is removed on the server only; the device learns of it at the next sync.
        otherDevice(account).expungeTag(account.getAuthToken(), guid);
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        assertEquals(0, android.database.DatabaseUtils.longForQuery(db, count, new String[]{guid}));
    }
}

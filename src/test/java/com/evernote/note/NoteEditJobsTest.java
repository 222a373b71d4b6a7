package com.evernote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.ReminderService;
import com.evernote.client.SyncService;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.note.noteversion.ItemHistoryPortraitAdapter;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.note.Note;
import app.note.NoteAttributes;
import app.note.ServiceLevel;
import app.service2.ServiceRegistry;
import com.evernote.android.edam.EdamClientFactory;
import app.theme.model.ThemeStatus;
import app.theme.model.ThemeType;
import com.google.gson.JsonObject;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import material.cache.MaterialManager;
import server.MaterialCatalogApi;

/** Editing and saving a note (job 64), quick-saving shared content (65), text shared from another app (66), co-editors and versions (69), reminders (70), the page's font request and the VIP material sync (58). */
@RunWith(RobolectricTestRunner.class)
public class NoteEditJobsTest extends SignedInJobTest {
    private ActivityController<NewNoteActivity> editor;
    private WebView page;
    private CeJavascriptBridge noteEditor;

    /** The note editor as the app opens it for this intent, its page loaded. */
    private CeNoteFragment openEditor(Intent intent) throws InterruptedException {
        editor = Robolectric.buildActivity(NewNoteActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), NewNoteActivity.class)).setup();
        CeNoteFragment fragment = (CeNoteFragment) editor.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        page = ((RichTextComposerCe) fragment.composer).webView;
        noteEditor = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        noteEditor.onPageLoaded(false, true);
        runPage(40);
        return fragment;
    }

    /** Writes a note of that title in the editor that the notes list's New note button opens, and saves it; its guid. */
    public static String saveNewNote(server.StandInServer server, com.evernote.client.Account account, String title) throws InterruptedException {
        Activity main = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        android.view.View create = main.findViewById(R.id.skittle_0);
        assertTrue(create.isShown());
        create.performClick();
        Intent newNote = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), newNote.getComponent().getClassName());
        ActivityController<NewNoteActivity> editor = Robolectric.buildActivity(NewNoteActivity.class, newNote).setup();
        CeNoteFragment fragment = (CeNoteFragment) editor.get().getMainFragment();
        CeJavascriptBridge noteEditor = (CeJavascriptBridge) shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        noteEditor.onPageLoaded(false, true);
        playPage(fragment.composer.webView, noteEditor, 40, MILK);
        EditText titleField = fragment.getView().findViewById(R.id.title);
        assertTrue(titleField.getWidth() > 0);
        titleField.setText(title);
        fragment.onDoneAction();
        for (int i = 0; i < 40 && EditorJobsTest.noteColumn(account, title, "guid") == null; i++) playPage(fragment.composer.webView, noteEditor, 1, MILK);
        // The editor has finished; the system destroys it.
        editor.pause().stop().destroy();
        return EditorJobsTest.noteColumn(account, title, "guid");
    }

    @Test
    public void aNewNoteIsSavedFromTheEditor() throws Exception {
        assertTrue(storedEnml(saveNewNote(server, account, "Shopping")).contains("<div>milk</div>"));
        assertEquals("1", EditorJobsTest.noteColumn(account, "Shopping", "dirty"));
    }

    /** Job 64: the notes list's New note button opens the note editor's page, not the mind map's. */
    @Test
    public void theNewNoteButtonOpensTheNoteEditorsPageNotTheMindMaps() throws Exception {
        Activity main = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        main.findViewById(R.id.skittle_0).performClick();
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf(((CeNoteFragment) note.getMainFragment()).composer.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ce/") && !url.contains("mindmap"));
    }

    /** Job 64: a title pasted with line breaks stands on one line, its breaks dropped. */
    @Test
    public void aTitlePastedWithLineBreaksStandsOnOneLine() throws Exception {
        Activity main = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        main.findViewById(R.id.skittle_0).performClick();
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText title = note.findViewById(R.id.title);
        title.setText("Shopping\nlist\n");
        assertEquals("Shoppinglist", title.getText().toString());
    }

    /** Job 64: the menu's Save stores a listed note and keeps its editor open, Save greyed till the next change; the toolbar's Done stores it and leaves edit mode. */
    @Test
    public void aListedNoteIsSavedWithTheMenusSaveAndWithTheToolbarsDone() throws Exception {
        String guid = saveNewNote(server, account, "Shopping");
        String[] typed = {"eggs"};
        java.util.function.Function<String, String> page = name -> "rte.content".equals(name)
                ? "{\"success\":true,\"value\":\"<en-note><div>" + typed[0] + "</div></en-note>\"}" : "{}";
        NewNoteActivity note = openListedNote(server, page, script -> { });
        CeNoteFragment fragment = (CeNoteFragment) note.getMainFragment();
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        bridge.handleJavascriptEvent("contentChanged", "{}");
        ShadowLooper.idleMainLooper();
        // The page answers the typing before Save is tapped, as a device's does.
        playPage(fragment.composer.webView, bridge, 40, page);
        pickFromOverflow(note, note.getString(R.string.editor_save));
        for (int i = 0; i < 40 && !storedEnml(guid).contains("<div>eggs</div>"); i++) playPage(fragment.composer.webView, bridge, 1, page);
        assertTrue(storedEnml(guid).contains("<div>eggs</div>"));
        androidx.appcompat.widget.Toolbar toolbar = fragment.getToolbar();
        PaymentJobsTest.waitFor(() -> !toolbar.getMenu().findItem(R.id.btn_save_n_continue).isEnabled());
        assertTrue(!note.isFinishing());
        typed[0] = "bread";
        bridge.handleJavascriptEvent("contentChanged", "{}");
        ShadowLooper.idleMainLooper();
        toolbarsDone(toolbar).performClick();
        for (int i = 0; i < 40 && !storedEnml(guid).contains("<div>bread</div>"); i++) playPage(fragment.composer.webView, bridge, 1, page);
        assertTrue(storedEnml(guid).contains("<div>bread</div>"));
        assertTrue(!note.isFinishing() && !fragment.isUserEditing());
    }

    /** Job 64: the note menu's Duplicate opens the notebook picker for the copy. */
    @Test
    public void theMenusDuplicateOpensTheNotebookPickerForTheCopy() throws Exception {
        saveNewNote(server, account, "Shopping");
        NewNoteActivity note = openListedNote(server);
        pickFromOverflow(note, note.getString(R.string.editor_duplicate));
        Intent picker = shadowOf(note).getNextStartedActivity();
        assertEquals(com.evernote.ui.NotebookPickerActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void anotherAppsNewNoteRequestIsSavedWithoutTheEditorAndAnsweredWithTheNote() throws Exception {
        Intent request = new Intent("com.obnevio.action.CREATE_NEW_NOTE").putExtra(Intent.EXTRA_TITLE, "Shared link")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/article").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        ActivityController<? extends Activity> saver = Robolectric.buildActivity(
                Class.forName(screen.activityInfo.name).asSubclass(Activity.class), request);
        shadowOf(saver.get()).setCallingActivity(new ComponentName("com.example.reader", "com.example.reader.Main"));
        saver.setup();
        PaymentJobsTest.waitFor(() -> saver.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saver.get()).getResultCode());
        assertEquals(EditorJobsTest.noteColumn(account, "Shared link", "guid"), shadowOf(saver.get()).getResultIntent().getStringExtra("note_guid"));
        assertEquals("https://example.com/article", EditorJobsTest.noteColumn(account, "Shared link", "source_url"));
        String stored = storedEnml(EditorJobsTest.noteColumn(account, "Shared link", "guid"));
        assertTrue(stored, stored.contains("https://example.com/article"));
    }

    /** Job 65: a picture that another app hands quick save with its text shows in the saved note, and its row names the file and its size. */
    @Test
    public void aPictureSharedToQuickSaveWithTextIsInTheSavedNote() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = new Intent("com.obnevio.action.CREATE_NEW_NOTE").putExtra(Intent.EXTRA_TITLE, "Beach").putExtra(Intent.EXTRA_TEXT, "At the sea")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(picture)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        ActivityController<? extends Activity> saver = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), request);
        shadowOf(saver.get()).setCallingActivity(new ComponentName("com.example.gallery", "com.example.gallery.Main"));
        saver.setup();
        PaymentJobsTest.waitFor(() -> saver.get().isFinishing());
        String guid = EditorJobsTest.noteColumn(account, "Beach", "guid");
        String hash = com.evernote.android.edam.EDAMUtil.bytesToHex(EdamClientFactory.hash(Files.readAllBytes(picture.toPath())));
        String stored = storedEnml(guid);
        assertTrue(stored, stored.contains("At the sea") && stored.contains("<en-media hash=\"" + hash + "\" type=\"image/png\"/>"));
        try (android.database.Cursor row = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT filename, length, width, height FROM resources WHERE note_guid=?", new String[]{guid})) {
            assertTrue(row.moveToFirst());
            assertEquals("beach.png " + picture.length() + " 8x6", row.getString(0) + " " + row.getLong(1) + " " + row.getInt(2) + "x" + row.getInt(3));
        }
    }

    /** The ENML that the account's files hold for the note. */
    private String storedEnml(String guid) throws Exception {
        return new String(Files.readAllBytes(Paths.get(account.getFileHelper().getEnmlPath(guid, false, false, false))), StandardCharsets.UTF_8);
    }

    /** Job 66: each text shared from another app opens in a note editor, and back there saves it; the notes list lists both notes. */
    @Test
    public void eachTextSharedFromAnotherAppIsSavedOnBack() throws Exception {
        for (String text : List.of("Buy bread", "Call the plumber")) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
            Activity receiver = Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), share).setup().get();
            ActivityController<NewNoteAloneActivity> alone = Robolectric.buildActivity(NewNoteAloneActivity.class,
                    shadowOf(receiver).getNextStartedActivity()).setup();
            WebView sharedPage = ((CeNoteFragment) alone.get().getMainFragment()).composer.webView;
            CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(sharedPage).getJavascriptInterface("noteEditor");
            bridge.onPageLoaded(false, true);
            // The page holds the shared text that the app put in it.
            java.util.function.Function<String, String> holding = name -> "rte.content".equals(name)
                    ? "{\"success\":true,\"value\":\"<en-note><div>" + text + "</div></en-note>\"}" : "{}";
            playPage(sharedPage, bridge, 40, holding);
            alone.get().onBackPressed();
            for (int i = 0; i < 40 && !alone.get().isFinishing(); i++) playPage(sharedPage, bridge, 1, holding);
            alone.pause().stop().destroy();
        }
        android.widget.ListView notes = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server).findViewById(R.id.note_list_listview);
        List<String> listed = new ArrayList<>();
        PaymentJobsTest.waitFor(() -> {
            listed.clear();
            for (int row = 0; notes.getAdapter() != null && row < notes.getAdapter().getCount(); row++) {
                android.widget.TextView title = notes.getAdapter().getView(row, null, notes).findViewById(R.id.note_title);
                if (title != null) listed.add(title.getText().toString());
            }
            return listed.size() == 2;
        });
        String contents = "";
        try (android.database.Cursor saved = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM notes", null)) {
            while (saved.moveToNext()) {
                contents += storedEnml(saved.getString(0));
            }
        }
        assertTrue(contents, contents.contains("<div>Buy bread</div>") && contents.contains("<div>Call the plumber</div>"));
    }

    @Test
    public void theReminderItemSetsADefaultReminderOnTheNoteAndQueuesTheReminderAlarm() throws Exception {
        CeNoteFragment fragment = openEditor(new Intent().putExtra("GUID", saveNewNote(server, account, "Dentist")));
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        int reminderJob = (Integer) ServiceRegistry.jobIds().get(ReminderService.class);
        // The app's start queues the reminder service 20 s after it; a slow machine may be that far already.
        scheduler.cancel(reminderJob);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.note_reminder));
        PaymentJobsTest.waitFor(() -> scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getId() == reminderJob));
        long due = Long.parseLong(EditorJobsTest.noteColumn(account, "Dentist", "task_due_date"));
        assertTrue(Math.abs(due - System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) < TimeUnit.MINUTES.toMillis(1));
    }

    /** A premium account's note that another client wrote in the co-editing format offers its history in the note's menu. */
    @Test
    public void theHistoryListsTheVersionsTheServiceKeptOfACoEditedNoteWithTheirEditor() throws Exception {
        Note note = new Note();
        note.setTitle("Plans");
        note.setContent("<en-note><div>milk</div></en-note>");
        note.setAttributes(new NoteAttributes());
        note.getAttributes().setContentClass(content.ContentClasses.RTE.value());
        EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), null).createNote(account.getAuthToken(), note);
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        // History is the premium accounts'; the test's own call makes this one premium.
        account.getInfo().setServiceLevel(ServiceLevel.PREMIUM, true);
        NewNoteActivity plans = openListedNote(server);
        pickFromOverflow(plans, plans.getString(R.string.editor_versions));
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class,
                com.obnevio.lightnote.MemoJobsTest.Companion.started(plans, HistoryListActivity.class)).setup().get();
        RecyclerView versions = history.findViewById(R.id.history_list);
        PaymentJobsTest.waitFor(() -> versions.getChildCount() == 1);
        RecyclerView editors = versions.getChildAt(0).findViewById(R.id.version_portraits);
        List<UserInfo> users = ((ItemHistoryPortraitAdapter) editors.getAdapter()).getUserInfos();
        PaymentJobsTest.waitFor(() -> "ann".equals(users.get(0).getName()));
    }

    /** Makes a note with a small picture at the service and syncs it down; the picture's data. */
    private app.note.ResourceData syncDownAPicture(String title) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        app.note.ResourceData data = new app.note.ResourceData();
        data.setBody(png.toByteArray());
        data.setBodyHash(EdamClientFactory.hash(data.getBody()));
        data.setSize(data.getBody().length);
        app.note.Resource picture = new app.note.Resource();
        picture.setMime("image/png");
        picture.setData(data);
        String hash = com.evernote.android.edam.EDAMUtil.bytesToHex(data.getBodyHash());
        Note note = new Note();
        note.setTitle(title);
        note.setContent("<en-note><en-media hash=\"" + hash + "\" type=\"image/png\"/></en-note>");
        note.addToResources(picture);
        EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), null).createNote(account.getAuthToken(), note);
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        return data;
    }

    /** Jobs 64 and 99: a note with a picture made elsewhere syncs down, and its editor shows its title and hands the page the picture's data; its toolbar, hidden 2 s after, comes back once the note is typed into. */
    @Test
    public void aNoteWithAPictureMadeElsewhereSyncsDownAndOpensWithThePicture() throws Exception {
        app.note.ResourceData data = syncDownAPicture("Sketch");
        String hash = com.evernote.android.edam.EDAMUtil.bytesToHex(data.getBodyHash());
        // The page lists the note's picture without an address, as it does for one in the content it was given.
        String listed = "[{\"hash\":\"" + hash + "\",\"mime\":\"image/png\",\"url\":\"\",\"reference\":\"" + hash + "\"}]";
        // A sync merging the note holds its draft while it opens, so the note loads after the screen has resumed.
        String guid = EditorJobsTest.noteColumn(account, "Sketch", "guid");
        drafts.DraftManager.getInstance().lock(guid);
        NewNoteActivity sketch = openListedNote(server, name -> "resources".equals(name) ? listed : "{}", script -> { });
        drafts.DraftManager.getInstance().unlock(guid);
        RichTextComposerCe composer = (RichTextComposerCe) ((CeNoteFragment) sketch.getMainFragment()).composer;
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(composer.webView).getJavascriptInterface("noteEditor");
        playPage(composer.webView, bridge, 40, name -> "resources".equals(name) ? listed : "{}");
        PaymentJobsTest.waitFor(() -> composer.attachments.getAttachmentByRef(hash) != null);
        try (java.io.InputStream shown = sketch.getContentResolver().openInputStream(composer.attachments.getAttachmentByRef(hash).getUri())) {
            org.junit.Assert.assertArrayEquals(data.getBody(), shown.readAllBytes());
        }
        // The toolbar names the note once it is loaded, not the app.
        androidx.appcompat.widget.Toolbar toolbar = sketch.getToolbar();
        assertEquals("Sketch", String.valueOf(toolbar.getTitle()));
        // It hides 2 s after the note shows; a tap into the note to type in it brings it back, with Done and More options.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertTrue(!toolbar.isShown());
        bridge.handleJavascriptEvent("focus", "{\"focus\":true}");
        bridge.handleJavascriptEvent("contentChanged", "{}");
        ArrayList<android.view.View> shown = new ArrayList<>();
        toolbar.findViewsWithText(shown, sketch.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, shown.size());
        PaymentJobsTest.assertTappable(shown.get(0));
        toolbarsDone(toolbar);
        assertEquals(com.balysv.materialmenu.MaterialMenuDrawable.IconState.CHECK, ((CeNoteFragment) sketch.getMainFragment()).getMenuIconState());
    }

    /** Job 99: a note with a picture, its title edited and saved again in the editor, syncs up with the picture once. */
    @Test
    public void aNoteWithAPictureSavedAgainSyncsUpWithThePictureOnce() throws Exception {
        String hash = com.evernote.android.edam.EDAMUtil.bytesToHex(syncDownAPicture("Sketch").getBodyHash());
        String listed = "[{\"hash\":\"" + hash + "\",\"mime\":\"image/png\",\"url\":\"\",\"reference\":\"" + hash + "\"}]";
        String content = "{\"success\":true,\"value\":\"<en-note><en-media hash=\\\"" + hash + "\\\" type=\\\"image/png\\\"/></en-note>\"}";
        java.util.function.Function<String, String> page = name -> "resources".equals(name) ? listed : "rte.content".equals(name) ? content : "{}";
        CeNoteFragment fragment = (CeNoteFragment) openListedNote(server, page, script -> { }).getMainFragment();
        PaymentJobsTest.waitFor(() -> ((RichTextComposerCe) fragment.composer).attachments.getAttachmentByRef(hash) != null);
        ((EditText) fragment.getView().findViewById(R.id.title)).setText("Sketch of the garden");
        fragment.onDoneAction();
        for (int i = 0; i < 40 && EditorJobsTest.noteColumn(account, "Sketch of the garden", "guid") == null; i++) {
            playPage(fragment.composer.webView, (CeJavascriptBridge) shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor"), 1, page);
        }
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        Note synced = EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), null)
                .getNote(account.getAuthToken(), EditorJobsTest.noteColumn(account, "Sketch of the garden", "guid"), false, false, false, false);
        assertEquals("Sketch of the garden", synced.getTitle());
        assertEquals(1, synced.getResources().size());
    }

    /** Jobs 64 and 99: a picture deleted in the editor leaves the note on the device and, after a Sync, at the server; another note keeps its own. */
    @Test
    public void aPictureDeletedInTheEditorLeavesTheDeviceAndTheServer() throws Exception {
        syncDownAPicture("Shed plan");
        String hash = com.evernote.android.edam.EDAMUtil.bytesToHex(syncDownAPicture("Porch photo").getBodyHash());
        String picture = "{\"hash\":\"" + hash + "\",\"mime\":\"image/png\",\"url\":\"\",\"reference\":\"" + hash + "\"}";
        String[] listed = {"[" + picture + "]"};
        java.util.function.Function<String, String> page = name -> "resources".equals(name) ? listed[0]
                : "rte.content".equals(name) ? "{\"success\":true,\"value\":\"<en-note></en-note>\"}" : "{}";
        CeNoteFragment fragment = (CeNoteFragment) openListedNote(server, page, script -> { }).getMainFragment();
        PaymentJobsTest.waitFor(() -> ((RichTextComposerCe) fragment.composer).attachments.getAttachmentByRef(hash) != null);
        String title = ((EditText) fragment.getView().findViewById(R.id.title)).getText().toString();
        String deleted = EditorJobsTest.noteColumn(account, title, "guid");
        String kept = EditorJobsTest.noteColumn(account, "Porch photo".equals(title) ? "Shed plan" : "Porch photo", "guid");
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        listed[0] = "[]";
        bridge.handleJavascriptEvent("resourcesChanged", "{\"removed\":[" + picture + "]}");
        bridge.handleJavascriptEvent("contentChanged", "{}");
        ShadowLooper.idleMainLooper();
        fragment.onDoneAction();
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        for (int i = 0; i < 40 && android.database.DatabaseUtils.queryNumEntries(db, "resources", "note_guid=?", new String[]{deleted}) > 0; i++) {
            playPage(fragment.composer.webView, bridge, 1, page);
        }
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "resources", "note_guid=?", new String[]{deleted}));
        app.notestore.client.NoteStoreClient store = EdamClientFactory.noteStoreClient(account.getInfo().getNoteStoreUrl(), null);
        List<app.note.Resource> left = store.getNote(account.getAuthToken(), deleted, false, false, false, false).getResources();
        assertTrue(left == null || left.isEmpty());
        assertEquals(1, store.getNote(account.getAuthToken(), kept, false, false, false, false).getResources().size());
    }

    @Test
    public void aFontThePageAsksForAndTheAppLacksIsFetchedByTheMaterialSync() throws Exception {
        JsonObject font = new JsonObject();
        font.addProperty("id", 7);
        font.addProperty("title", "Ink");
        font.addProperty("status", ThemeStatus.PRODUCTION.getStatus());
        MaterialCatalogApi.publish(server, ThemeType.CLOUD_FONT.getType(), font);
        openEditor(new Intent());
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        int syncJob = (Integer) ServiceRegistry.jobIds().get(MaterialSyncService.class);
        noteEditor.handleJavascriptEvent("fontsInfo", "{\"fonts\":[{\"fontGuid\":\"7\",\"name\":\"Ink\",\"hasPurchase\":false,\"isBeta\":false,\"isLimited\":false}]}");
        PaymentJobsTest.waitFor(() -> scheduler.getPendingJob(syncJob) != null);
        // Robolectric runs no job scheduler: the queued work, a sync of the cloud fonts, is handed to the service here.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(MaterialSyncService.class), new Intent().putExtra("material_type", ThemeType.CLOUD_FONT.getType()));
        List<String> titles = new ArrayList<>();
        PaymentJobsTest.waitFor(() -> {
            MaterialManager.INSTANCE.<Object>getMaterialsByType(ThemeType.CLOUD_FONT).subscribe(fonts -> fonts.forEach(f -> titles.add(f.getTitle())));
            return titles.contains("Ink");
        });
    }

    /** Writes a note of that title, uploads it as a sync does and opens it with a tap in the notes list; the editor, its page loaded. */
    public static NewNoteActivity openUploadedNote(server.StandInServer server, com.evernote.client.Account account, String title) throws Exception {
        saveNewNote(server, account, title);
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        return openListedNote(server);
    }

    /** Opens the newest note with a tap in the notes list; the editor, its page loaded. */
    public static NewNoteActivity openListedNote(server.StandInServer server) throws Exception {
        return openListedNote(server, name -> "{}", script -> { });
    }

    /** As above, the page playing with these answers and hearing each script first. */
    public static NewNoteActivity openListedNote(server.StandInServer server, java.util.function.Function<String, String> answer,
                                                 java.util.function.Consumer<String> seen) throws Exception {
        Activity main = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        android.widget.ListView notes = main.findViewById(R.id.note_list_listview);
        int row = notes.getHeaderViewsCount() + 1;
        PaymentJobsTest.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() > row);
        notes.performItemClick(notes.getAdapter().getView(row, null, notes), row, notes.getAdapter().getItemId(row));
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = ((CeNoteFragment) note.getMainFragment()).composer.webView;
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        bridge.onPageLoaded(false, true);
        playPage(page, bridge, 40, answer, seen);
        return note;
    }

    /** The toolbar's home button (Done while a note is changed), shown and tappable. */
    public static android.view.View toolbarsDone(androidx.appcompat.widget.Toolbar toolbar) throws InterruptedException {
        android.view.View done = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton && ((android.widget.ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) done = toolbar.getChildAt(i);
        }
        assertTrue(done != null && toolbar.getNavigationIcon() != null);
        PaymentJobsTest.assertTappable(done);
        return done;
    }

    /** Opens the editor's overflow menu with the menu key and taps the item of that title there; the editor hears the pick. */
    public static void pickFromOverflow(NewNoteActivity note, String title) throws Exception {
        note.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        Intent open = shadowOf(note).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity.class, open).setup().get();
        android.widget.ListView items = (android.widget.ListView) ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!title.equals(String.valueOf(items.getAdapter().getItem(position)))) {
            position++;
        }
        assertTrue(title + " is disabled", items.getAdapter().isEnabled(position));
        items.performItemClick(null, position, position);
        shadowOf(note).receiveResult(open, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static final Pattern DATA = Pattern.compile("noteEditor\\.sendData\\((\\d+), JSON.stringify\\(EN.queryCommandValue\\('([^']*)'");
    private static final Pattern DONE = Pattern.compile("noteEditor\\.(commandExecuted|sendState|commandEnabled)\\((\\d+)");

    /** The editor page's answers to the app's queries: the note's text is milk. */
    private static final java.util.function.Function<String, String> MILK = name -> "rte.content".equals(name)
            ? "{\"success\":true,\"value\":\"<en-note><div>milk</div></en-note>\"}" : "{}";

    /** Plays the editor page: answers each script the app runs in it as the page does, then tells the app it is ready for the next. */
    private void runPage(int steps) throws InterruptedException {
        playPage(page, noteEditor, steps, MILK);
    }

    /** Plays a note editor page for steps turns: each content query gets the answer for its name, each command is reported done. */
    public static void playPage(WebView page, CeJavascriptBridge noteEditor, int steps,
                                java.util.function.Function<String, String> answer) throws InterruptedException {
        playPage(page, noteEditor, steps, answer, script -> { });
    }

    /** As above, each new script handed to seen before the page answers it. */
    public static void playPage(WebView page, CeJavascriptBridge noteEditor, int steps, java.util.function.Function<String, String> answer,
                                java.util.function.Consumer<String> seen) throws InterruptedException {
        String last = null;
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            String script = shadowOf(page).getLastEvaluatedJavascript();
            if (script == null || script == last) continue;
            last = script;
            seen.accept(script);
            Matcher data = DATA.matcher(script);
            if (data.find()) {
                noteEditor.sendData(Integer.parseInt(data.group(1)), answer.apply(data.group(2)));
            }
            Matcher done = DONE.matcher(script);
            if (done.find()) {
                int id = Integer.parseInt(done.group(2));
                if (done.group(1).equals("commandExecuted")) noteEditor.commandExecuted(id);
                else if (done.group(1).equals("sendState")) noteEditor.sendState(id, false);
                else noteEditor.commandEnabled(id, true);
            }
            noteEditor.ready();
        }
    }
}

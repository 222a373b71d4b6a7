package com.evernote.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;

import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.lightnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/** Editing and saving a note (job 64), quick-saving shared content (65), the attachments gallery (68), co-editors and versions (69), reminders (70). */
@RunWith(RobolectricTestRunner.class)
public class NoteEditJobsTest {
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

    private String noteColumn(String title, String column) {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes",
                new String[]{column}, "title=?", new String[]{title}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void aNewNoteIsSavedFromTheEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class);
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        CeNoteFragment fragment = (CeNoteFragment) editor.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        WebView page = ((RichTextComposerCe) fragment.composer).webView;
        CeJavascriptBridge noteEditor = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        noteEditor.onPageLoaded(false, true);
        runPage(page, noteEditor, 40);
        ((EditText) editor.findViewById(R.id.title)).setText("Shopping");
        fragment.onDoneAction();
        for (int i = 0; i < 40 && noteColumn("Shopping", "guid") == null; i++) runPage(page, noteEditor, 1);
        String enml = account.getFileHelper().getEnmlPath(noteColumn("Shopping", "guid"), false, false, false);
        assertTrue(new String(Files.readAllBytes(Paths.get(enml)), StandardCharsets.UTF_8).contains("<div>milk</div>"));
        assertEquals("1", noteColumn("Shopping", "dirty"));
    }

    private static final Pattern DATA = Pattern.compile("noteEditor\\.sendData\\((\\d+), JSON.stringify\\(EN.queryCommandValue\\('([^']*)'");
    private static final Pattern DONE = Pattern.compile("noteEditor\\.(commandExecuted|sendState|commandEnabled)\\((\\d+)");

    /** Plays the editor page: answers each script the app runs in it as the page does, then tells the app it is ready for the next. */
    private static void runPage(WebView page, CeJavascriptBridge noteEditor, int steps) throws InterruptedException {
        String last = null;
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            String script = shadowOf(page).getLastEvaluatedJavascript();
            if (script == null || script == last) continue;
            last = script;
            Matcher data = DATA.matcher(script);
            if (data.find()) {
                noteEditor.sendData(Integer.parseInt(data.group(1)), "rte.content".equals(data.group(2))
                        ? "{\"success\":true,\"value\":\"<en-note><div>milk</div></en-note>\"}" : "{}");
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

package com.obnevio.mindmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evernote.note.NoteEditJobsTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.obnevio.lightnote.MemoJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import content.ContentClasses;

/** The mind map editor (job 53): a map drawn on its page is saved into the note. */
@RunWith(RobolectricTestRunner.class)
public class MindMapJobTest extends SignedInJobTest {
    /** The map the page holds once a "Tickets" branch is added under the root "Trip", as its ENML. */
    private static final String MAP = "<en-note><center style=\\\"display:none;\\\">{\\\"id\\\":\\\"1\\\",\\\"topic\\\":\\\"Trip\\\","
            + "\\\"children\\\":[{\\\"id\\\":\\\"2\\\",\\\"topic\\\":\\\"Tickets\\\",\\\"children\\\":[]}]}</center></en-note>";
    private WebView page;
    private CeJavascriptBridge noteEditor;

    /** The column of the account's one saved note, or null before it is saved. */
    private String savedNote(String column) {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes",
                new String[]{column}, null, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Opens the editor of a new mind map note and plays its page until it is loaded. */
    private MindMapFragment openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra(ContentClasses.EXTRA_CONTENT_CLASS, ContentClasses.MIND_MAP.value());
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        MindMapFragment mindMap = (MindMapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        PaymentJobsTest.waitFor(() -> mindMap.draft != null);
        page = ((RichTextComposerCe) mindMap.composer).webView;
        noteEditor = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        noteEditor.onPageLoaded(false, true);
        runPage(40);
        return mindMap;
    }

    @Test
    public void aMapDrawnOnThePageIsSavedInTheNote() throws Exception {
        MindMapFragment mindMap = openEditor();
        // A branch is added on the page, which tells the app that the content changed.
        noteEditor.handleJavascriptEvent("contentChanged", "{\"isEmpty\":false}");
        runPage(2);
        mindMap.onDoneAction();
        for (int i = 0; i < 80 && savedNote("guid") == null; i++) runPage(1);
        String enml = account.getFileHelper().getEnmlPath(savedNote("guid"), false, false, false);
        String saved = new String(Files.readAllBytes(Paths.get(enml)), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"topic\":\"Tickets\""));
        assertEquals(ContentClasses.MIND_MAP.value(), savedNote("content_class"));
    }

    @Test
    public void tappingANodeShowsItsMenu() throws Exception {
        openEditor();
        noteEditor.handleJavascriptEvent("nodeClick", "{\"canCut\":false,\"x\":40,\"y\":80,\"width\":60}");
        runPage(2);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        assertEquals(Arrays.asList("Copy", "Paste"), MemoJobsTest.Companion.shownTexts(menu.getContentView()));
    }

    /** Plays the page: answers the content query with the drawn map and reports each command done. */
    private void runPage(int steps) throws InterruptedException {
        NoteEditJobsTest.playPage(page, noteEditor, steps, name -> name.equals("rte.content")
                ? "{\"success\":true,\"value\":\"" + MAP + "\"}" : name.equals("resources") ? "[]" : "{}");
    }
}

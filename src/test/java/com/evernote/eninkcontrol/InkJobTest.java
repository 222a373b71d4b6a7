/*
 * Drives handwriting from the notes list into the ink editor over a new note. HoldingPage plays
 * the editor's web page through NoteEditJobsTest.playPage: it records attachments from the scripts
 * the app runs and answers content and resource queries from them. One test draws two strokes,
 * leaves the ink editor and checks the picture saved as the ink resource, then reopens the note
 * and taps the ink to open the editor again. The other leaves with nothing drawn and checks that
 * no resource is saved.
 */
package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.messaging.notesoverview.HexUtil;
import com.evernote.note.NoteEditJobsTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;
import com.evernote.payment.SignedInJobTest;
import com.evernote.ui.NotebookAndTagJobsTest;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Handwriting (job 101): the notes list's Handwriting opens the ink editor over a new note, and what is drawn is kept in the note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkJobTest extends SignedInJobTest {
    /**
     * The mime type inkResource uses to find the saved ink attachment.
     */
    private static final String INK = "application/vnd.evernote.ink";
    /** An attachment the app hands the page, and one in the content it loads into it (its quotes and slashes JSON-escaped). */
    private static final Pattern HANDED = Pattern.compile("\"hash\":\"(\\w+)\".*?\"mime\":\"(.*?)\",\"url\":\"(.*?)\"");
    /**
     * Matches en-media tags as they sit inside a JSON string, where a backslash precedes each
     * quote; group 1 is the hash and group 2 the type.
     */
    private static final Pattern LOADED = Pattern.compile("en-media hash=\\\\\"(\\w+)\\\\\" type=\\\\\"(.*?)\\\\\"");

    /**
     * The note editor's page as the stand-in page plays it: it holds the attachments the app hands it (hash, mime type and url)
     * or loads with the note, and answers its content and resource list from them.
     */
    public static class HoldingPage {
        /**
         * Maps each hash to its mime and url. A hash seen again replaces its entry, and insertion
         * order is the order the answers list attachments in.
         */
        public final Map<String, String[]> held = new LinkedHashMap<>();

        /**
         * "resources" gets a JSON array of objects with hash, mime, url and the hash again as
         * reference. "rte.content" gets a success object whose value is an en-note with one
         * escaped en-media tag per attachment. Any other name gets isEmpty, which is true only
         * while nothing is held.
         */
        public String answer(String name) {
            StringBuilder answer = new StringBuilder();
            for (Map.Entry<String, String[]> media : held.entrySet()) {
                // A comma goes before every object but the first, so the array stays valid JSON.
                answer.append(name.equals("resources") ? (answer.length() > 0 ? "," : "") + "{\"hash\":\"" + media.getKey() + "\",\"mime\":\""
                        + media.getValue()[0] + "\",\"url\":\"" + media.getValue()[1] + "\",\"reference\":\"" + media.getKey() + "\"}"
                        : "<en-media hash=\\\"" + media.getKey() + "\\\" type=\\\"" + media.getValue()[0] + "\\\"/>");
            }
            return name.equals("resources") ? "[" + answer + "]" : name.equals("rte.content")
                    ? "{\"success\":true,\"value\":\"<en-note>" + answer + "</en-note>\"}" : "{\"isEmpty\":" + held.isEmpty() + "}";
        }

        /**
         * Only scripts that run the resources or rte.content command change what is held;
         * attachments taken from content carry no url, so an empty one is stored.
         */
        public void seen(String script) {
            if (script.contains("EN.execCommand('resources'")) {
                for (Matcher handed = HANDED.matcher(script); handed.find(); ) held.put(handed.group(1), new String[]{handed.group(2), handed.group(3)});
            } else if (script.contains("EN.execCommand('rte.content'")) {
                for (Matcher loaded = LOADED.matcher(script); loaded.find(); ) held.put(loaded.group(1), new String[]{loaded.group(2), ""});
            }
        }
    }

    /**
     * Cleared before the reopened note loads, so from then on it holds only what that note brings.
     */
    private final HoldingPage holding = new HoldingPage();

    private void playUntil(WebView page, java.util.function.BooleanSupplier done) throws InterruptedException {
        CeJavascriptBridge bridge = (CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        // Runs one page step per pass, up to 400 steps, and stops as soon as the condition holds;
        // the assert then fails the test if the steps ran out.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) NoteEditJobsTest.playPage(page, bridge, 1, holding::answer, holding::seen);
        assertTrue(done.getAsBoolean());
    }

    /** Taps Handwriting in the notes list's new-note menu; the note editor it opens, with the ink editor over the new note. */
    private ActivityController<NewNoteActivity> handwriting() throws Exception {
        Activity main = NotebookAndTagJobsTest.notesInTheShell(server);
        // Opens the new-note menu; idling the main looper lets it lay out before its Handwriting
        // item is checked and clicked.
        main.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        ShadowLooper.idleMainLooper();
        View handwriting = main.findViewById(R.id.skittle_4);
        // The item must be on screen and have a size, as a user would see it, not just be in the
        // view hierarchy.
        assertTrue(handwriting.isShown() && handwriting.getWidth() > 0 && handwriting.getHeight() > 0);
        handwriting.performClick();
        ActivityController<NewNoteActivity> editor = Robolectric.buildActivity(NewNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebView page = ((CeNoteFragment) editor.get().getMainFragment()).composer.webView;
        ((CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor")).onPageLoaded(false, true);
        playUntil(page, () -> inkPage(editor.get()) != null && inkPage(editor.get()).isShown());
        return editor;
    }

    /** The ink editor's page view, where it is open. */
    private static View inkPage(NewNoteActivity editor) {
        ENInkControlFragment ink = (ENInkControlFragment) editor.getSupportFragmentManager().findFragmentById(R.id.ink_editor);
        // Null when the ink fragment is absent or has no view yet; the tests use this to tell that
        // the ink editor has closed.
        return ink == null || ink.getView() == null ? null : ink.getView().findViewById(R.id.page_view);
    }

    /** Presses back as the device delivers it: a key press to the editor's window, which no dialog covers. */
    private static void pressBack(Activity editor) {
        // A shown dialog would take the key instead of the editor, so any dialog still showing
        // fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertTrue(!dialog.isShowing());
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) editor.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    private static void stroke(View page, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Each stroke is a down at its start, a move halfway and an up at its end: stroke(20, 30,
        // 90, 60) moves at (55, 45), one of the points the picture check looks at.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float along = action == MotionEvent.ACTION_DOWN ? 0 : action == MotionEvent.ACTION_MOVE ? .5f : 1;
            MotionEvent event = MotionEvent.obtain(now, now, action, fromX + (toX - fromX) * along, fromY + (toY - fromY) * along, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether a pixel within 3 of that point is not white. */
    private static boolean inked(Bitmap picture, int x, int y) {
        // Looks over a 7 by 7 square around the point, so the point must lie at least 3 pixels
        // inside the bitmap or getPixel throws.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                if (picture.getPixel(x + dx, y + dy) != Color.WHITE) return true;
            }
        }
        return false;
    }

    /** The note guid and hash of the one saved ink resource; null while there is none. */
    private String[] inkResource() throws Exception {
        try (Cursor ink = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT note_guid, hash FROM resources WHERE mime=?", new String[]{INK})) {
            // Null unless exactly one ink row exists. The hash blob is turned into hex, the form
            // used below for the resource path and the attachment reference.
            return ink.getCount() != 1 || !ink.moveToFirst() ? null : new String[]{ink.getString(0), HexUtil.encode(ink.getBlob(1))};
        }
    }

    @Test
    public void twoStrokesDrawnAfterHandwritingAreKeptInTheNoteAsItsInkWhichATapOpensAgain() throws Exception {
        ActivityController<NewNoteActivity> editor = handwriting();
        WebView page = ((CeNoteFragment) editor.get().getMainFragment()).composer.webView;
        View ink = inkPage(editor.get());
        // The page must be larger than the strokes' span, whose coordinates reach 90.
        assertTrue(ink.getWidth() > 100 && ink.getHeight() > 100);
        stroke(ink, 20, 30, 90, 60);
        stroke(ink, 40, 90, 60, 20);
        // Back closes the ink editor, and the loop keeps the page playing until the ink resource
        // row is saved.
        pressBack(editor.get());
        playUntil(page, () -> {
            try {
                return inkResource() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String[] resource = inkResource();
        // The attachment is a picture of the page that the page view drew: the strokes on white paper.
        Bitmap picture = BitmapFactory.decodeFile(account.getFileHelper().getResourcePath(resource[0], resource[1], false, false));
        assertEquals(ink.getWidth(), picture.getWidth());
        assertEquals(ink.getHeight(), picture.getHeight());
        // (55, 45) and (50, 55) are the halfway points of the two strokes.
        assertTrue(inked(picture, 55, 45) && inked(picture, 50, 55));
        assertTrue(!inked(picture, 200, 300));
        assertTrue(inkPage(editor.get()) == null);
        // The second back leaves the note editor, and the controller then takes the activity down
        // so the note can be opened from the list afresh.
        pressBack(editor.get());
        editor.pause().stop().destroy();

        holding.held.clear();
        NewNoteActivity note = NoteEditJobsTest.openListedNote(server, holding::answer, holding::seen);
        CeNoteFragment opened = (CeNoteFragment) note.getMainFragment();
        WebView notePage = opened.composer.webView;
        // Waits until the reopened note's attachments know the ink by its hash as reference.
        playUntil(notePage, () -> opened.composer.attachments.getAttachmentByRef(resource[1]) != null);
        // The page reports a tap on the note's ink.
        ((CeJavascriptBridge) shadowOf(notePage).getJavascriptInterface("noteEditor")).handleJavascriptEvent("openAttachment", "{\"hash\":\"" + resource[1] + "\",\"reference\":\"" + resource[1] + "\",\"eventType\":\"press\"}");
        playUntil(notePage, () -> inkPage(note) != null && inkPage(note).isShown());
    }

    @Test
    public void handwritingLeftWithNothingDrawnKeepsNoAttachment() throws Exception {
        ActivityController<NewNoteActivity> editor = handwriting();
        WebView page = ((CeNoteFragment) editor.get().getMainFragment()).composer.webView;
        pressBack(editor.get());
        // With nothing drawn, back only closes the ink editor; a second back then finishes the
        // note editor.
        playUntil(page, () -> inkPage(editor.get()) == null);
        pressBack(editor.get());
        playUntil(page, () -> editor.get().isFinishing());
        try (Cursor resources = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM resources", null)) {
            // No resource rows at all, ink or otherwise.
            assertEquals(0, resources.getCount());
        }
    }
}

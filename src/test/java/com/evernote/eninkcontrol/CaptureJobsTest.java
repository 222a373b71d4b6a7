package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;

import app.share.preshare.PreShareManager;
import com.evernote.note.NoteEditJobsTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.ObnevioShareJobsTest;
import com.obnevio.lightnote.R;
import com.obnevio.share.dialog.ShareNoteDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Capture jobs from a signed-in account: the note's long screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureJobsTest.TallPage.class)
public class CaptureJobsTest extends SignedInJobTest {
    /**
     * Robolectric's WebView has no page engine: its frame is never set and its page has no height. This one takes the
     * frame it is laid out in and has a page two and a half screens tall, as the engine would give.
     */
    @Implements(WebView.class)
    public static class TallPage extends ShadowWebView {
        @org.robolectric.annotation.RealObject
        private WebView view;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            view.setLeft(left);
            view.setTop(top);
            view.setRight(right);
            view.setBottom(bottom);
            return true;
        }

        @Implementation
        protected int computeVerticalScrollRange() {
            return view.getHeight() * 5 / 2;
        }
    }

    /** Runs the main thread, its clock going on, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        PaymentJobsTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * An uploaded note's Share sheet offers its long image: the editor's page is captured a screen at a time, scrolling, and the tiles are
     * stitched into the preview's image.
     */
    @Test
    public void theNotesPageIsStitchedIntoOneLongImageForThePreview() throws Exception {
        NewNoteActivity activity = NoteEditJobsTest.openUploadedNote(server, account, "Trip");
        CeNoteFragment note = (CeNoteFragment) activity.getMainFragment();
        runUntil(() -> note.composer.webView.getHeight() == note.composer.getHeight());
        WebView page = note.composer.webView;
        int height = note.composer.getContentHeight();

        ShareNoteDialog sheet = ObnevioShareJobsTest.openShareSheet(activity);
        ObnevioShareJobsTest.tap(sheet.findViewById(R.id.dialog_share_long_image));
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LongImagePreviewActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(sheet.getNoteGuid(), started[0].getStringExtra("extra_guid"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(started[0].getStringExtra("extra_light_image_path"), size);
        assertEquals(height, size.outHeight);
        assertEquals(page.getWidth(), size.outWidth);
        // The sheet asked the service for the note's public link, which the image's QR code shows.
        runUntil(() -> PreShareManager.INSTANCE.isContentReady());
        // The sheet closes once the image is made.
        runUntil(() -> !sheet.isShowing());
    }
}

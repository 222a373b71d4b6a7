package com.evernote.eninkcontrol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.payment.SignedInJobTest;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import inkpages.PageInfo;

/** Ink and handwriting (job 101). */
@RunWith(RobolectricTestRunner.class)
public class InkJobTest extends SignedInJobTest {
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aStrokeDrawnInTheInkEditorIsInTheSavedPage() {
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)).setup().get();
        CeNoteFragment note = (CeNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        ((RichTextComposerCe) note.composer).insertNewInk();
        ShadowLooper.idleMainLooper();
        ENInkControlFragment ink = (ENInkControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ink_editor);
        View page = ink.getView().findViewById(R.id.page_view);
        touch(page, MotionEvent.ACTION_DOWN, 10, 20);
        touch(page, MotionEvent.ACTION_MOVE, 30, 40);
        touch(page, MotionEvent.ACTION_UP, 50, 45);
        List<PageInfo> pages = ink.savePages(true);
        assertEquals(1, pages.size());
        assertEquals(1, pages.get(0).strokes.size());
        assertEquals(50f, pages.get(0).strokes.get(0).points.get(2).x, 0f);
    }
}

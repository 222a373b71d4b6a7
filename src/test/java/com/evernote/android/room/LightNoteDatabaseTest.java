/*
 * Saves a memo and a resource through the Room DAOs of LightNoteDatabase, off the main thread. It
 * then reads the memo back by guid as a MemoRelation that carries its resources, and counts
 * resources with a mime LIKE pattern.
 */
package com.evernote.android.room;

import static org.junit.Assert.assertEquals;

import com.evernote.android.room.entity.Memo;
import com.evernote.android.room.entity.MemoRelation;
import com.evernote.android.room.entity.MemoRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LightNoteDatabaseTest {

    /** Room refuses queries on the main thread, as the app's repositories never make them there. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // A new single-thread executor for each call; get() blocks until the work ends and
        // rethrows any failure wrapped in ExecutionException, and shutdown in finally lets the
        // thread end either way.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void memoSavedThroughTheDaosReadsBackWithItsResource() throws Exception {
        LightNoteDatabase db = LightNoteDatabase.Companion.getInstance(RuntimeEnvironment.getApplication(), "lightnote_7");
        Memo.MemoBuilder memo = new Memo.MemoBuilder();
        memo.setGuid("memo-1");
        memo.setSummary("Buy milk");
        MemoRes.MemoResBuilder image = new MemoRes.MemoResBuilder();
        image.setGuid("res-1");
        // The resource names memo-1 as its memo, and that is the memo whose relation the test
        // reads back.
        image.setMemoGuid("memo-1");
        image.setMime("image/png");
        image.setExtension("png");

        MemoRelation stored = offMain(() -> {
            db.getMemoDao().insert(memo.build());
            db.getMemoResDao().insert(image.build());
            return db.getMemoDao().findByGuid("memo-1");
        });

        assertEquals("Buy milk", stored.memo.getSummary());
        assertEquals(1, stored.getResources().size());
        assertEquals("image/png", stored.getResources().get(0).getMime());
        // "image/%" matches "image/png", so the one resource gives a count of 1.
        assertEquals(Integer.valueOf(1), offMain(() -> db.getMemoDao().countResourcesByMime("image/%")));
        db.close();
    }
}

/*
 * Plays a clip through AudioPlayer into an AudioPlayerUI, with MediaPlayer shadowed. Checks that
 * the bar shows the clip's name and length, and that once the clip ends the close callback runs
 * once and the bar is gone.
 */
package com.evernote.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void aClipShowsTheBarAndItsEndClosesItWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();
        Uri clip = Uri.parse("file:///memo/clip.m4a");
        // Registers the clip with a 1000 ms duration and no preparation delay; 1000 is also the
        // max the position bar must show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayerUI ui = new AudioPlayerUI(app);
        AtomicInteger closed = new AtomicInteger();
        ui.setUiCallback(closed::incrementAndGet);
        AudioPlayer player = new AudioPlayer(ui, true);

        player.play(app, clip, "clip.m4a");
        assertEquals(View.VISIBLE, ui.getVisibility());
        assertEquals("clip.m4a", ui.getTitle().getText().toString());
        assertEquals(1000, ui.getPosition().getMax());

        // Advancing the main looper 2 seconds passes the clip's 1000 ms end, so completion and the
        // close happen within this call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, closed.get());
        assertTrue(ui.getVisibility() == View.GONE);
    }
}

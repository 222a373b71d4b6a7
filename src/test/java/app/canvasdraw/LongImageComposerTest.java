/*
 * Robolectric test of how LongImageComposer stacks a note bitmap on a painted background. It uses
 * native graphics so that real pixel colours can be read back.
 */
package app.canvasdraw;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongImageComposerTest {

    /** The long image is the note's picture over a white background, with room for the footer below. */
    @Test
    public void theNoteStandsOnWhiteAboveTheFootersRoom() {
        Bitmap note = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        note.eraseColor(Color.BLUE);
        Bitmap image = new LongImageComposer(note, 30, null)
                .addProcessor(new BackgroundPainter(null))
                .addProcessor(new PaddedBitmapPainter(note, null))
                .build();
        // The 60-pixel-high note plus the 30 given to the composer makes a height of 90.
        assertEquals(90, image.getHeight());
        assertEquals(Color.BLUE, image.getPixel(20, 30));
        // Row 80 lies in the 30 rows below the note, so it shows the white background.
        assertEquals(Color.WHITE, image.getPixel(20, 80));
    }
}

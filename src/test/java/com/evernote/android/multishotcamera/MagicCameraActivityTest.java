/*
 * Opens the camera screen from a MagicIntent on a device with no camera and checks what it offers.
 * The capture button is disabled and the top hint shows the no-camera text. Tapping the album
 * button finishes the screen with RESULT_OK and a result that MagicResultIntent reads as a request
 * to open the album.
 */
package com.evernote.android.multishotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraActivityTest {

    /** Without a camera the shutter is off and the hint says so; the album button asks for the album. */
    @Test
    public void withoutACameraTheAlbumIsOffered() {
        Intent intent = new MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(false).build()
                .createIntentFromOCR(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(MagicCameraActivity.class, intent).setup().get();

        ViewGroup preview = activity.findViewById(R.id.amsc_preview_container);
        // The button bar is taken as the preview container's last child, with the album button
        // first and capture second; reordering the layout's children breaks these casts.
        ViewGroup bar = (ViewGroup) preview.getChildAt(preview.getChildCount() - 1);
        Button album = (Button) bar.getChildAt(0);
        Button capture = (Button) bar.getChildAt(1);
        TextView hint = (TextView) ((ViewGroup) activity.findViewById(R.id.amsc_preview_container_top)).getChildAt(0);
        assertFalse(capture.isEnabled());
        assertEquals(activity.getString(R.string.amsc_no_camera), hint.getText().toString());

        // performClick runs the listener on this thread, so the finish and the result are already
        // set when the next asserts run.
        album.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(MagicResultIntent.wrap(shadowOf(activity).getResultIntent()).isOpenAlbum());
    }
}

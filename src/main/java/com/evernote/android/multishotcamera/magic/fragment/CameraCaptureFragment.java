package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Stand-in for the camera device, which is not driven here: it starts no preview and takes no
 * picture, as on a device without a camera.
 */
public class CameraCaptureFragment extends Fragment {

    public boolean isPreviewStarted() {
        return false;
    }

    /** Would save a picture to file; false, as no picture is taken. */
    public boolean takePicture(File file) {
        return false;
    }
}

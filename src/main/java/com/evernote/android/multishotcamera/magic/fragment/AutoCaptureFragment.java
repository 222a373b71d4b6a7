package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * Automatic capture's place in the camera screen; without a camera preview it captures nothing.
 */
public class AutoCaptureFragment extends Fragment {
}

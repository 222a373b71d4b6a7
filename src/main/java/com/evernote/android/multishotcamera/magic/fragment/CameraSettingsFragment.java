package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * The headless place of the camera's settings; a device without a camera has none.
 */
public class CameraSettingsFragment extends Fragment {
}

package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * The headless place of the camera's analytics; the session reports nothing of its own.
 */
public class TrackingFragment extends Fragment {
}

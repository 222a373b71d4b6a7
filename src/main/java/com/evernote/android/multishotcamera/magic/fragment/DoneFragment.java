package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * The place over the camera for the session's end; the pictures return at once, so it shows nothing.
 */
public class DoneFragment extends Fragment {
}

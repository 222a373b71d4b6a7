package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * The place of device-specific camera care; a device without a camera needs none.
 */
public class SonyFragment extends Fragment {
}

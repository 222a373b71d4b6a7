package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/**
 * The first-use introduction to automatic capture; it shows nothing of its own.
 */
public class FleMagicModeFragment extends Fragment {
}

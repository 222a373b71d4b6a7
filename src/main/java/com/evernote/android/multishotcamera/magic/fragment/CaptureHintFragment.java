/*
 * Shows one centered white line over the preview. Its first text depends on whether the host
 * activity reports a camera, and showHint can replace it later.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

/**
 * A line of advice over the preview: how to hold the page, or that there is no camera.
 */
public class CaptureHintFragment extends Fragment {

    private TextView mHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHint = new TextView(requireContext());
        mHint.setGravity(Gravity.CENTER);
        mHint.setTextColor(Color.WHITE);
        // The host must be a BaseMagicCameraActivity, and the camera check is read only once, when
        // the view is built.
        boolean camera = ((BaseMagicCameraActivity) requireActivity()).hasCamera();
        mHint.setText(camera ? R.string.amsc_hint_hold_steady : R.string.amsc_no_camera);
        return mHint;
    }

    public void showHint(CharSequence hint) {
        // Before onCreateView there is no view, so a hint sent then is dropped rather than kept
        // for later.
        if (mHint != null) {
            mHint.setText(hint);
        }
    }
}

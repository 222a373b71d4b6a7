/*
 * Shows how many images the host activity holds as one tappable line, and a tap opens the gallery
 * with those images. The count is set only in onResume, so an image added while the fragment stays
 * resumed appears on the next resume.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;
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
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;

/**
 * The tray of pictures taken in this session; a tap opens them in the gallery.
 */
public class TrayFragment extends Fragment {

    private TextView mCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCount = new TextView(requireContext());
        mCount.setGravity(Gravity.CENTER);
        mCount.setTextColor(Color.WHITE);
        // The activity and its list are read when the tap happens, so the gallery gets the current
        // images; an empty tray opens nothing.
        mCount.setOnClickListener(v -> {
            BaseMagicCameraActivity activity = (BaseMagicCameraActivity) requireActivity();
            if (!activity.getImages().isEmpty()) {
                startActivity(MagicGalleryActivity.createIntent(activity, activity.getImages()));
            }
        });
        return mCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        int count = ((BaseMagicCameraActivity) requireActivity()).getImages().size();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 3 picks the plural form and fills in 3.
        mCount.setText(getResources().getQuantityString(R.plurals.amsc_tray_count, count, count));
    }
}

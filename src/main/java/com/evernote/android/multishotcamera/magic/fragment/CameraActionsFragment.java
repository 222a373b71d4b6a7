/*
 * Builds the bottom bar in code and sends each tap to the host activity, which must be a
 * BaseMagicCameraActivity or the cast throws. The three buttons sit side by side in a centered
 * LinearLayout. refresh reads the activity's camera and image list to enable the shutter and done
 * buttons. The bar calls refresh once when it is built, and it can be called again whenever the
 * camera or the tray changes.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

/**
 * The camera's buttons along the bottom: album, shutter and done. The shutter works only with a
 * camera, and done only once the tray holds a picture.
 */
public class CameraActionsFragment extends Fragment {

    /**
     * Kept as fields so refresh can enable them later; both stay null until onCreateView runs.
     */
    private Button mCapture;
    private Button mDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any other host activity makes this cast throw ClassCastException.
        BaseMagicCameraActivity activity = (BaseMagicCameraActivity) requireActivity();
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER);
        Button album = button(bar, R.string.amsc_album);
        mCapture = button(bar, R.string.amsc_capture);
        mDone = button(bar, R.string.amsc_done);
        album.setOnClickListener(v -> activity.openAlbum());
        mCapture.setOnClickListener(v -> activity.takePicture());
        mDone.setOnClickListener(v -> activity.finishWithImages());
        // These params pin the bar to the bottom edge, but only when the parent is a FrameLayout.
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Runs after both buttons exist, so the bar is first drawn with the right enabled state.
        refresh();
        return bar;
    }

    private Button button(LinearLayout bar, int text) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        bar.addView(button);
        return button;
    }

    /** Shows the state of the camera and the tray. */
    public void refresh() {
        BaseMagicCameraActivity activity = (BaseMagicCameraActivity) getActivity();
        // Skips the update before the view exists or after detaching, when getActivity returns
        // null. Checking mCapture also covers mDone, as both are set together.
        if (mCapture != null && activity != null) {
            mCapture.setEnabled(activity.hasCamera());
            mDone.setEnabled(!activity.getImages().isEmpty());
        }
    }
}

package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;

/**
 * First-use advice in the tray: how to hold the phone, or what to put the page on.
 */
public class FleTrayFragment extends Fragment {

    public enum Mode {
        TILT(R.string.amsc_fle_tilt),
        CONTRAST(R.string.amsc_fle_contrast);

        final int text;

        Mode(int text) {
            this.text = text;
        }
    }

    private TextView mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mText = new TextView(requireContext());
        mText.setTextColor(Color.WHITE);
        mText.setVisibility(View.GONE);
        return mText;
    }

    public void show() {
        showMode(Mode.TILT);
    }

    public void showMode(Mode mode) {
        if (mText != null) {
            mText.setText(mode.text);
            mText.setVisibility(View.VISIBLE);
        }
    }

    /** In MAGIC mode the camera looks for the page's edges, which need contrast. */
    public void showModeForState(State state) {
        showMode(state == State.MAGIC ? Mode.CONTRAST : Mode.TILT);
    }
}

/*
 * A full-screen variant of the password-reset flow that uses its own layout, with a title bar for
 * each stage. Each bar's back button steps backwards: from the input stage it closes the fragment,
 * and from the verify or final stage it returns to the input stage.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.lightnote.R;
import com.obnevio.lightnote.widget.SimpleTitleBar;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment implements View.OnClickListener {
    SimpleTitleBar inputToolbar;
    SimpleTitleBar verifyToolbar;
    SimpleTitleBar finalToolbar;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting rootView before calling super makes the parent reuse this layout instead of
        // inflating the dialog layout; super returns the same view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);
        rootView = (ViewGroup) super.inflateView(inflater, container, savedInstanceState);
        inputToolbar = rootView.findViewById(R.id.input_toolbar);
        verifyToolbar = rootView.findViewById(R.id.verify_toolbar);
        finalToolbar = rootView.findViewById(R.id.final_toolbar);
        inputToolbar.setBackClickListener(this);
        verifyToolbar.setBackClickListener(this);
        finalToolbar.setBackClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Back navigation is based on currentTag, so it follows the stage showStage last
        // displayed.
        switch (currentTag) {
            case "RESET_FRAGMENT_TAG":
                dismissAllowingStateLoss();
                break;
            case "MOBILE_RESET_VERIFY_TAG":
                showStage("RESET_FRAGMENT_TAG");
                currentTag = "RESET_FRAGMENT_TAG";
                break;
            case "MOBILE_RESET_FINAL_TAG":
                showStage("RESET_FRAGMENT_TAG");
                break;
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}

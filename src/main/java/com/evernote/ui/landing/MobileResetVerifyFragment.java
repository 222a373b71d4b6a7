package com.evernote.ui.landing;

import androidx.fragment.app.DialogFragment;

/** The dialog that asks for the code of a phone's password reset; its close button dismisses it. */
public class MobileResetVerifyFragment extends DialogFragment {
}

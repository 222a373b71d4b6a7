/*
 * Activity whose createFragment returns a new VerifyBindedPhoneFragment for the base class to
 * host, and which applies the gray status bar background after the base onCreate.
 */
package com.evernote.ui.expungeuser.activity;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;
import com.obnevio.base.BaseActivity;

public class VerifyBindedPhoneActivity extends BaseActivity {
    public static final int defaultType = 0;
    @Override
    public EvernoteFragment createFragment() {
        return new VerifyBindedPhoneFragment();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGrayBg();
    }
}

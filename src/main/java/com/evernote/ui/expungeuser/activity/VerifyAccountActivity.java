/*
 * Activity that hosts a VerifyAccountFragment, supplied through createFragment, and switches the
 * status bar to the gray background once the base onCreate has run.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.base.BaseActivity;

public class VerifyAccountActivity extends BaseActivity {
    public static final int defaultType = 0;
    @Override
    public EvernoteFragment createFragment() {
        return new VerifyAccountFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGrayBg();
    }

    @Override
    protected Dialog buildDialog(int id, final int messageResId, final FragmentManager fragmentManager) {
        // Forwards every dialog id to the base builder unchanged, so no dialog is built at this
        // level.
        return super.buildDialog(id, messageResId, fragmentManager);
    }
}

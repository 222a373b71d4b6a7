package com.evernote.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.lightnote.R;

/**
 * Finishes setting up the account, behind a progress bar: an account without a default notebook
 * gets one (unless EXTRA_NEEDS_ACCOUNT_SETUP is false); the screen then closes with RESULT_OK.
 */
public class UserSetupActivity extends LockableActivity {
    boolean needsAccountSetup;
    private View progress;

    @Override
    protected int getLayoutId() {
        return R.layout.user_setup_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = findViewById(R.id.progress);
        needsAccountSetup = getIntent().getBooleanExtra("EXTRA_NEEDS_ACCOUNT_SETUP", true);
        setSmoothProgressBarVisibility(true);
        new Handler(Looper.getMainLooper()).post(new UserSetupFinisher(this));
    }

    void setSmoothProgressBarVisibility(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

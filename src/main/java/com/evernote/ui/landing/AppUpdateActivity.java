package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterActivity;
import com.obnevio.lightnote.R;

/** Offers a user who is not signed in to update the app: update, or dismiss. */
public class AppUpdateActivity extends BetterActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);
        findViewById(R.id.app_update_update).setOnClickListener(new AppUpdateUpdateListener(this));
        findViewById(R.id.app_update_dismiss).setOnClickListener(new AppUpdateDismissListener(this));
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}

package com.obnevio.wallet;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** Keeps the trade code field from opening the copy and paste bar: its action mode never starts. */
class WalletNoCopyStyleCallback implements ActionMode.Callback {
    WalletNoCopyStyleCallback(WalletSecurityVerificationActivity activity) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}

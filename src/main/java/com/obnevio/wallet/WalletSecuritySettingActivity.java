/*
 * Entry screen for the wallet's security settings. Tapping the trade code button opens
 * WalletSecurityVerificationActivity, and the close button finishes this screen.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

/**
 * The wallet's security settings: setting the trade passcode, which starts with an SMS check.
 */
public class WalletSecuritySettingActivity extends EvernoteFragmentActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_security_setting;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        findViewById(R.id.wallet_set_trade_code).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every other registered view, which here is only close, finishes the screen.
        if (view.getId() == R.id.wallet_set_trade_code) {
            WalletSecurityVerificationActivity.launch(this);
        } else {
            finish();
        }
    }
}

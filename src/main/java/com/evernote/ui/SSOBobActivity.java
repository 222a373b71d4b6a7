/*
 * Stand-in for a business's single sign-on page (the company's identity provider, reached through
 * the service): no identity provider can be had here, so the page says that business sign-on is
 * not available and closes without a sign-in (RESULT_CANCELED), and the landing stays open.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class SSOBobActivity extends BetterActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showToastText(getString(R.string.bob_sso_unavailable, getIntent().getStringExtra("username")), Toast.LENGTH_LONG);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}

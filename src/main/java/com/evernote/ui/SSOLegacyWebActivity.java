package com.evernote.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * Stand-in for the business single sign-on web page: no identity provider can be reached here, so
 * it says so and closes.
 */
public class SSOLegacyWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showToastText(getString(R.string.sso_unavailable), Toast.LENGTH_LONG);
        finish();
    }
}

/*
 * Stand-in for WeChat's account creation, where a new WeChat user gets an account bound to it
 * through WeChat's sign-in service: that service can't be had here, so the screen says WeChat is
 * needed and closes with no account (RESULT_CANCELED); the landing stays open for other sign-ins.
 */
package com.obnevio.login;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class LoginWechatCreateAccountActivity extends BetterActivity {
    public static final int REQUEST_CODE = 1027;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.showToastText(getString(R.string.wechat_please_install), Toast.LENGTH_LONG);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}

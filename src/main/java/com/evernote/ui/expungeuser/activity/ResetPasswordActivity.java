/*
 * Hosts the full-screen reset-password fragment inside a LandingActivity whose login, registration
 * and page hooks are overridden to do nothing or to return null or false, which leaves password
 * reset as the only flow. While the activity is resumed, a non-exported receiver listens for
 * result broadcasts. A reset result with status 1 shows a success toast and finishes the activity,
 * and any other status shows the broadcast's error text. Dialog id 1652 is built here as a reset
 * error alert, and every other id goes to the parent builder.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.Account;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class ResetPasswordActivity extends LandingActivity {
    /**
     * Registered in onResume and unregistered in onPause, so results that arrive while the
     * activity is paused never reach it. It also receives LOGIN_RESULT, but onReceive acts only on
     * RESET_PASSWORD_RESULT.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {

                // The inherited handler runs first for every reset result, before the status is
                // looked at, so it sees both success and failure broadcasts.
                handleResetPasswordResult(intent);

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing status reads as 0, so only an explicit 1 counts as success; for
                    // example, status 2 and no status both fall through to the error toast.
                    final int status = extras.getInt("status", 0);
                    if (status == 1) {
                        // show success toast
                        ToastUtils.showToast(R.string.password_reset_success);
                        // Returning right after finish keeps the error toast below from also
                        // showing for a successful result.
                        finish();
                        return;
                    }

                    ToastUtils.showToastText(extras.getString("error"), Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * Always null, and setCurrentFragment below discards its argument, so no current fragment is
     * ever tracked here.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public void showLoginPage(boolean twoFactorError, boolean authError, boolean animate, boolean noAnimation, boolean login) {
    }

    @Override
    public void showWechatCreateWithMobilePage() {

    }

    @Override
    public void showMobilePage() {

    }

    @Override
    public void showRegistrationPage(boolean animate) {
    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public boolean showFragment(String tag, Bundle extras) {
        return false;
    }

    @Override
    public void showRegisterError(String errorMessageStr) {
    }

    @Override
    public void loginAction(final EvernoteSession.LoginParams loginParams) {
    }

    @Override
    public void resetPasswordAction(final String email, String hostname) {
        super.resetPasswordAction(email, hostname);
    }

    @Override
    public void logoutAction() {
    }

    @Override
    protected void handleLoginSuccess(final Account account, boolean isCreate) {
    }

    @Override
    public void showGenericProgressDialog() {
    }

    @Override
    public void hideGenericProgressDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_password);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ResetPasswordFragmentFullScreen fragment = new ResetPasswordFragmentFullScreen();
        // replace first removes whatever sits in fl_container, so after recreation the restored
        // fragment is swapped for a fresh instance on each onCreate.
        ft.replace(R.id.fl_container, fragment);

        // Unlike commit, this does not throw if the activity state has already been saved, though
        // the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnevio.action.LOGIN_RESULT");
        intentFilter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching resultReceiver, and
        // registering on every resume matches the unregister on every pause.
        ContextCompat.registerReceiver(this, resultReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void exitActivity(boolean saveLastUser) {
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Both the title and the message use reset_password_error, and the OK button removes the
        // dialog through betterRemoveDialog under the same id.
        if (dialogId == 1652) {
            return new ENAlertDialogBuilder(ResetPasswordActivity.this).setTitle(R.string.reset_password_error)
                    .setMessage(R.string.reset_password_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        }

        return super.buildDialog(dialogId);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String email, String hostname, int contextFlag) {
        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorId) {
        return false;
    }
}

/*
 * Screen that shows the account name passed in its arguments, takes a password and asks a
 * VerifyPasswordPresenter to re-authenticate. The outcome arrives as an EXPUNGE_USER_AUTH
 * broadcast, received only while the fragment is resumed. A user id equal to the current account's
 * opens VerifyUserInfoActivity with the ExpungeUserParam from the arguments, a different id shows
 * dialog 6, and no id shows dialog 5 with a message chosen from the broadcast's error text. The
 * forgot-password link opens ResetPasswordActivity, and tapping the user name finishes the host
 * activity.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.api.ExpungeUserParam;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.widget.SimpleTitleBar;

import app.verify.FinishOnClickListener;
import contract.PasswordVerifyPresenter;
import contract.VerifyPasswordView;
import expunge.VerifyPasswordPresenter;

public class VerifyPasswordFragment extends EvernoteFragment implements VerifyPasswordView {
    public static final int defaultDialogId = 0;

    /**
     * Read from the arguments in onCreateView and passed on unchanged to VerifyUserInfoActivity;
     * without an identity and identity type, the screen calls finishActivity at once.
     */
    private ExpungeUserParam paramsHolder;
    PasswordVerifyPresenter presenter;
    private String userName;

    private TextView userNameView;
    private EvernoteEditText passwordInput;
    private TextView confirmView;
    private TextView forgetPasswordView;

    private AuthResultReceiver authResultReceiver = new AuthResultReceiver();

    private class AuthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.obnevio.action.EXPUNGE_USER_AUTH")) {
                // -1 marks a broadcast with no user id, and that is how the three outcomes below
                // are told apart.
                int userId = intent.getIntExtra("expunge_user_auth_user_id_extra", -1);
                if (userId == getAccount().getUserId()) {
                    navigateToVerifyUserInfo();
                } else if (userId != -1) {
                    showPasswordError(R.string.expunge_user_current_account_only, 6);
                } else {
                    String errorText = intent.getStringExtra("error");
                    int errorMessageId = R.string.expunge_user_auth_issue;
                    // The error text is compared with localized strings, so a match needs the
                    // sender to use the same resource text in the current locale; for example,
                    // text equal to invalid_password maps to expunge_user_invalid_password, while
                    // null or unmatched text keeps expunge_user_auth_issue.
                    if (errorText != null) {
                        if (getString(R.string.invalid_username).equals(errorText)) {
                            errorMessageId = R.string.invalid_username;
                        } else if (getString(R.string.invalid_password).equals(errorText)) {
                            errorMessageId = R.string.expunge_user_invalid_password;
                        } else if (getString(R.string.version_unsupported_dlg).equals(errorText)) {
                            errorMessageId = R.string.version_unsupported_dlg;
                        }
                    }
                    showPasswordError(errorMessageId, 5);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user);
    }

    public String getPasswordText() {
        if (passwordInput == null || TextUtils.isEmpty(passwordInput.getText())) {
            return "";
        } else {
            return passwordInput.getText().toString();
        }
    }

    public String getUserNameText() {
        // Unlike the other getters this has no null check, so it may only be called after
        // onCreateView has set userNameView.
        return userNameView.getText().toString();
    }

    public void navigateToVerifyUserInfo() {
        Intent intent = new Intent(getContext(), VerifyUserInfoActivity.class);
        // Only the param is forwarded, and this screen does not finish itself here.
        intent.putExtra("expunge_user_param_extra", paramsHolder);
        startActivity(intent);
    }

    public void showPasswordError(@StringRes int messageId, int errorCode) {
        betterShowDialog(errorCode, messageId);
        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    @Override
    public Dialog buildDialog(int dialogId, final int messageId) {
        final int dialogID = dialogId;
        // Both ids share one layout; a messageId of 0 or less falls back to password_doesnt_match,
        // and OK removes the dialog under the id it was shown with.
        if (dialogId == 5 || dialogId == 6) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(
                            messageId > 0 ? messageId : R.string.password_doesnt_match)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    betterRemoveDialog(dialogID);
                                }
                            })
                    .create();
        } else {
            return super.buildDialog(dialogId, messageId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            ((VerifyPasswordPresenter) presenter).reauthenticate();
        } else if (v.getId() == R.id.tv_forget_password) {
            Intent intent = new Intent(mActivity, ResetPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_user_name) {
            finishActivity();
        } else {
            // Any other view id is passed to the parent click handler.
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expunge_user_verify_password, container, false);
        presenter = new VerifyPasswordPresenter(getContext(), this);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name_extra");
            paramsHolder = (ExpungeUserParam) getArguments().getSerializable("expunge_user_param_extra");
        }

        // Each check runs on its own, and finishActivity does not return from this method, so the
        // view is still inflated and wired up after either check fails.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.invalid_account);
            finishActivity();
        }
        if (paramsHolder == null || TextUtils.isEmpty(paramsHolder.getIdentity()) || TextUtils.isEmpty(paramsHolder.getIdentityType())) {
            ToastUtils.showToast(R.string.invalid_account);
            finishActivity();
        }

        SimpleTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new FinishOnClickListener(this));
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        passwordInput = (EvernoteEditText) view.findViewById(R.id.et_password);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        forgetPasswordView = (TextView) view.findViewById(R.id.tv_forget_password);
        userNameView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        passwordInput.setOnKeyListener(new PasswordKeyListener(this));
        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
        userNameView.setText(userName);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same activity context the receiver was registered on in onResume; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(authResultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obnevio.action.EXPUNGE_USER_AUTH");
        // Registered on the activity rather than the fragment and not exported, so only this app's
        // broadcasts arrive, and only while this fragment is resumed.
        ContextCompat.registerReceiver(mActivity, authResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int getDialogId() {
        return defaultDialogId;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }
}

/*
 * Screen that collects a user name and passes verification to a VerifyAccountPresenter, created
 * with this fragment as its view, when the confirm button is tapped. The typed name is exposed
 * through getInputText. Errors go through showErrorAndFocus, which shows a dialog by id and moves
 * focus back to the name field, and id 5 is built here as an error alert. Focus and editor-action
 * listeners on the name field also receive the fragment.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.MultiActionClickListener;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.widget.SimpleTitleBar;

import contract.AccountVerifyPresenter;
import contract.VerifyAccountView;
import expunge.VerifyAccountPresenter;

public class VerifyAccountFragment extends EvernoteFragment implements VerifyAccountView {

    public static final int defaultDialogId = 0;

    private AccountVerifyPresenter presenter;
    private AggressiveAutoCompleteTextView userNameInput;
    View divider;

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user);
    }

    public String getInputText() {
        // Returns an empty string, never null, when the view has not been created yet or nothing
        // has been typed; the text is not trimmed, so " bob " comes back as it is.
        if (userNameInput == null || TextUtils.isEmpty(userNameInput.getText())) {
            return "";
        } else {
            return userNameInput.getText().toString();
        }
    }

    public void showErrorAndFocus(@StringRes int messageId, int dialogId) {
        // The dialog is requested first and focus is then moved to the name field; when called
        // before onCreateView, the focus step is skipped.
        betterShowDialog(dialogId, messageId);
        if (userNameInput != null) {
            userNameInput.requestFocus();
        }
    }

    @Override
    public Dialog buildDialog(int dialogId, final int messageId) {
        final int dialogID = dialogId;
        // Only id 5 is built here; a messageId of 0 or less falls back to expunge_user_auth_issue,
        // so showErrorAndFocus(0, 5) still shows a message.
        if (dialogId == 5) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(
                            messageId > 0 ? messageId : R.string.expunge_user_auth_issue)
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
        // The cast holds because onCreateView always assigns a VerifyAccountPresenter; clicks on
        // any other view are ignored.
        if (v.getId() == R.id.tv_confirm) {
            ((VerifyAccountPresenter) presenter).verify();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expunge_user_verify_account, container, false);
        // A new presenter is created each time the view is created, bound to this fragment as its
        // view.
        presenter = new VerifyAccountPresenter(getContext(), this);
        SimpleTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new MultiActionClickListener(this, 1));
        userNameInput = (AggressiveAutoCompleteTextView) view.findViewById(R.id.ev_user_name);
        divider = view.findViewById(R.id.v_divider);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(this);
        userNameInput.setOnFocusChangeListener(new AccountFocusChangeListener(this));
        userNameInput.setOnEditorActionListener(new AccountEditorActionListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the name field focus every time the fragment resumes, not only on first display.
        if (userNameInput != null) {
            userNameInput.requestFocus();
        }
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

/*
 * onCreateView reads the ExpungeUserParam from the arguments and creates a UserInfoPresenter bound
 * to this view. It shows the username and asks the presenter for the link status with the
 * account's auth token; the names come back through showWechatLinkName and showAppleLinkName. The
 * delete button hands the work to the presenter's expungeUser. The result is shown in the dialogs
 * built here under ids 7 and 8.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragment;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.obnevio.lightnote.widget.SimpleTitleBar;

import app.api.ExpungeUserParam;
import contract.UserInfoView;
import expunge.UserInfoPresenter;

/**
 * The last step of deleting an account: the account, the WeChat and Apple sign-ins bound to it,
 * and the button that deletes it for good. Once deleted, the account is signed out here and the
 * memo main screen opens.
 */
public class VerifyUserInfoFragment extends EvernoteFragment implements UserInfoView {
    /**
     * Same value that getDialogId returns.
     */
    public static final int defaultDialogId = 0;
    private UserInfoPresenter presenter;
    private ExpungeUserParam param;
    private TextView wechatLinkView;
    private TextView appleLinkView;

    @Override
    protected String getTitle() {
        return getString(R.string.expunge_user);
    }

    /** The identity of the account to delete, as the earlier steps checked it. */
    public ExpungeUserParam getConfirmText() {
        return param;
    }

    public void showWechatLinkName(String name) {
        // A null or empty name means no WeChat sign-in is bound, so the not-linked text shows. The
        // view exists only once onCreateView has run.
        wechatLinkView.setText(TextUtils.isEmpty(name) ? getString(R.string.expunge_user_not_linked) : name);
    }

    public void showAppleLinkName(String name) {
        // Same rule as the WeChat row: null or empty shows the not-linked text.
        appleLinkView.setText(TextUtils.isEmpty(name) ? getString(R.string.expunge_user_not_linked) : name);
    }

    @Override
    public Dialog buildDialog(int dialogId, int messageId) {
        // Not cancelable, so the dialog closes only through OK, which runs the sign-out for id 7.
        if (dialogId != 7 && dialogId != 8) {
            // Any other id gets the base fragment's dialogs.
            return super.buildDialog(dialogId, messageId);
        }
        // 7: deleted, the account is signed out on OK; 8: the deletion failed.
        return new AlertDialog.Builder(mActivity)
                .setTitle(dialogId == 7 ? R.string.expunge_user : R.string.error)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
                    betterRemoveDialog(dialogId);
                    if (dialogId == 7) {
                        // Signs out the account the manager holds now. CLEAR_TOP with NEW_TASK
                        // then opens the main screen with the activities above it cleared, and
                        // this screen finishes.
                        Global.accountManager().logout(Global.accountManager().getAccount());
                        startActivity(new Intent(mActivity, MemoMainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finishActivity();
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expunge_user_verify_user_info, container, false);
        // With no arguments, param stays null, and getConfirmText returns that null.
        param = getArguments() != null ? (ExpungeUserParam) getArguments().getSerializable("expunge_user_param_extra") : null;
        // The presenter must exist before the click listener and refreshLinkStatus below use it.
        presenter = new UserInfoPresenter(getContext(), this);
        SimpleTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackClickListener(v -> finishActivity());
        ((TextView) view.findViewById(R.id.tv_user_name)).setText(getAccount().getInfo().getUsername());
        wechatLinkView = view.findViewById(R.id.tv_wechat_link);
        appleLinkView = view.findViewById(R.id.tv_apple_link);
        view.findViewById(R.id.tv_expunge_user).setOnClickListener(v -> presenter.expungeUser());
        // Called after both link views are found, so the show methods have views to write into.
        presenter.refreshLinkStatus(getAccount().getInfo().getAuthToken());
        return view;
    }

    @Override
    public int getDialogId() {
        // Equal to defaultDialogId.
        return 0;
    }
}

/*
 * Builds the share-link choice as a single-choice dialog whose checked row follows linkPrivilege,
 * which starts at 1 and is corrected when the store's answer arrives over RxBus. onCreate
 * registers for that answer and then asks SharingManager for it, so the answer can come before or
 * after the dialog exists; onLinkPrivilegeReturned re-checks the row when the dialog is already
 * there. A pick sends the old and new privilege and closes the dialog. The stop-sharing button
 * gets its click handler only once the dialog shows, and buildDialog supplies the confirmation for
 * both sharing dialog ids.
 */
package com.evernote.sharing.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.client.Account;
import com.evernote.ui.BetterActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.rxbus.RxBusSubscribe;

import bus.RxBus;
import profile.sharing.SharingManager;

/**
 * The share-link settings of the note of the sharing screen: whether anyone with the link may open
 * it (public_link_settings_title row 0, link privilege 1) or only the people it is shared with
 * (row 1, privilege 0, unless EXTRA_DISABLE_PRIVATE_FLAG), and, with EXTRA_UNSHARE_FLAG, stop
 * sharing. A new link privilege is sent with EXTRA_EDIT_PRIVILEGE_FLAG, what recipients may do.
 */
public class ProfileShareLinkSettingFragment extends DialogFragment {
    static final int DIALOG_STOP_SHARING = 5486;
    static final int DIALOG_EXIT_SHARING = 328;

    private String guid;
    private String shardId;
    /**
     * Starts as the public setting until the store reports otherwise; every mapping to a row
     * treats 1 as row 0 and any other value as row 1.
     */
    private int linkPrivilege = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = Global.accountManager().getAccount();
        guid = requireArguments().getString("EXTRA_NOTE_GUID");
        shardId = account.getInfo().getShardId();
        // Registered before the fetch below, so the answer event cannot arrive while nothing
        // listens; onDestroy unregisters.
        RxBus.getDefault().register(this);
        sharingManager().fetchSharedPublicLinkPrivilege(guid, shardId, requireArguments().getString("EXTRA_TITLE"));
    }

    /**
     * Creates the shared SharingManager on first use; holding the class lock keeps two callers
     * from each setting a new instance.
     */
    private static SharingManager sharingManager() {
        synchronized (SharingManager.class) {
            if (SharingManager.getInstance() == null) {
                SharingManager.setInstance(new SharingManager());
            }
            return SharingManager.getInstance();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final boolean disablePrivate = requireArguments().getBoolean("EXTRA_DISABLE_PRIVATE_FLAG");
        String[] rows = getResources().getStringArray(R.array.public_link_settings_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setSingleChoiceItems(rows, linkPrivilege == 1 ? 0 : 1, (dialog, which) -> {
                    // Row 0 gives privilege 1 and row 1 gives 0: with linkPrivilege 1, picking row
                    // 1 gives 0, which is sent unless EXTRA_DISABLE_PRIVATE_FLAG is set. Picking
                    // the already checked row sends nothing.
                    int privilege = which == 0 ? 1 : 0;
                    if (privilege != linkPrivilege && !(privilege == 0 && disablePrivate)) {
                        sharingManager().updatePublicLinkPrivilege(guid, String.valueOf(linkPrivilege), String.valueOf(privilege),
                                String.valueOf(requireArguments().getInt("EXTRA_EDIT_PRIVILEGE_FLAG")));
                        // Changed only after the request is handed to the manager, so a refused
                        // private pick leaves the old value and a later dialog checks the old row.
                        linkPrivilege = privilege;
                    }
                    dialog.dismiss();
                });
        if (requireArguments().getBoolean("EXTRA_UNSHARE_FLAG")) {
            // A null listener only creates the button; its real click handler is set on the button
            // itself in the show listener below.
            builder.setNeutralButton(R.string.stop_sharing, null);
        }
        AlertDialog dialog = builder.create();
        // AlertDialog's buttons exist only once it is shown, so they are looked up here; without
        // EXTRA_UNSHARE_FLAG there is no neutral button and nothing is attached.
        dialog.setOnShowListener(d -> {
            if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new ShareSettingClickListener(this, true));
            }
        });
        return dialog;
    }

    @RxBusSubscribe
    @Keep
    public void onLinkPrivilegeReturned(FetchSharedPublicLinkPrivilege event) {
        // Only a 200 answer with data changes the choice; any other answer leaves linkPrivilege
        // and the checked row as they were.
        if (event.getCode() == 200 && event.getData() != null) {
            linkPrivilege = event.getData().getPrivilege();
            AlertDialog dialog = (AlertDialog) getDialog();
            // Null when the answer arrives before the dialog is created; onCreateDialog then reads
            // the updated linkPrivilege itself.
            if (dialog != null) {
                dialog.getListView().setItemChecked(linkPrivilege == 1 ? 0 : 1, true);
            }
        }
    }

    public void betterShowDialog(int id) {
        if (getActivity() instanceof BetterActivity) {
            ((BetterActivity) getActivity()).betterShowDialog(id);
        }
    }

    /** Confirms stopping (or, for a member, leaving) the note's sharing; then the screen closes. */
    public Dialog buildDialog(int id) {
        // Any id other than the two sharing dialogs gives null.
        if (id != DIALOG_STOP_SHARING && id != DIALOG_EXIT_SHARING) {
            return null;
        }
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.stop_sharing)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // The quit request is handed to the manager and the activity closes at once,
                    // without waiting for its result.
                    sharingManager().quitSharing(guid, shardId);
                    requireActivity().finish();
                })
                .create();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so the bus stops delivering answers to a destroyed
        // fragment.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

package com.evernote.ui.landing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import logging.Logger;

/**
 * Opened from a message invitation (its id in the link or the "invite_id" extra): it shows who
 * invited which email or phone number, and lets the user claim that contact by signing in, or
 * signing up, with it.
 */
public class ClaimContactActivity extends BetterFragmentActivity {
    static final Logger LOGGER = new Logger("ClaimContactActivity", null);

    /** Told the invitation's details, on the thread that fetched them. */
    interface InviteInfoCallback {
        void onResult(MessageInviteInfo info);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    MessageInviteInfo inviteInfo;
    private String inviteId;
    private ProgressDialog progress;

    protected int getLayoutId() {
        return R.layout.claim_contact;
    }

    /** The phone layout has no drawer. */
    protected void setupDrawer() {
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupDrawer();
        findViewById(R.id.claim_contact_cancel).setOnClickListener(v -> {
            reportClaimResult(0, 1);
            finish();
        });
        String inviteId = getIntent().getStringExtra("invite_id");
        Uri data = getIntent().getData();
        if (inviteId == null && data != null) {
            inviteId = data.getQueryParameter("inviteId");
        }
        if (TextUtils.isEmpty(inviteId)) {
            finish();
            return;
        }
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.please_wait));
        progress.setOnCancelListener(new ClaimContactCancelListener(this));
        progress.show();
        this.inviteId = inviteId;
        new FetchInviteInfoThread(this, inviteId, info -> handler.post(() -> showInvite(info))).start();
    }

    @Override
    protected void onDestroy() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private void showInvite(MessageInviteInfo info) {
        if (progress != null) {
            progress.dismiss();
        }
        if (info == null) {
            onFetchFailed();
            return;
        }
        ((TextView) findViewById(R.id.claim_contact_text)).setText(
                getString(R.string.claim_contact_text, info.getSenderFullName(), info.getInvitedContactId()));
        View claim = findViewById(R.id.claim_contact_claim);
        claim.setEnabled(true);
        claim.setOnClickListener(v -> claim(info));
    }

    /** A signed-in user claims the invitation for the account; otherwise signs in (or up) as the invited contact. */
    private void claim(MessageInviteInfo info) {
        reportClaimResult(1, 0);
        if (!Global.accountManager().isLoggedIn()) {
            startActivity(new Intent(this, LandingActivityV7.class)
                    .putExtra("EXTRA_LAND_ON_LOGIN", true)
                    .putExtra("FROM_ENGINE_HELPER_EXTRA", true)
                    .putExtra("EXTRA_PREFILL_USERNAME", info.getInvitedContactId()));
        } else {
            Account account = getAccount();
            String invite = inviteId;
            new Thread(() -> {
                try {
                    AccountUtils.getUserStoreClient(account).claimMessageInvitation(account.getAuthToken(), invite);
                    handler.post(this::finish);
                } catch (Exception e) {
                    LOGGER.error("claimMessageInvitation", e);
                    handler.post(() -> Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show());
                }
            }).start();
            return;
        }
        finish();
    }

    /** The invitation could not be read: the screen says so and offers to close. */
    void onFetchFailed() {
        if (progress != null) {
            progress.dismiss();
        }
        ((TextView) findViewById(R.id.claim_contact_text)).setText(R.string.something_went_wrong);
        findViewById(R.id.claim_contact_claim).setEnabled(false);
    }

    /** Records how the claim ended: claimed (1) or not (0), and why not. */
    void reportClaimResult(int claimed, int reason) {
        AnalyticsTracker.trackEvent("claim_contact", claimed == 1 ? "claimed" : "not_claimed", String.valueOf(reason), null);
    }
}

/*
 * Reads the account from the launching intent before the superclass builds the screen, records the
 * most recently attached page so dialog results can reach it, and builds dialogs by id: the WeChat
 * bind spinner, the unbind confirmation, error dialogs and the logout confirmation. Pages set
 * pendingErrorMessage before asking for dialog 13 or 14, and the error dialog clears it when
 * dismissed. Logging out hands one intent to the account manager and then to the service, then
 * closes the screen.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import app.note.ServiceLevel;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.WechatLoginHelper;

import java.util.List;

/**
 * The settings screen: a list of setting pages (res/xml/preference_headers), or straight the page
 * an intent names in {@link PreferenceActivity#EXTRA_SHOW_FRAGMENT}, for the account the intent
 * carries. Its pages show the dialogs below by id.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity {
    /** The message of the next error dialog (13 or 14). */
    public String pendingErrorMessage;
    @Nullable
    private Account mAccount;
    @Nullable
    private Fragment mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, which can already create the page named by the
        // intent, and pages read the account through getAccount.
        mAccount = Global.accountManager().getAccountFromIntent(getIntent());
        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, closes the settings screen instead of going to a
        // parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the latest attached fragment is kept, and the unbind result refreshes it only if it
        // is the account info page.
        mPage = fragment;
    }

    public Account getAccount() {
        // When the intent named no account, the account manager's current account is used instead.
        return mAccount != null ? mAccount : Global.accountManager().getAccount();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /** Only the app's own setting pages open here. */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity asks this for a page named in an intent: a null name or any class
        // outside com.evernote. is refused.
        return fragmentName != null && fragmentName.startsWith("com.evernote.");
    }

    /** Greys out a setting that can't be changed now, and stops it from opening. */
    public static void disablePreference(Preference preference) {
        preference.setEnabled(false);
        preference.setSelectable(false);
    }

    /** Opens the plans at the given tier, for the offer that the tapped setting names. */
    public void startTierCarousel(ServiceLevel tier, String offerCode, String sku) {
        startActivity(NewTierCarouselActivity.createOpaqueIntent(getAccount(), this, true, tier, offerCode));
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            // The spinner can't be cancelled, so it stays up until removeDialog(8) is called, as
            // the unbind dialog's buttons and cancel do.
            case 8: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.wechat_bind_progress_message));
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                return progress;
            }
            case 9:
                return new AlertDialog.Builder(this).setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, (dialog, which) ->
                                new WechatLoginHelper(null).queryAccount(getAccount().info().getAuthToken(), result -> {
                                    removeDialog(8);
                                    // Any other page that is attached at this point gets no
                                    // refresh.
                                    if (mPage instanceof AccountInfoPreferenceFragment) {
                                        ((AccountInfoPreferenceFragment) mPage).refreshWechatStatus();
                                    }
                                }))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> removeDialog(8))
                        .setOnCancelListener(dialog -> removeDialog(8)).create();
            case 10:
                return errorDialog(id, getString(R.string.error), getString(R.string.wechat_already_binded));
            case 11:
                return errorDialog(id, getString(R.string.error), getString(R.string.wechat_user_aready_binded_preference));
            case 12:
                return errorDialog(id, getString(R.string.error), getString(R.string.wechat_bind_error));
            // Dialogs 13 and 14 show whatever pendingErrorMessage holds when the dialog is first
            // built, so the page must set it before showing the dialog.
            case 13:
                return errorDialog(id, getString(R.string.net_error), pendingErrorMessage);
            case 14:
                return errorDialog(id, getString(R.string.error), pendingErrorMessage);
            // The cancel button has no listener, so it only dismisses, and the dialog is kept for
            // reuse.
            case 901:
                return new AlertDialog.Builder(this).setMessage(R.string.en_logout_confirm)
                        .setPositiveButton(R.string.en_logout, (dialog, which) -> logOut())
                        .setNegativeButton(R.string.cancel, null).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    private Dialog errorDialog(final int id, String title, String message) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Activity keeps a dialog it built for an id, so removing it makes the next
                    // request build a new one with the message current then. OK and cancel both
                    // clear the message.
                    removeDialog(id);
                    pendingErrorMessage = null;
                })
                .setOnCancelListener(dialog -> {
                    removeDialog(id);
                    pendingErrorMessage = null;
                }).create();
    }

    private void logOut() {
        Intent logoutIntent = new Intent("com.obnevio.action.LOG_OUT");
        // The same intent goes to the account manager first and is then queued on EvernoteService.
        // The screen closes without waiting for that work.
        Global.accountManager().logout(logoutIntent, getAccount());
        EvernoteService.enqueueWork(logoutIntent);
        finish();
    }
}

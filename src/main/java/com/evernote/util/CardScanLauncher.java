/*
 * Launches the new-note and business-card upgrade screens for the current account. Both start
 * methods first find the account through resolveAccount, which prefers the account carried by the
 * calling activity's intent. They then attach that account to the outgoing intent and start the
 * activity only when the login check passes. canScanBusinessCards allows the feature only when a
 * user is logged in and the China edition is running.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.draft.NoteIntent;
import app.log.AppLogger;
import app.note.ServiceLevel;
import app.text.StringUtil2;

import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;

import navigation.ActivityNavigator;

public class CardScanLauncher implements ActivityNavigator
{
    private static final AppLogger log = AppLogger.forClass(CardScanLauncher.class);

    /**
     * When ErrorReporter reports the forked state, accounts are reloaded first so the lookup runs
     * against freshly loaded accounts. The intent's account wins, and the manager's default
     * account is the fallback when the intent carries none.
     */
    @NonNull
    private Account resolveAccount(@Nullable Intent intent) {
        Account account;
        boolean forked = ErrorReporter.getInstance().getForked();
        AccountManager accountManager = AppComponents.accountManager();
        if (forked) {
            accountManager.reloadAccounts();
        }
        account = accountManager.getAccount(intent);
        if (account == null) {
            account = accountManager.getAccount();
        }
        return account;
    }

    @NonNull
    public Intent createCardScanIntent(@NonNull Context context) {
        return new Intent(context, MagicCardscanActivity.class);
    }

    public boolean canScanBusinessCards() {
        return AppComponents.accountManager().isLoggedIn() && com.evernote.util.EditionHelper.isChinaEdition();
    }

    /**
     * Caller extras are copied first so that a notebook GUID they carry is kept. Only when none is
     * present is the account's default notebook filled in.
     */
    public void startNewNote(@NonNull Activity activity, @Nullable Bundle args) {
        Account account = resolveAccount(activity.getIntent());
        Intent intent = new Intent(activity, NewNoteAloneActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (TextUtils.isEmpty(NoteIntent.from(intent).getNotebookGuid())) {
            String notebookGuid = account.getInfo().getDefaultNotebookGuid();
            // A business default notebook goes under LINKED_NOTEBOOK_GUID and a personal one under
            // NOTEBOOK_GUID, so this step adds exactly one of the two keys.
            if (account.getInfo().isDefaultBusiness()) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            }
            else {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
        }
        // The account is attached only after the login check succeeds. On failure no activity
        // starts from here, and the outcome is only logged.
        boolean isLoggedIn = NetworkUtils.verifyLoginBeforeLaunch(activity, -1, false, intent, false);
        StringUtil2.logWithValue("Starting new note activity, user logged in ", isLoggedIn, log, null);
        if (isLoggedIn) {
            AppComponents.accountManager().putAccount(intent, account);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the PRO-tier upgrade intent, then retargets it to the opaque activity of whichever
     * carousel the account uses. setComponent changes only the target, so the extras that
     * createIntent put on the intent stay in place.
     */
    public void startScanBizCards(@NonNull Activity activity, @NonNull String source) {
        Account account = resolveAccount(activity.getIntent());
        Intent intent = TierCarouselActivity.createIntent(account, activity, true, ServiceLevel.PRO, source);
        Class<?> upgradeClass = account.getInfo().usesNewTierCarousel() ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class : TierCarouselActivity.TierCarouselOpaqueActivity.class;
        intent.setComponent(new ComponentName(activity, upgradeClass));
        // The highlight helper must belong to the carousel class chosen above, so the same
        // usesNewTierCarousel test picks it.
        if (account.getInfo().usesNewTierCarousel()) {
            NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "SCAN_BIZ_CARDS");
        }
        else {
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SCAN_BIZ_CARDS");
        }
        // Unlike startNewNote, this method puts the account on the intent before the login check
        // rather than after it.
        AppComponents.accountManager().putAccount(intent, account);
        if (NetworkUtils.verifyLogin(activity, 0, false, intent)) {
            activity.startActivity(intent);
        }
    }
}

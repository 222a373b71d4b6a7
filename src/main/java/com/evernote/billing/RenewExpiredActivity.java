package com.evernote.billing;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global;

import app.note.ServiceLevel;

/**
 * The renewal offer for a subscription that has already run out; the same screen as for one that
 * is about to, with its own offer codes and its own shown flag.
 */
public class RenewExpiredActivity extends RenewExpiringActivity {

    private static final String SHOWN_KEY = "RENEW_EXPIRED_ACTIVITY_SHOWN";

    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account account) {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return null;
        }
        Intent intent = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        Global.accountManager().addAccountToIntent(intent, account);
        return intent;
    }

    public static boolean alreadyShown() {
        return AppPreferences.getBoolean(SHOWN_KEY, false);
    }

    public static String getOfferCode(ServiceLevel serviceLevel) {
        return RenewExpiringActivity.getOfferCode(serviceLevel).replace("_expiring", "_expired");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppPreferences.getPreferences(Evernote.getAppContext()).edit().putBoolean(SHOWN_KEY, true).apply();
    }
}

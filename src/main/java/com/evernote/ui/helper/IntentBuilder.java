/*
 * Builds an explicit Intent for a given Activity class through chained calls that each return the
 * same builder, then starts it or hands it out through getIntent. The target class is bound with
 * the application context, so the builder can be created without an activity at hand.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global;

import java.io.Serializable;

/**
 * Helper class to build intents
 */
public class IntentBuilder {

    final Intent intent = new Intent();

    public IntentBuilder(Class<? extends Activity> toRun) {
        intent.setClass(Evernote.getAppContext(), toRun);
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Calls startActivity for the underlying intent.
     */
    public void start(Context activityContext) {

        // Android requires FLAG_ACTIVITY_NEW_TASK when this context is not an Activity; addFlags
        // can set it beforehand.
        activityContext.startActivity(intent);
    }

    public void startForResult(Activity activityContext, int requestCode) {
        activityContext.startActivityForResult(intent, requestCode);
    }

    public IntentBuilder withAccount(@Nullable Account account) {
        if (account != null) {
            Global.accountManager().addAccountToIntent(intent, account);
        }
        return this;
    }

    public IntentBuilder withData(Uri data) {
        intent.setData(data);
        return this;
    }

    public IntentBuilder putSerializableExtra(String key, Serializable value) {
        // Null values are skipped, so the extra is absent rather than stored as null.
        if (value != null) {
            intent.putExtra(key, value);
        }
        return this;
    }

    public IntentBuilder putStringExtra(String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
        return this;
    }

    public IntentBuilder addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }
}

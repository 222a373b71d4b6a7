package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;

/**
 * The post-it settings of an account. They live in one preferences file per user, into which the
 * upgrade moves the old settings that all accounts shared.
 */
public class PostItSettingsActivity extends EvernotePreferenceActivity {
    static final AppLogger LOGGER = new AppLogger(PostItSettingsActivity.class.getSimpleName(), null);

    public static SharedPreferences getSettings(Account account) {
        return Evernote.getAppContext().getSharedPreferences("postit_" + account.getUserId(), Context.MODE_PRIVATE);
    }
}

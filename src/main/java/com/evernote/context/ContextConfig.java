package com.evernote.context;

import android.text.TextUtils;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.List;

import requests.AccountType;

/**
 * Which sources of related content the user chose to see beside notes, kept in the account's
 * preferences as a comma-separated list of source names.
 */
public class ContextConfig {
    private static final ContextConfig INSTANCE = new ContextConfig();

    public static ContextConfig getInstance() {
        return INSTANCE;
    }

    public List<AccountType> fetchSourcePreferences(Account account) {
        List<AccountType> sources = new ArrayList<>();
        String stored = account.getPreferenceHelper().getPreferences().getString("CONTEXT_SOURCES", "");
        for (String name : TextUtils.split(stored, ",")) {
            try {
                sources.add(AccountType.valueOf(name));
            } catch (IllegalArgumentException e) {
                // a source this version no longer knows
            }
        }
        return sources;
    }
}

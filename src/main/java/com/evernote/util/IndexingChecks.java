package com.evernote.util;

import android.content.Context;

/**
 * Whether the search index may be built now: only while an account is signed in.
 */
public final class IndexingChecks {
    private IndexingChecks() {
    }

    public static boolean canIndex(Context context) {
        return Global.accountManager().isLoggedIn();
    }
}

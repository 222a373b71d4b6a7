package com.evernote.ui.helper;

import com.evernote.client.Account;
import com.evernote.provider.ProviderQuery;

import converter.CursorConverter;

/**
 * Lookups on an account's resource rows.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /** The guid of the note a resource belongs to, or null for an unknown resource. */
    public static String getNoteGuid(Account account, String resourceGuid, boolean linked) {
        return ProviderQuery.from(linked ? "linked_resources" : "resources")
                .select("note_guid")
                .whereEquals("guid", resourceGuid)
                .execute(account, CursorConverter.STRING)
                .first();
    }
}

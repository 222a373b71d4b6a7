package com.evernote.widget;

import com.evernote.client.Account;
import com.evernote.provider.ProviderQuery;

import converter.CursorConverter;

/**
 * What a note's thumbnail is made from: the mime type of its first resource, or null for a note
 * without resources.
 */
public final class ThumbnailSpec {
    public final String sizeKey;

    private ThumbnailSpec(String sizeKey) {
        this.sizeKey = sizeKey;
    }

    public static ThumbnailSpec forAccount(Account account, boolean linked, String noteGuid) {
        return new ThumbnailSpec(ProviderQuery.from(linked ? "linked_resources" : "resources")
                .select("mime")
                .whereEquals("note_guid", noteGuid)
                .limit(1)
                .execute(account, CursorConverter.STRING)
                .first());
    }
}

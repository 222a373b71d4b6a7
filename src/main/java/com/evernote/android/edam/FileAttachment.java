package com.evernote.android.edam;

import android.net.Uri;

import com.evernote.client.Account;

/** A file sent along with a request on behalf of an account: where it is, and its MIME type. */
public class FileAttachment {

    private final Account account;
    private final String mimeType;
    private final Uri uri;

    public FileAttachment(Account account, String mimeType, Uri uri) {
        this.account = account;
        this.mimeType = mimeType;
        this.uri = uri;
    }
}

package com.evernote.util;

import android.app.Activity;

import com.evernote.client.Account;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/** Saves a sign-in's name and password in the device's password store (Smart Lock). */
public final class SmartLockUtil {
    private SmartLockUtil() {
    }

    /**
     * The callback hears how the save went; when the user must confirm it, it starts that
     * confirmation for the activity's result of this request code.
     */
    public static void saveCredential(Account account, GoogleApiClient client, Activity activity, int requestCode,
                                      Credential credential, ResultCallback<Status> callback) {
        Auth.CredentialsApi.save(client, credential).setResultCallback(callback);
    }
}

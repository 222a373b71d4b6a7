package com.evernote.android.permission;

import android.Manifest;

/**
 * A group of Android permissions that the app asks for together; a group counts as granted when
 * all of its permissions are.
 */
public enum Permission {
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    PHONE(Manifest.permission.READ_PHONE_STATE);

    final String[] androidPermissions;

    Permission(String... androidPermissions) {
        this.androidPermissions = androidPermissions;
    }
}

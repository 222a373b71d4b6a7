/*
 * Single callback that takes the reset-password result Intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface ResetPasswordResultHandler {
    boolean handleResetPasswordResult(Intent data);
}

/*
 * Single-method contract that takes a captcha result Intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface CaptchaResultHandler {
    boolean handleCaptchaResult(Intent intent);

}

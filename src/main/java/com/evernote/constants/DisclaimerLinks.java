package com.evernote.constants;

import android.text.TextUtils;

import com.evernote.ui.helper.BootstrapManager;

/** Fills the links of the sign-up disclaimer: the service's terms of service and privacy policy. */
public final class DisclaimerLinks {
    private DisclaimerLinks() {
    }

    /** The template's %1$s and %2$s get the links; serviceUrl null: the selected profile's service. */
    public static String fillLinks(String template, String serviceUrl) {
        String host = serviceUrl != null ? serviceUrl : BootstrapManager.getInstance().getServiceHost();
        if (TextUtils.isEmpty(host)) {
            host = "";
        }
        return String.format(template, host + "/legal/tos.php", host + "/legal/privacy.php");
    }
}

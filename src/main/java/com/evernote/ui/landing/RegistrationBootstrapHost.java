/*
 * Contract for a host that fetches bootstrap info and exposes its error, the email lists and the
 * registration URLs.
 */
package com.evernote.ui.landing;

public interface RegistrationBootstrapHost {
    String getBootstrapError();

    void getBootstrapInfo();

    String getDeviceEmailList();

    String getUsedEmailList();

    boolean hasValidBootstrapInfo();

    void requestRegistrationUrls();
}

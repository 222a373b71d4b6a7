package com.evernote.billing;

import billing.InAppBillingService;

/** Works with the bound billing service; returns true to keep the service bound for later work. */
public interface BillingServiceClient {
    boolean invoke(InAppBillingService service);
}

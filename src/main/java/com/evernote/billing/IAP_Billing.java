package com.evernote.billing;

/** Whether the app store's in-app billing service can be reached on this device. */
public enum IAP_Billing {
    BILLING_AVAILABLE, BILLING_NOT_AVAILABLE
}

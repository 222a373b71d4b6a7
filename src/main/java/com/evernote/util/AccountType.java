package com.evernote.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes the "key:secret" credential that the WeChat login's signed requests carry, in Base64. */
public final class AccountType {

    private AccountType() {
    }

    /** The text's UTF-8 bytes in Base64, ending in a line break that callers trim. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}

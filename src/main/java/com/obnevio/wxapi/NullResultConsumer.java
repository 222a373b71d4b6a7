/*
 * Success consumer for the background authentication started on a 200 poll; it only checks that
 * the result is a non-null AuthenticationResult and otherwise discards it.
 */
package com.obnevio.wxapi;

import app.api.AuthenticationResult;

import io.reactivex.functions.Consumer;

import java.util.Objects;

class NullResultConsumer implements Consumer {
    NullResultConsumer(WechatLoginHelper helper) {
    }

    @Override
    public void accept(Object o) throws Exception {
        Objects.requireNonNull((AuthenticationResult) o);
    }
}

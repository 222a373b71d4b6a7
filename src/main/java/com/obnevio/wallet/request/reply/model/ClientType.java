/*
 * Client platforms, each paired with a fixed int code from 0 (UNDEFINED) to 5 (WINDOWS).
 */
package com.obnevio.wallet.request.reply.model;

public  enum  ClientType {
    UNDEFINED(0), WEB(1), IOS(2), ANDROID(3), MAC( 4), WINDOWS(5);

    final int clientType;

    ClientType(int type) {
        this.clientType = type;
    }
}

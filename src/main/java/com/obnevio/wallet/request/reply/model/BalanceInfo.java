package com.obnevio.wallet.request.reply.model;

/**
 * The wallet's balance in cents, all of it and the part not bought through the App Store, and
 * the client the user last paid with.
 */
public class BalanceInfo {

    public int totalBalanceInCents;
    public int nonITunesBalanceInCents;
    public ClientType previousPayClient;
}

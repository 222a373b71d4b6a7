package com.obnevio.wallet.request.reply.model;

/**
 * An amount that can be recharged into the wallet: the product to order, what it costs and what
 * it adds to the balance, both in cents.
 */
public class BalanceDeposite {

    public String productCode;
    public int price;
    public int amount;
}

package com.obnevio.wallet.request.orders;

/**
 * Asks the wallet service for a new, unpaid order of a product; the codes and types left null are
 * not sent.
 */
public class CreateOrderRequest {

    public String productCode;
    public String redemptionCode;
    public String offerCode;
    public String orderType;
    public String payType;
}

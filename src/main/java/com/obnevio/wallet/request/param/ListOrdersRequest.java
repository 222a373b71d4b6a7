package com.obnevio.wallet.request.param;

/**
 * Asks the wallet service for a page of the user's orders.
 */
public class ListOrdersRequest {

    public CommonListRequestParams commonParams = new CommonListRequestParams();
}

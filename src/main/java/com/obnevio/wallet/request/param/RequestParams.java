package com.obnevio.wallet.request.param;

/**
 * The body of a wallet list request that takes no parameters.
 */
public class RequestParams {
}

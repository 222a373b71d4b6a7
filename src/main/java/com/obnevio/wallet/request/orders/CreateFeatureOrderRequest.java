package com.obnevio.wallet.request.orders;

/**
 * An order that buys a feature for a context (a note, a memo), as contextType and context name it.
 */
public class CreateFeatureOrderRequest {

    public String contextType;
    public String context;
    public CreateOrderRequest order;

    public CreateFeatureOrderRequest(String contextType, String context, CreateOrderRequest order) {
        this.contextType = contextType;
        this.context = context;
        this.order = order;
    }
}

package com.evernote.ui.winback;

/** The server's answer to a discount request, as read by Gson: result.discountInfo when one is offered. */
public class WinbackOfferResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private WinbackOfferBaseStrategy discountInfo;

        public WinbackOfferBaseStrategy getDiscountInfo() {
            return discountInfo;
        }
    }
}

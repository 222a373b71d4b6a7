package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.Trade;

import java.util.List;

/**
 * A page of the user's transcriptions; pageToken asks for the next page.
 */
public class TradeListReply {

    public List<Trade> data;
    public String pageToken;
}

package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

/**
 * A page of the transcription packets the user bought; pageToken asks for the next page.
 */
public class PurchasedDurationPacketListReply {

    public List<DurationPacket> data;
    public String pageToken;
}

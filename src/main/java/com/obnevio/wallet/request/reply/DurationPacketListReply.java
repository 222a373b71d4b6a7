package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

/**
 * The transcription packets on sale.
 */
public class DurationPacketListReply {

    public List<DurationPacket> data;
}

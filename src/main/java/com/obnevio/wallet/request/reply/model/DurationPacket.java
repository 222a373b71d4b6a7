package com.obnevio.wallet.request.reply.model;

/**
 * A packet of transcription time on sale: its duration in seconds and its prices in cents.
 */
public class DurationPacket {

    public String productCode;
    public String name;
    public long duration;
    public int price;
    public int discountPrice;
    public boolean selected;
}

package com.obnevio.wallet.request.transcirption;

/**
 * Asks the voice service for a page of transcription packets or trades; a null pageToken asks for
 * the first page.
 */
public class TransListRequest {

    public int pageSize;
    public int requestType;
    public String pageToken;
}

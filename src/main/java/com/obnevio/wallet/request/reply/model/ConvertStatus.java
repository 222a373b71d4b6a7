package com.obnevio.wallet.request.reply.model;

/**
 * Where a transcription stands; converStatus is its code, equal to its ordinal.
 */
public enum ConvertStatus {
    CONVERTING(0), COMPLETE(1), CONVERT_FAILED(2);

    public final int converStatus;

    ConvertStatus(int converStatus) {
        this.converStatus = converStatus;
    }
}

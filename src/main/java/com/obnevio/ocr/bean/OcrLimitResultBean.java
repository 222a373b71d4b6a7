/*
 * Gson model of an OCR usage limit: the quota, how much of it is used, the user id and the
 * timestamp when the current period ends.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

public class OcrLimitResultBean {

    /**
     * The only long field, so it can hold values beyond the int range used by the counters.
     */
    @SerializedName("periodEndTimestamp")
    private long periodEndTimestamp;

    @SerializedName("quota")
    private int quota;

    @SerializedName("uid")
    private int uid;

    @SerializedName("used")
    private int used;

    public long getPeriodEndTimestamp() {
        return periodEndTimestamp;
    }

    public int getQuota() {
        return quota;
    }

    public int getUid() {
        return uid;
    }

    public int getUsed() {
        return used;
    }

    public void setPeriodEndTimestamp(long periodEndTimestamp) {
        this.periodEndTimestamp = periodEndTimestamp;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}

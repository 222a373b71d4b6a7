package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the OCR endpoint's reply: result is itself JSON text, read as an
 * OcrIdentifyResultBean.
 */
public class OcrIdentifyResult {

    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}

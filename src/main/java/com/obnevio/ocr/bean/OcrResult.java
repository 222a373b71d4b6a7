/*
 * Generic Gson envelope for a response: an integer code, a message and a content payload whose
 * type T is chosen by the caller.
 */
package com.obnevio.ocr.bean;

import app.text.CommonUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OcrResult<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("content")
    private T content;

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // Produces text such as OcrResult{code=0,message=ok,content'...'}. The payload is rendered
        // between single quotes through its own string form.
        return CommonUtils.newStringBuilder("OcrResult{").append("code=").append(code)
                .append(",message=").append(message)
                .append(",content'")
                .append(content)
                .append("'}").toString();
    }
}

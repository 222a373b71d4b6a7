package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 笔记是否能分享的标志
 */
@Keep
public class ShareIconVisibility {

    /**
     * true为可以分享
     */
    @SerializedName("visibility")
    public boolean visibility;

}

package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import pc.a_2;

/**
 * 笔记是否能分享的标志
 */
@Keep
public class ShareIconVisibility {

    /**
     * true为可以分享
     */
    @a_2("visibility")
    public boolean visibility;

}

package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import pc.a_2;

@Keep
public class ResourceAmount {
    /**
     * 笔记消耗额
     */
    @a_2("resourceAmount")
    public int resourceAmount;
}

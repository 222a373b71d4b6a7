package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import pc.a_2;

@Keep
public class Resource {
    /**
     * en-media节点的属性
     */
    @a_2("src")
    public String src;
    /**
     * en-media节点的属性
     */
    @a_2("hash")
    public String hash;
    @a_2("value")
    public String value;
}

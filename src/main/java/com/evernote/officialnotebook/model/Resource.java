/*
 * Gson-mapped record of an en-media node's src and hash attributes together with a value string.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource {
    /**
     * en-media节点的属性
     */
    @SerializedName("src")
    public String src;
    /**
     * en-media节点的属性
     */
    @SerializedName("hash")
    public String hash;
    @SerializedName("value")
    public String value;
}

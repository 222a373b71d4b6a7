/*
 * Gson-mapped holder for a single integer note consumption amount.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResourceAmount {
    /**
     * 笔记消耗额
     */
    @SerializedName("resourceAmount")
    public int resourceAmount;
}

/*
 * Gson-mapped note payload holding a title, ENML markup text and the guid of the notebook it
 * belongs to.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteInfo {

    /**
     * 笔记标题
     */
    @SerializedName("title")
    public String title;

    /**
     * ENML标记文本
     */
    @SerializedName("enml")
    public String enml;
    /**
     * 笔记本guid
     */
    @SerializedName("notebookGuid")
    public String notebookGuid;
}

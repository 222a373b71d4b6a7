package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import pc.a_2;

@Keep
public class NoteInfo {

    /**
     * 笔记标题
     */
    @a_2("title")
    public String title;

    /**
     * ENML标记文本
     */
    @a_2("enml")
    public String enml;
    /**
     * 笔记本guid
     */
    @a_2("notebookGuid")
    public String notebookGuid;
}

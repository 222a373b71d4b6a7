package com.obnevio.profile.bean;

/**
 * The public link of a shared note, as the sharing service answers (code 200 on success; 4002 the
 * app is too old, 4013 links may not be made): the link, the note's title, summary and owner, and
 * for WeChat the mini program's id and path when contentClass names one.
 */
public class GetPublicLink {
    private int code;
    private String publicLink;
    private String title;
    private String content;
    private String owner;
    private String contentClass;
    private String ma;
    private String wechatMiniLink;

    public int getCode() {
        return code;
    }

    public String getPublicLink() {
        return publicLink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getMa() {
        return ma;
    }

    public String getWechatMiniLink() {
        return wechatMiniLink;
    }
}

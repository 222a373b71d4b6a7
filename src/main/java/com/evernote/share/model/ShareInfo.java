package com.evernote.share.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What to share and how: a link (title, summary, URL), an image or a file, with the WeChat
 * mini-program to show it with. Web pages hand it over as JSON.
 */
public class ShareInfo implements Serializable {
    private static final String TYPE_COMMON = "common";
    private static final String TYPE_IMG = "img";
    private static final String TYPE_FILE = "file";

    public String title;
    public String summary;
    public String targetUrl;
    /** The URL a "copy link" share puts on the clipboard. */
    public String shareCopyUrl;
    /** An image URL or path. */
    public String image;
    public String imageLocalPath;
    public byte[] thumbData;
    public transient Uri uri;
    public String owner;
    /** The channels a web page offers: "wechat", "moments", "copylink"... */
    public List<String> showChannels = new ArrayList<>();
    public String promotionShareIcon;
    public String wxMiniAppId;
    public int wxMiniAppType;
    public String wxMiniAppPath;
    public String wxMiniAppIcon;
    public boolean isDisplayMiniAppOnWxMsg;
    public boolean isActivityShare;
    /** "common" (a link), "img" or "file". */
    public String msgType = TYPE_COMMON;

    public ShareInfo() {
    }

    public ShareInfo(String title, String summary, String targetUrl, String image, String owner) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.image = image;
        this.owner = owner;
    }

    public void setMsgTypeToImg() {
        msgType = TYPE_IMG;
    }

    public void setMsgTypeToFile() {
        msgType = TYPE_FILE;
    }

    /** The type a web page gave; anything but an image or a file is a link. */
    public void setMsgTypeFromJs(String type) {
        msgType = TYPE_IMG.equals(type) || "image".equals(type) ? TYPE_IMG : TYPE_FILE.equals(type) ? TYPE_FILE : TYPE_COMMON;
    }

    public boolean isMsgTypeImg() {
        return TYPE_IMG.equals(msgType);
    }

    public boolean isMsgTypeFile() {
        return TYPE_FILE.equals(msgType);
    }

    public boolean isMsgTypeCommon() {
        return !isMsgTypeImg() && !isMsgTypeFile();
    }

    public void setDisplayMiniAppOnWxMsg(boolean display) {
        isDisplayMiniAppOnWxMsg = display;
    }

    public void enableDisplayMiniAppOnWxMsg() {
        setDisplayMiniAppOnWxMsg(true);
    }

    public boolean isDisplayMiniAppOnWxMsg() {
        return isDisplayMiniAppOnWxMsg;
    }
}

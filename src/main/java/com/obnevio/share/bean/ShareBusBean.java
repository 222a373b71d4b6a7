package com.obnevio.share.bean;

/**
 * Posted on the bus when a share came back from the app it went to, telling whether it went
 * through.
 */
public class ShareBusBean {

    public boolean isShareSuccess;
}

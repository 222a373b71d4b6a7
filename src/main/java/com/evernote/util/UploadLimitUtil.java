package com.evernote.util;

import com.evernote.client.AppAccountInfo;

/** The upload quota of the account in use. */
public final class UploadLimitUtil {
    private UploadLimitUtil() {
    }

    /** The bytes the account may still upload in this cycle; an account without a limit has no end to them. */
    public static double remainingUpload() {
        AppAccountInfo info = Global.accountManager().getAccount().getInfo();
        return info.getUploadLimit() > 0 ? info.getUploadLimit() - info.getUploaded() : Double.MAX_VALUE;
    }
}

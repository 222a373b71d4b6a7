package com.evernote.android.edam;

import app.api.UserStoreClient;
import com.evernote.thrift.transport.TTransportException;
import java.io.File;

/**
 * Hashes as EDAMUtil makes them, and the user store client, under the names that sign-in uses.
 */
public final class EdamUtil {

    private EdamUtil() {
    }

    public static byte[] hash(byte[] data) {
        return EDAMUtil.md5(data);
    }

    public static byte[] digest(String text) {
        return EDAMUtil.hashString(text);
    }

    public static String encode(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static UserStoreClient createUserStoreClient(String serviceHost, File cacheDir) throws TTransportException {
        return EdamClientFactory.userStoreClient(serviceHost, cacheDir);
    }
}

package store;

import android.content.Context;

import buildinfo.BuildInfo;

/** Which store the installed build came from: the build's channel, "none" when it has none. */
public final class StoreHelper {
    private static StoreHelper instance;

    private final String storeName;

    private StoreHelper(Context context) {
        String channel = BuildInfo.getInstance(context).getChannel();
        storeName = channel == null || channel.isEmpty() ? "none" : channel;
    }

    public static synchronized StoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StoreHelper(context);
        }
        return instance;
    }

    public String getStoreName() {
        return storeName;
    }
}

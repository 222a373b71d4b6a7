/*
 * Handles a failed config fetch by running the callback's file fallback, so the namespace's last
 * saved config file is applied instead.
 */
package app.remoteconfig;

import io.reactivex.functions.Consumer;

class ConfigErrorHandler implements Consumer {
    final ConfigManager.ConfigCallback callback;

    ConfigErrorHandler(final ConfigManager owner, final ConfigManager.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object val) throws Exception {
        Throwable throwable = (Throwable)val;
        callback.loadFromFile();
    }
}

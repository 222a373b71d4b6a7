/*
 * Applies a fetched config response to the manager and saves its text under the namespace name for
 * later use; a null response runs the file fallback instead.
 */
package app.remoteconfig;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

class ConfigSuccessHandler implements Consumer {
    final ConfigManager.ConfigCallback callback;
    final String url;
    final ConfigManager owner;

    ConfigSuccessHandler(final ConfigManager owner, final ConfigManager.ConfigCallback callback, final String url) {
        this.owner = owner;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void accept(Object val) throws Exception {
        JSONObject jsObj = (JSONObject)val;
        if (jsObj == null) {
            callback.loadFromFile();
        } else {
            ConfigManager.applyJsonObject(owner, jsObj);
            // Values are merged before the save, so the new values and any "NameSpace_" fetches
            // take effect even if writing the file fails.
            ConfigManager.saveConfigFile(owner, url, jsObj.toString());
        }
    }
}

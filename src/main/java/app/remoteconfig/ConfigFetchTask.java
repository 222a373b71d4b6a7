/*
 * Performs one config request for a namespace path. It posts form fields for version code,
 * language, channel, country and, when an account exists, the user id to the server URL joined
 * with the path. It returns the parsed JSON response.
 */
package app.remoteconfig;

import buildinfo.BuildInfo;

import com.evernote.Evernote;
import com.evernote.util.Global;
import com.evernote.util.HttpHelper;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONObject;

class ConfigFetchTask implements Callable<JSONObject> {
    final String url;
    final ConfigManager owner;

    ConfigFetchTask(ConfigManager owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public JSONObject call() throws Exception {
        JSONObject respObj = null;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("versionCode", String.valueOf(1656));
            builder.add("language", Locale.getDefault().getLanguage());
            builder.add("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
            builder.add("country", Locale.getDefault().getCountry());
            // The uid field is sent only when an account is present.
            if (Global.accountManager().hasAccount()) {
                builder.add("uid", String.valueOf(Global.accountManager().getAccount().getUserId()));
            }

            String serverUrl = ConfigManager.getServerUrl(owner).concat(url);
            Request request = HttpHelper.newRequestBuilder(serverUrl)
                    .method("POST", builder.build())
                    .build();
            ConfigManager.log.logInfo("ConfigManager : " +
                    "start to fetch config info. " + serverUrl, null);

            respObj = HttpHelper.executeForJson(request);
        } catch (Exception e) {
            // Any failure, such as a network or parse error, is only printed and the task returns
            // null, which leads to the saved-file fallback.
            e.printStackTrace();
        }
        return respObj;
    }
}

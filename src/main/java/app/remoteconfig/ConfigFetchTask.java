package app.remoteconfig;

import buildinfo.BuildInfo;

import com.evernote.Evernote;
import com.evernote.util.Global;
import com.evernote.util.HttpHelper;

import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.r_2;

import org.json.JSONObject;

/**
 * POSTs locale, channel and version form fields to the server base plus the namespace path. Any
 * failure is printed and gives null instead of an exception.
 */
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
            r_2.a_2 builder = new r_2.a_2();
            // Sent as a fixed value that does not follow the installed build.
            builder.a("versionCode", String.valueOf(1656));
            builder.a("language", Locale.getDefault().getLanguage());
            builder.a("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
            builder.a("country", Locale.getDefault().getCountry());
            // The uid field is sent only when an account is signed in.
            if (Global.accountManager().hasAccount()) {
                builder.a("uid", String.valueOf(Global.accountManager().getAccount().getUserId()));
            }

            String serverUrl = ConfigManager.getServerUrl(owner).concat(url);
            Request request = HttpHelper.newRequestBuilder(serverUrl)
                    .method("POST", builder.c())
                    .build();
            ConfigManager.log.logInfo("ConfigManager : " +
                    "start to fetch config info. " + serverUrl, null);

            respObj = HttpHelper.fetchJson(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respObj;
    }
}

/*
 * Reads the bundled update/channel_version.json asset, parses it with Gson into a ChannelVersion
 * and returns its version field as an Integer from a Callable. A missing, non-numeric or
 * unreadable value comes back as -1, and parse errors are not thrown.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

class ChannelVersionLoader implements Callable {
    ChannelVersionLoader(AppUpdateUtils updateUtils) {
    }

    @Override
    public Object call() throws Exception {
        InputStream configStream = null;
        try {
            configStream = Evernote.getAppContext().getResources().getAssets().open("update/channel_version.json");

            final StringBuilder sb = new StringBuilder();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(configStream));
            String line;
            // readLine strips line breaks, so the lines are joined without them; JSON treats
            // newlines only as whitespace, so parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            final String jsonString = sb.toString();
            final AppUpdateUtils.ChannelVersion version = new Gson().fromJson(jsonString, AppUpdateUtils.ChannelVersion.class);
            final String channelVersion = version == null ? null : version.version;
            if (version == null || !TextUtils.isDigitsOnly(channelVersion)) {
                return -1;
            }

            // A digits-only string too large for an int makes parseInt throw, and the catch below
            // turns that into -1.
            final int localVersion = Integer.parseInt(channelVersion);
            AppUpdateUtils.logger.logDebug("Local channel version is " + localVersion, null);
            return localVersion;
        } catch (Exception e) {
            DiagnosticsReport.printDebugStack(e);
            return -1;
        } finally {
            // Closing here covers both the success path and the error path; an IOException from
            // close propagates out of call().
            if (configStream != null) {
                configStream.close();
            }
        }
    }
}

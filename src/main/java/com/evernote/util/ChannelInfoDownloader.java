/*
 * Implements a Callable that downloads the channel detail JSON over HttpURLConnection and parses
 * it with Gson into a list of AppUpdateUtils.ChannelInfo. It returns null for a non-200 response
 * and for any exception. Exceptions are handed to ErrorReporter. The connection is always
 * disconnected in the finally block.
 */
package com.evernote.util;

import com.google.gson.Gson;

import app.log.AppLogger;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

class ChannelInfoDownloader implements Callable<List<AppUpdateUtils.ChannelInfo>> {
  /**
   * The AppUpdateUtils argument is accepted but not stored.
   */
  ChannelInfoDownloader(AppUpdateUtils updateUtils) {
  }

  @Override
  public List<AppUpdateUtils.ChannelInfo> call() throws Exception {
    HttpURLConnection connection = null;
    List<AppUpdateUtils.ChannelInfo> channelInfos = null;
    AppLogger logger = AppUpdateUtils.LOGGER;
    StringBuilder message = new StringBuilder();
    message.append("Download channel info detail file: ");
    message.append("https://update.app.example/public/android/channel_detail.json");
    logger.info(message.toString(), null);

    try {
      connection = (HttpURLConnection)(new URL("https://update.app.example/public/android/channel_detail.json")).openConnection();
      connection.connect();
      int responseCode = connection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        // The generic list type comes from ChannelInfoListToken, because a plain List.class would
        // lose the element type.
        channelInfos = new Gson().fromJson(new InputStreamReader(connection.getInputStream()), (new ChannelInfoListToken(this)).getType());
      } else {
        AppUpdateUtils.LOGGER.info("Failed to retrieve channel info detail file. HTTP response code: " + responseCode, null);
      }
    } catch (Exception e) {
      ErrorReporter.report(e);
      // This return still runs the finally block, so the connection is closed on failure too.
      return channelInfos;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }

    }

    return channelInfos;
  }
}

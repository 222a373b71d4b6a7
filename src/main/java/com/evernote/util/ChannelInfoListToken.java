/*
 * A Gson TypeToken that captures List<AppUpdateUtils.ChannelInfo>; the constructor argument is
 * ignored.
 */
package com.evernote.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ChannelInfoListToken extends TypeToken<List<AppUpdateUtils.ChannelInfo>> {
  ChannelInfoListToken(ChannelInfoDownloader downloader) {
  }
}

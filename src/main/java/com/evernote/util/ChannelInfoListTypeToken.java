/*
 * The same captured list type as ChannelInfoListToken, built for AppUpdateUtils; the argument is
 * ignored.
 */
package com.evernote.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ChannelInfoListTypeToken extends TypeToken<List<AppUpdateUtils.ChannelInfo>> {
  ChannelInfoListTypeToken(AppUpdateUtils updateUtils) {
  }
}

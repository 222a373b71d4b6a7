/*
 * Matches a bean when DateTimeUtils.isToday accepts its journeyDate and its type is
 * ADD_LIGHT_NOTE.
 */
package com.obnevio.lightnote.viewmodel

import com.evernote.util.DateTimeUtils
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean

object AddLightNoteFilter : (JourneyBean) -> Boolean {
  override fun invoke(bean: JourneyBean) =
    DateTimeUtils.isToday(bean.journeyDate) && bean.type == FeedCardType.ADD_LIGHT_NOTE
}

/*
 * Matches placeholder beans of type JOURNEY_NO_MORE or JOURNEY_EMPTY, which JourneyListLoader
 * strips before adding them again.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean

object NoMoreOrEmptyFilter : (JourneyBean) -> Boolean {
  override fun invoke(bean: JourneyBean) =
    bean.type == FeedCardType.JOURNEY_NO_MORE || bean.type == FeedCardType.JOURNEY_EMPTY
}

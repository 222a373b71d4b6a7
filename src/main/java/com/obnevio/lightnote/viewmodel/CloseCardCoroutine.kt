/*
 * Closes one journey card by first posting its journeyId to firstCreateTimeLiveData, then running
 * CloseCardRequest on Dispatchers.IO and only logging whether the close succeeded.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.bean.JourneyBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.AppUtils

/**
 * 关闭记忆卡片的协程
 */
class CloseCardCoroutine(
  private val viewModel: MemoJourneyViewModel,
  private val journeyBean: JourneyBean
) {

  suspend operator fun invoke() {
    viewModel.firstCreateTimeLiveData.postValue(journeyBean.journeyId)
    // A failure is only logged, and the journeyId posted above is not taken back.
    val result = withContext(Dispatchers.IO) {
      CloseCardRequest(viewModel, journeyBean.journeyId).invoke()
    }
    if (result.isSuccess()) {
      AppUtils.logInfo("关闭卡片成功 JourneyId = ${journeyBean.journeyId}")
    } else {
      AppUtils.logInfo("关闭卡片失败 JourneyId = ${journeyBean.journeyId}")
    }
  }

}

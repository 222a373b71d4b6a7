/*
 * Closes one journey card through viewModel.repository and returns the response unchanged; the
 * caller picks the dispatcher.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.bean.ResponseJson

class CloseCardRequest(
  private val viewModel: MemoJourneyViewModel,
  private val journeyId: Long
) {

  suspend operator fun invoke(): ResponseJson<*> {
    return viewModel.repository.closeJourneyCard(journeyId)
  }

}

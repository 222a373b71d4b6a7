/*
 * Creates a new MemoJourneyRepository on each call.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.repository.MemoJourneyRepository

object JourneyRepositoryFactory : () -> MemoJourneyRepository {
  override fun invoke() = MemoJourneyRepository()
}

/*
 * Recomputes a memo summary card off the main thread and, when the update reports success, posts
 * its data to the view model's journeyLiveData. A null start or end calendar is sent as 0
 * milliseconds.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.MemoRelation
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MemoJourneyViewModel.updateMemoSummaryCard(
        firstDate: Ref.ObjectRef<Calendar?>,
        endDate: Ref.ObjectRef<Calendar?>,
        memoRelation: MemoRelation
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // targetHash and uniqueId must be non-null; otherwise the !! throws inside the
                // coroutine and nothing is posted.
                MemoSummaryCardUpdater(this@updateMemoSummaryCard).update(
                    firstDate.element?.timeInMillis ?: 0L,
                    endDate.element?.timeInMillis ?: 0L,
                    memoRelation.targetHash!!,
                    memoRelation.uniqueId!!,
                    memoRelation.targetShortcut
                )
            }?.apply {
                if (isSuccess) {
                    (journeyLiveData as MutableLiveData<Any?>).postValue(data)
                }
            }
        }
    }

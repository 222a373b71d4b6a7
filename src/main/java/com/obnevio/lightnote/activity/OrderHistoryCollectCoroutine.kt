/*
 * Suspends while collecting the view model's paging data, submitting each emitted PagingData to
 * the activity's adapter.
 */
package com.obnevio.lightnote.activity

import kotlinx.coroutines.flow.collect

private class OrderHistoryCollectCoroutine(private val activity: OrderHistoryActivity) {
    suspend fun collectOrderHistory() {
        activity.viewModel.getPagingData().collect {
            activity.adapter.submitData(it)
        }
    }
}

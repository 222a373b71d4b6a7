package com.obnevio.lightnote.activity

/**
 * Requests memos with true, where the load listener passes false. A null search text is sent as
 * empty.
 */
internal class AggregateTagRefreshListener(private val activity: MemoAggregateTagActivity): zf.c_2 {
    override fun a(it: vf.i_2) {
        activity.viewModel.requestMemos(activity.searchViewModel.searchText.value.orEmpty(),true)
    }
}

package com.obnevio.lightnote.activity

/**
 * Requests memos with false, where the refresh listener passes true. A null search text is sent as
 * empty.
 */
internal class AggregateTagLoadListener(private val activity: MemoAggregateTagActivity): zf.b_2 {
    override fun a(refreshLayout: vf.i_2?) {
        activity.viewModel.requestMemos(activity.searchViewModel.searchText.value.orEmpty(),false)
    }
}

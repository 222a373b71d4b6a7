// Stand-in for the xiaojinzi component router (com.xiaojinzi.component.bean): only the members this
// app calls.
package com.xiaojinzi.component.bean

import com.xiaojinzi.component.support.CustomerIntentCall

/** One route: the call that makes its intent. */
class RouterBean {
    var desc: String? = null
    var customerIntentCall: CustomerIntentCall? = null
    /** The app declares no page interceptors, so these lists stay empty. */
    var pageInterceptors: List<Any> = emptyList()
}

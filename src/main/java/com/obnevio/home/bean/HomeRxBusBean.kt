/*
 * Carries an event payload: an optional intent, an integer event type, and a notebook guid string.
 */
package com.obnevio.home.bean

import android.content.Intent

class HomeRxBusBean {
    var intent: Intent? = null
    var type: Int = 0
    var notebookGuid: String = ""

    companion object {
        const val TYPE_NOTEBOOK_ITEM_CLICK: Int = 0
        const val TYPE_GRAPH_NOTEBOOK_ITEM_CLICK: Int = 1
    }
}

/*
 * Node graph action carrying three mutable strings: category, action and label.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.nodegraph.NodeGraphAction

@Keep
@JsonClass(generateAdapter = true)
data class GAtrackAnalytics(
    var category: String,
    var action: String,
    var label: String) : NodeGraphAction()

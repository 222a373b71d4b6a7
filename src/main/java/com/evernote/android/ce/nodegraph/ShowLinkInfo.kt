/*
 * Node graph action holding two mutable strings, href and type, read through Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.nodegraph.NodeGraphAction

@Keep
@JsonClass(generateAdapter = true)
data class ShowLinkInfo( var href: String, var type: String) : NodeGraphAction()

/*
 * Node graph action holding one read-only boolean, supportWebGL, read through Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.nodegraph.NodeGraphAction

@Keep
@JsonClass(generateAdapter = true)
data class NodeGraphReady(val supportWebGL: Boolean): NodeGraphAction()

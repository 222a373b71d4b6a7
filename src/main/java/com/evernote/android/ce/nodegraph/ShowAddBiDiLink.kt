/*
 * Node graph action naming a source node and a destination node, each by guid, inner URL and
 * title. It is also Serializable.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import java.io.Serializable

import app.nodegraph.NodeGraphAction

@Keep
@JsonClass(generateAdapter = true)
data class ShowAddBiDiLink(
    val sourceNodeGuid: String,
    val sourceNodeInnerUrl: String,
    val sourceNodeTitle: String,
    val destinationNodeGuid: String,
    val destinationNodeInnerUrl: String,
    val destinationNodeTitle: String
) : NodeGraphAction(), Serializable
